// Stand-in for the missing host type com.luciad.view.lightspeed.services.effects.ALspDirectionalLight, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.services.effects;

import com.luciad.shape.ILcdPoint;

import java.awt.Color;

public abstract class ALspDirectionalLight {
  private final Color fColor;

  protected ALspDirectionalLight(Color aColor) {
    fColor = aColor;
  }

  public abstract ILcdPoint getDirectionVector();

  public Color getColor() {
    return fColor;
  }
}
