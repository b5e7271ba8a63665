// Stand-in for the missing host type com.luciad.view.gxy.ILcdGXYPainterProvider, written from this project's callers.
package com.luciad.view.gxy;

public interface ILcdGXYPainterProvider {

  ILcdGXYPainter getGXYPainter(Object aObject);
}
