// Stand-in for the missing host type com.luciad.view.lightspeed.layer.ALspLayerBuilder, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.layer;

import com.luciad.gui.ILcdIcon;
import com.luciad.model.ILcdModel;

public abstract class ALspLayerBuilder {
  private ILcdModel fModel;
  private String fLabel;
  private ILcdIcon fIcon;
  private ILspLayer.LayerType fLayerType;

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
    fLayerType = aLayerType;
    return this;
  }

  protected ILcdModel getModel() {
    return fModel;
  }

  protected String getLabel() {
    return fLabel;
  }

  protected ILcdIcon getIcon() {
    return fIcon;
  }
}
