// Stand-in for the missing host type com.luciad.view.lightspeed.services.effects.TLspAmbientLight, written from this project's callers.
// plain stand-in: the accessor the project reads; the plain view installs no light, so nothing makes one
package com.luciad.view.lightspeed.services.effects;

import java.awt.Color;

public abstract class TLspAmbientLight {

  public abstract Color getColor();
}
