// Stand-in for the missing host type com.luciad.view.lightspeed.services.effects.TLspAmbientLight, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.services.effects;

import java.awt.Color;

public class TLspAmbientLight {
  private final Color fColor;

  public TLspAmbientLight(Color aColor) {
    fColor = aColor;
  }

  public Color getColor() {
    return fColor;
  }
}
