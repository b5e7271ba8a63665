// Stand-in for the missing host type com.luciad.view.lightspeed.TLspContext, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed;

import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelReference;
import com.luciad.transformation.ILcdModelXYZWorldTransformation;

public class TLspContext {
  private final ILspView fView;
  private final ILcdModel fModel;
  private final ILcdModelXYZWorldTransformation fModelXYZWorldTransformation;
  private final Object fViewXYZWorldTransformation;

  public TLspContext(ILspView aView, ILcdModel aModel, ILcdModelXYZWorldTransformation aModelXYZWorldTransformation, Object aViewXYZWorldTransformation) {
    fView = aView;
    fModel = aModel;
    fModelXYZWorldTransformation = aModelXYZWorldTransformation;
    fViewXYZWorldTransformation = aViewXYZWorldTransformation;
  }

  public ILspView getView() {
    return fView;
  }

  public ILcdModel getModel() {
    return fModel;
  }

  public ILcdModelReference getModelReference() {
    return fModel != null ? fModel.getModelReference() : fModelXYZWorldTransformation.getModelReference();
  }

  public ILcdModelXYZWorldTransformation getModelXYZWorldTransformation() {
    return fModelXYZWorldTransformation;
  }

  public Object getViewXYZWorldTransformation() {
    return fViewXYZWorldTransformation;
  }
}
