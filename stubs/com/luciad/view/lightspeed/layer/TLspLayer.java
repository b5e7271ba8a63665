// Stand-in for the missing host type com.luciad.view.lightspeed.layer.TLspLayer, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.layer;

import com.luciad.gui.ILcdIcon;
import com.luciad.model.ILcdModel;
import com.luciad.util.ILcdDynamicFilter;
import com.luciad.view.lightspeed.painter.ILspPainter;
import com.luciad.view.lightspeed.style.styler.ILspStyler;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TLspLayer implements ILspEditableStyledLayer {
  private ILcdModel fModel;
  private final String fLabel;
  private final LayerType fLayerType;
  private final Set<TLspPaintRepresentation> fPaintRepresentations = EnumSet.allOf(TLspPaintRepresentation.class);
  private final Map<TLspPaintRepresentation, ILspPainter> fPainters = new EnumMap<>(TLspPaintRepresentation.class);
  private final Map<TLspPaintRepresentationState, ILspStyler> fStylers = new HashMap<>();
  private ILcdIcon fIcon;
  private ILcdDynamicFilter fFilter;

  public TLspLayer(ILcdModel aModel, String aLabel, LayerType aLayerType) {
    fModel = aModel;
    fLabel = aLabel;
    fLayerType = aLayerType;
  }

  public void removePaintRepresentation(TLspPaintRepresentation aPaintRepresentation) {
    fPaintRepresentations.remove(aPaintRepresentation);
    fPainters.remove(aPaintRepresentation);
  }

  public void setPainter(TLspPaintRepresentation aPaintRepresentation, ILspPainter aPainter) {
    fPainters.put(aPaintRepresentation, aPainter);
  }

  public void setModel(ILcdModel aModel) {
    fModel = aModel;
  }

  public boolean isSelectableSupported() {
    return true;
  }

  public boolean isEditableSupported() {
    return true;
  }

  public void setIcon(ILcdIcon aIcon) {
    fIcon = aIcon;
  }

  public void setFilter(ILcdDynamicFilter aFilter) {
    fFilter = aFilter;
  }

  public void setStyler(TLspPaintRepresentationState aPaintRepresentationState, ILspStyler aStyler) {
    fStylers.put(aPaintRepresentationState, aStyler);
  }
}
