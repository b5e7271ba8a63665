// Stand-in for the missing host type com.luciad.view.lightspeed.painter.ILspEditableStyledPainter, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.painter;

import com.luciad.view.lightspeed.layer.TLspPaintState;
import com.luciad.view.lightspeed.style.styler.ILspStyler;

public interface ILspEditableStyledPainter extends ILspPainter {
  ILspStyler getStyler(TLspPaintState aPaintState);

  void setStyler(TLspPaintState aPaintState, ILspStyler aStyler);
}
