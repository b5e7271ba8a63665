package com.luciad.tea;

import com.luciad.format.raster.ILcdMultilevelRaster;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.TLcdElevationUtil;
import com.luciad.model.ILcdModel;
import com.luciad.view.ILcdLayer;
import com.luciad.view.gxy.ILcdGXYView;

import java.util.ArrayList;
import java.util.Enumeration;

class ViewElevationRasters extends MultiRasterElevationProvider {
  /**
   * Constructor.
   * @param aGXYView the view for which to collect the elevation rasters.
   */
  public ViewElevationRasters(ILcdGXYView aGXYView) {
    // The rasters are collected once, so layers added to the view later are not included.
    super(collectRasters(aGXYView));
  }

  private static ILcdRaster[] collectRasters(ILcdGXYView aGXYView) {
    ArrayList rasters = new ArrayList();

    Enumeration layers = aGXYView.layers();
    while (layers.hasMoreElements()) {
      ILcdLayer layer = (ILcdLayer) layers.nextElement();
      ILcdModel model = layer.getModel();

      //Only provide the rasters that are also in WGS84
      //and are used to derive elevation.
      if (TLcdElevationUtil.isElevationModel(model) && RadarCoverageCalculator.WGS84_REFERENCE.equals(model.getModelReference())) {
        Enumeration objects = model.elements();
        while (objects.hasMoreElements()) {
          Object object = objects.nextElement();
          if (object instanceof ILcdRaster) {
            rasters.add(object);
          } else if (object instanceof ILcdMultilevelRaster) {
            // Multilevel rasters contribute only their level at index 1 (or their only level); other levels are ignored.
            ILcdMultilevelRaster multilevelRaster = (ILcdMultilevelRaster) object;
            rasters.add(multilevelRaster.getRaster(Math.min(1, multilevelRaster.getRasterCount() - 1)));
          }
        }
      }
    }
    // An empty array is passed on when no layer matches.
    return (ILcdRaster[]) rasters.toArray(new ILcdRaster[rasters.size()]);
  }
}
