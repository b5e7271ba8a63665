package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;
import com.luciad.format.raster.TLcdRaster;

/**
 * Default implementation of an hypsometric raster factory. This hypsometric raster
 * factory delegates the creation of every hypsometric tile to an hypsometric tile
 * factory.
 */
public class TLcdHypsometricRasterFactory implements ILcdHypsometricRasterFactory {

  private ILcdHypsometricTileFactory tileFactory;
  private int unknownValue;

  /**
   * Configures this hypsometric raster factory.
   *
   * @param aHypsometricTileFactory the hypsometric tile factory used by this raster
   * factory.
   * @param aUnknownValue the unknown value of the resulting hypsometric
   * raster.
   */
  public TLcdHypsometricRasterFactory(ILcdHypsometricTileFactory aHypsometricTileFactory, int aUnknownValue) {
    tileFactory = aHypsometricTileFactory;
    unknownValue = aUnknownValue;
  }

  /**
   * Returns the hypsometric tile factory used by this hypsometric raster factory.
   *
   * @return the hypsometric tile factory used by this hypsometric raster factory.
   */
  public ILcdHypsometricTileFactory getHypsometricTileFactory() {
    return tileFactory;
  }

  @Override
  public ILcdRaster createHypsometricRaster(ILcdRaster aRaster, double aElevationScale) {
    int row_count = aRaster.getTileRowCount();
    int col_count = aRaster.getTileColumnCount();
    // The output keeps the source tile grid: one hypsometric tile per source tile at the same row
    // and column.
    ILcdTile[][] tiles = new ILcdTile[row_count][col_count];

    for (int row = 0; row < row_count; row++) {
      for (int col = 0; col < col_count; col++) {
        tiles[row][col] = tileFactory.createHypsometricTile(aRaster, row, col, aElevationScale);
      }
    }

    // The result reuses the source bounds, tile size and pixel density, so it overlays the source
    // exactly. Only the unknown value is replaced by the configured one. The colour model is left
    // null.
    return new TLcdRaster(
        aRaster.getBounds(),
        aRaster.getTileWidth(),
        aRaster.getTileHeight(),
        tiles,
        aRaster.getPixelDensity(),
        unknownValue,
        null
    );
  }

}
