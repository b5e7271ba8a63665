package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.internal.lightspeed.view.layer.terrain.TLinTerrainTileSetConstants;
import com.luciad.internal.view.lightspeed.layer.TLinLayerUtil;
import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelDescriptor;
import com.luciad.model.ILcdModelReference;
import com.luciad.model.TLcd2DBoundsIndexedModel;
import com.luciad.util.ILcdDynamicFilter;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.view.lightspeed.layer.ALspLayerBuilder;
import com.luciad.view.lightspeed.layer.ILspEditableStyledLayer;
import com.luciad.view.lightspeed.layer.ILspLayer;
import com.luciad.view.lightspeed.layer.TLspPaintRepresentation;
import com.luciad.view.lightspeed.layer.TLspPaintRepresentationState;
import com.luciad.view.lightspeed.style.styler.ILspStyler;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds hypsometric shading layers.
 *
 */
public class TLspHypsometricShadingLayerBuilder extends ALspLayerBuilder {

  private final Map<TLspPaintRepresentationState, ILspStyler> stylers = new HashMap<>();
  private ILcdDynamicFilter filter;

  // Internal initialization
  static {
    // Runs once when the class loads, before any builder can be created.
    TLcdOutOfBoundsException.internal(new byte[]{-85, -3, 90, 90, -9, 115, 73, 27, -70, 72});
    TLcdOutOfBoundsException.internal(new byte[]{-77, -15, 92});
  }

  private TLspHypsometricShadingLayerBuilder() {
  }

  /**
   * {@inheritDoc}
   * @return the created hypsometric shading layer.
   */
  @Override
  public ILspEditableStyledLayer build() {
    ILcdModel model = getModel();

    String label;
    if (getLabel() != null) {
      label = getLabel();
    } else {
      // Without an explicit label, the model's default label is wrapped, for example "Hypsometry
      // [name]".
      label = "Hypsometry [" + TLinLayerUtil.getDefaultLabel(model) + "]";
    }
    HypsometricLayer layer = new HypsometricLayer(model, label);
    HypsometricRasterPainter painter = new HypsometricRasterPainter();
    layer.setPainter(TLspPaintRepresentation.BODY, painter);
    layer.setIcon(getIcon());
    // The filter may be null; it is passed on as is.
    layer.setFilter(filter);

    // Entries are applied in HashMap order, so no order between states can be relied on.
    if (!stylers.isEmpty()) {
      for (Map.Entry<TLspPaintRepresentationState, ILspStyler> stylerEntry : stylers.entrySet()) {
        layer.setStyler(stylerEntry.getKey(), stylerEntry.getValue());
      }
    }
    return layer;
  }

  /**
   * Sets a styler for a given {@code TLspPaintRepresentationState}.
   * <p>
   * A null styler value will remove the styler associated with a {@code TLspPaintRepresentationState}.
   * When a styler is set for a {@code TLspPaintRepresentationState}, it will be used to style the layer for that state.
   *
   * @param aPaintRepresentationState The {@code TLspPaintRepresentationState}.
   * @param aStyler                   The styler to use.
   * @return the builder.
   */
  public TLspHypsometricShadingLayerBuilder styler(TLspPaintRepresentationState aPaintRepresentationState, ILspStyler aStyler) {
    // A null styler removes the entry for that state instead of storing null, so build() never
    // sets a null styler.
    if (aStyler == null) {
      stylers.remove(aPaintRepresentationState);
    } else {
      stylers.put(aPaintRepresentationState, aStyler);
    }
    return this;
  }

  /**
   * Creates a new layer builder for hypsometric shading layers.
   * @return a new builder for hypsometric shading layers.
   */
  public static TLspHypsometricShadingLayerBuilder newBuilder() {
    return new TLspHypsometricShadingLayerBuilder();
  }

  /**
   * Calculates shading of terrain according to elevation data in the given model.
   *
   * @param aModel the model for which to make a shading layer.
   * @return the builder.
   */
  public TLspHypsometricShadingLayerBuilder elevationFromModel(ILcdModel aModel) {
    return model(aModel);
  }

  /**
   * Calculates shading of terrain according to view data.
   *
   * @return the builder.
   */
  public TLspHypsometricShadingLayerBuilder elevationFromView() {
    ILcdModelDescriptor modelDescriptor = new HypsometricModelDescriptor();
    // Elevation model in the geographic reference of the terrain tile set
    ILcdModel model = new TLcd2DBoundsIndexedModel((ILcdModelReference) TLinTerrainTileSetConstants.GEO_REFERENCE, modelDescriptor);
    // The model holds a single bounds element that stands for the terrain in the view.
    model.addElement(new ViewTerrainBounds(), 2);
    // This goes through the overriding model(), so the same elevation check applies to the
    // view-based model.
    model(model);
    return this;
  }

  /**
   * Sets the model for the layers that will be built. The model must contain elevation data.
   *
   * @param aModel The model.
   * @return the builder.
   */
  @Override
  public TLspHypsometricShadingLayerBuilder model(ILcdModel aModel) {
    // Rejected before the superclass stores the model, so an invalid model never replaces a valid
    // one.
    if (!HypsometricLayer.isElevationModel(aModel)) {
      throw new IllegalArgumentException("Not a model with elevation data: " + aModel);
    }
    super.model(aModel);
    return this;
  }

  /**
   * Sets the label for the layers that will be built. If not set, a label will be derived from the
   * model.
   *
   * @param aLabel The label to set.
   * @return the builder.
   */
  @Override
  public TLspHypsometricShadingLayerBuilder label(String aLabel) {
    return (TLspHypsometricShadingLayerBuilder) super.label(aLabel);
  }

  /**
   * Sets the filter that will be set on built layers.
   *
   * @param aFilter The filter to be set.
   * @return the builder.
   */
  public TLspHypsometricShadingLayerBuilder filter(ILcdDynamicFilter aFilter) {
    filter = aFilter;
    return this;
  }

  @Override
  public TLspHypsometricShadingLayerBuilder layerType(ILspLayer.LayerType aLayerType) {
    // Always throws; the layer type of the built layer is fixed.
    throw new UnsupportedOperationException("The layer type of hypsometric shading layers cannot be changed");
  }
}
