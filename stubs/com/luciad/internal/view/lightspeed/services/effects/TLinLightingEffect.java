// Stand-in for the missing host type com.luciad.internal.view.lightspeed.services.effects.TLinLightingEffect, written from this project's callers.
// plain stand-in: the plain view installs no lighting, so get answers null
package com.luciad.internal.view.lightspeed.services.effects;

import com.luciad.view.lightspeed.ILspView;
import com.luciad.view.lightspeed.services.effects.ALspDirectionalLight;
import com.luciad.view.lightspeed.services.effects.TLspAmbientLight;
import com.luciad.view.lightspeed.style.ALspStyle;

public abstract class TLinLightingEffect {

  public static TLinLightingEffect get(ILspView aView, ALspStyle aStyle) {
    return null;
  }

  public abstract ALspDirectionalLight getDirectionalLight();

  public abstract TLspAmbientLight getAmbientLight();
}
