// Stand-in for the missing host type com.luciad.internal.view.lightspeed.style.TLinSingleObjectStyleCollector, written from this project's callers.
// collects the styles and style target providers a styler hands out for the objects it is given
package com.luciad.internal.view.lightspeed.style;

import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.style.ALspStyle;
import com.luciad.view.lightspeed.style.styler.ALspStyleTargetProvider;
import com.luciad.view.lightspeed.style.styler.ILspStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TLinSingleObjectStyleCollector {
  private final List<ALspStyle> fStyles = new ArrayList<>();
  private final List<ALspStyleTargetProvider> fStyleTargetProviders = new ArrayList<>();

  public TLinSingleObjectStyleCollector(List<Object> aObjects) {
  }

  public static List<ALspStyle> getStyles(Object aObject, TLspContext aContext, ILspStyler aStyler) {
    List<Object> objects = Collections.singletonList(aObject);
    TLinSingleObjectStyleCollector collector = new TLinSingleObjectStyleCollector(objects);
    aStyler.style(objects, collector, aContext);
    return collector.getCollectedStyles();
  }

  public List<ALspStyle> getCollectedStyles() {
    return fStyles;
  }

  public List<ALspStyleTargetProvider> getCollectedStyleTargetProviders() {
    return fStyleTargetProviders;
  }
}
