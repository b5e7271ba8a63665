// Stand-in for the missing host type com.luciad.view.lightspeed.services.effects.ALspDirectionalLight, written from this project's callers.
// plain stand-in: the accessors the project reads; the plain view installs no light, so nothing makes one
package com.luciad.view.lightspeed.services.effects;

import com.luciad.shape.ILcdPoint;

import java.awt.Color;

public abstract class ALspDirectionalLight {

  public abstract ILcdPoint getDirectionVector();

  public abstract Color getColor();
}
