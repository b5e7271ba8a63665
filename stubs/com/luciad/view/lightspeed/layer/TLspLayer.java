// Stand-in for the missing host type com.luciad.view.lightspeed.layer.TLspLayer, written from this project's callers.
// plain stand-in: the plain view paints no layers, so nothing reads a layer's settings back; it keeps none
package com.luciad.view.lightspeed.layer;

import com.luciad.gui.ILcdIcon;
import com.luciad.model.ILcdModel;
import com.luciad.util.ILcdDynamicFilter;
import com.luciad.view.lightspeed.painter.ILspPainter;
import com.luciad.view.lightspeed.style.styler.ILspStyler;

public class TLspLayer implements ILspEditableStyledLayer {
  public TLspLayer(ILcdModel aModel, String aLabel, LayerType aLayerType) {
  }

  public void removePaintRepresentation(TLspPaintRepresentation aPaintRepresentation) {
  }

  public void setPainter(TLspPaintRepresentation aPaintRepresentation, ILspPainter aPainter) {
  }

  public void setModel(ILcdModel aModel) {
  }

  public boolean isSelectableSupported() {
    return true;
  }

  public boolean isEditableSupported() {
    return true;
  }

  public void setIcon(ILcdIcon aIcon) {
  }

  public void setFilter(ILcdDynamicFilter aFilter) {
  }

  public void setStyler(TLspPaintRepresentationState aPaintRepresentationState, ILspStyler aStyler) {
  }
}
