// Stand-in for a concrete host GXY context (the project's callers only name ILcdGXYContext), written from this project's callers.
// plain stand-in: holds a view and a model-to-world transformation.
package com.luciad.view.gxy;

import com.luciad.transformation.ILcdModelXYWorldTransformation;

public class TLcdGXYContext implements ILcdGXYContext {

  private final ILcdGXYView fGXYView;
  private final ILcdModelXYWorldTransformation fModelXYWorldTransformation;

  public TLcdGXYContext(ILcdGXYView aGXYView, ILcdModelXYWorldTransformation aModelXYWorldTransformation) {
    fGXYView = aGXYView;
    fModelXYWorldTransformation = aModelXYWorldTransformation;
  }

  public ILcdGXYView getGXYView() {
    return fGXYView;
  }

  public ILcdModelXYWorldTransformation getModelXYWorldTransformation() {
    return fModelXYWorldTransformation;
  }
}
