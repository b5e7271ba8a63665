// Stand-in for the missing host type com.luciad.view.lightspeed.layer.ALspLayerBuilder, written from this project's callers.
// plain stand-in: keeps the model and label its subclasses read back, no rendering; no icon is set
package com.luciad.view.lightspeed.layer;

import com.luciad.gui.ILcdIcon;
import com.luciad.model.ILcdModel;

public abstract class ALspLayerBuilder {
  private ILcdModel fModel;
  private String fLabel;

  public abstract ILspLayer build();

  public ALspLayerBuilder model(ILcdModel aModel) {
    fModel = aModel;
    return this;
  }

  public ALspLayerBuilder label(String aLabel) {
    fLabel = aLabel;
    return this;
  }

  public ALspLayerBuilder layerType(ILspLayer.LayerType aLayerType) {
    return this;
  }

  protected ILcdModel getModel() {
    return fModel;
  }

  protected String getLabel() {
    return fLabel;
  }

  protected ILcdIcon getIcon() {
    return null;
  }
}
