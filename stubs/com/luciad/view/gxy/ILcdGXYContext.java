// Stand-in for the missing host type com.luciad.view.gxy.ILcdGXYContext, written from this project's callers.
// plain stand-in: keeps state, no rendering.
package com.luciad.view.gxy;

import com.luciad.transformation.ILcdModelXYWorldTransformation;

public interface ILcdGXYContext {

  ILcdGXYView getGXYView();

  ILcdModelXYWorldTransformation getModelXYWorldTransformation();
}
