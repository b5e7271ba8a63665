/*
 * Restricts a Lightspeed layer to hypsometric display of elevation data. The constructor drops the
 * label representation. setModel rejects any model whose descriptor is not a hypsometry, earth or
 * elevation-raster descriptor. setPainter accepts only a HypsometricRasterPainter for the BODY
 * representation. Selection and editing are reported as unsupported.
 */
package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.earth.model.ILcdEarthModelDescriptor;
import com.luciad.format.raster.TLcdMultilevelRasterModelDescriptor;
import com.luciad.format.raster.TLcdRasterModelDescriptor;
import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelDescriptor;
import com.luciad.view.lightspeed.layer.ILspLayer;
import com.luciad.view.lightspeed.layer.TLspLayer;
import com.luciad.view.lightspeed.layer.TLspPaintRepresentation;
import com.luciad.view.lightspeed.painter.ILspPainter;

class HypsometricLayer extends TLspLayer {

  public HypsometricLayer(ILcdModel aModel, String aLabel) {
    super(aModel, aLabel, ILspLayer.LayerType.EDITABLE);
    // With labels removed, BODY is the representation painters are set for, and setPainter rejects
    // any other.
    removePaintRepresentation(TLspPaintRepresentation.LABEL);
  }

  static boolean isElevationModel(ILcdModel aModel) {
    // A null model passes the check, so setModel(null) is allowed; raster descriptors count only
    // when isElevation() is true, e.g. a plain image raster is rejected.
    if (aModel == null) {
      return true;
    }

    ILcdModelDescriptor modelDescriptor = aModel.getModelDescriptor();
    return (modelDescriptor instanceof HypsometricModelDescriptor) ||
           (modelDescriptor instanceof ILcdEarthModelDescriptor) ||
           (modelDescriptor instanceof TLcdRasterModelDescriptor && ((TLcdRasterModelDescriptor) modelDescriptor).isElevation()) ||
           (modelDescriptor instanceof TLcdMultilevelRasterModelDescriptor && ((TLcdMultilevelRasterModelDescriptor) modelDescriptor).isElevation());
  }

  @Override
  public void setPainter(TLspPaintRepresentation aPaintRepresentation, ILspPainter aPainter) {
    // Both checks throw before super.setPainter runs, so a rejected call never reaches the base
    // layer.
    if (aPaintRepresentation != TLspPaintRepresentation.BODY) {
      throw new IllegalArgumentException("Only BODY is supported for hypsometry layers [" + aPainter + "]");
    }
    if (!(aPainter instanceof HypsometricRasterPainter)) {
      throw new IllegalArgumentException("Invalid painter for hypsometry layer [" + aPainter + "]");
    }

    super.setPainter(aPaintRepresentation, aPainter);
  }


  @Override
  public void setModel(ILcdModel aModel) {
    if (!isElevationModel(aModel)) {
      throw new IllegalArgumentException("Not a model with elevation data: " + aModel);
    }
    super.setModel(aModel);
  }

  @Override
  public boolean isSelectableSupported() {
    return false;
  }

  @Override
  public boolean isEditableSupported() {
    return false;
  }
}
