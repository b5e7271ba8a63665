package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdRaster;

/**
 * Creates the hypsometric raster of an elevation raster.
 */
public interface ILcdHypsometricRasterFactory {

  /**
   * aElevationScale converts elevations to the units of the raster's horizontal coordinates.
   */
  ILcdRaster createHypsometricRaster(ILcdRaster aRaster, double aElevationScale);
}
