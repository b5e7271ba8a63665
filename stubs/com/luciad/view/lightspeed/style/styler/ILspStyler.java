// Stand-in for the missing host type com.luciad.view.lightspeed.style.styler.ILspStyler, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.style.styler;

import com.luciad.internal.view.lightspeed.style.TLinSingleObjectStyleCollector;
import com.luciad.view.lightspeed.TLspContext;

import java.util.Collection;

public interface ILspStyler {
  void style(Collection<?> aObjects, TLinSingleObjectStyleCollector aStyleCollector, TLspContext aContext);
}
