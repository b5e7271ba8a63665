// Stand-in for the missing host type com.luciad.view.lightspeed.services.effects.TLspFog, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.services.effects;

import java.awt.Color;

public class TLspFog {
  private final Color fColor;
  private final double fDensity;

  public TLspFog(Color aColor, double aDensity) {
    fColor = aColor;
    fDensity = aDensity;
  }

  public Color getColor() {
    return fColor;
  }

  public double getDensity() {
    return fDensity;
  }
}
