// Stand-in for the missing host type com.luciad.internal.view.lightspeed.services.effects.TLinFogEffect, written from this project's callers.
// plain stand-in: the plain view installs no fog, so getFog answers null
package com.luciad.internal.view.lightspeed.services.effects;

import com.luciad.view.lightspeed.ILspView;
import com.luciad.view.lightspeed.services.effects.TLspFog;
import com.luciad.view.lightspeed.style.ALspStyle;

public class TLinFogEffect {
  private TLinFogEffect() {
  }

  public static TLspFog getFog(ILspView aView, ALspStyle aStyle) {
    return null;
  }
}
