package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;

/**
 * Creates the hypsometric tile of a tile of an elevation raster.
 */
public interface ILcdHypsometricTileFactory {

  /**
   * aTileRow and aTileColumn select a tile of aRaster; aElevationScale converts elevations to
   * horizontal units.
   */
  ILcdTile createHypsometricTile(ILcdRaster aRaster, int aTileRow, int aTileColumn, double aElevationScale);
}
