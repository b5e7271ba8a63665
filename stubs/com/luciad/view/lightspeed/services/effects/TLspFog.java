// Stand-in for the missing host type com.luciad.view.lightspeed.services.effects.TLspFog, written from this project's callers.
// plain stand-in: the accessors the project reads; the plain view installs no fog, so nothing makes one
package com.luciad.view.lightspeed.services.effects;

import java.awt.Color;

public abstract class TLspFog {

  public abstract Color getColor();

  public abstract double getDensity();
}
