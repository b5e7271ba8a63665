package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdMultilevelRaster;

/**
 * Creates the hypsometric multilevel raster of an elevation multilevel raster.
 */
public interface ILcdHypsometricMultilevelRasterFactory {

  /**
   * aElevationScale converts elevations to the units of the raster's horizontal coordinates.
   */
  ILcdMultilevelRaster createHypsometricMultilevelRaster(ILcdMultilevelRaster aMultilevelRaster, double aElevationScale);
}
