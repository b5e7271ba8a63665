// Stand-in for the missing host type com.luciad.view.lightspeed.style.styler.ALspStyleTargetProvider, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.style.styler;

import com.luciad.view.lightspeed.TLspContext;

import java.util.List;

public abstract class ALspStyleTargetProvider {
  public abstract void getStyleTargetsSFCT(Object aObject, TLspContext aContext, List<Object> aResultSFCT);
}
