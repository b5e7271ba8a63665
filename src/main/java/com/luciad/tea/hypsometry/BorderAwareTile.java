/*
 * Keeps the tile at (row, column) of the raster, fetched once at construction, and forwards every
 * query to it except retrieveValue. retrieveValue sends a coordinate outside that tile to the
 * adjacent tile in that direction, rescaled to the neighbor's pixel size. Because of this, a
 * kernel that samples just past a tile edge can read real neighbor data instead of clamping.
 */
package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;

import java.awt.Image;
import java.awt.image.ColorModel;

/**
 * Wrapper around an ILcdTile that transparently handles border effects. For locations beyond the normal tile
 * boundary the values of neighboring ILcdTiles contained in the same ILcdRaster are queried instead, with the
 * location scaled to the size of the neighboring tile. Locations outside the raster yield
 * {@code Integer.MIN_VALUE}.
 */
class BorderAwareTile implements ILcdTile {
  private ILcdRaster fRaster;
  private int fRow;
  private int fColumn;

  /**
   * Its width and height define the in-range region that retrieveValue tests against.
   */
  private ILcdTile upperLeftTile;

  public BorderAwareTile(ILcdRaster aRaster, int aRow, int aColumn) {
    fRaster = aRaster;
    fRow = aRow;
    fColumn = aColumn;

    upperLeftTile = fRaster.retrieveTile(aRow, aColumn);
  }

  @Override
  public int getType() {
    return upperLeftTile.getType();
  }

  @Override
  public int getPixelSize() {
    return upperLeftTile.getPixelSize();
  }

  @Override
  public int getHeight() {
    return upperLeftTile.getHeight();
  }

  @Override
  public int getWidth() {
    return upperLeftTile.getWidth();
  }

  @Override
  public ColorModel getColorModel() {
    return upperLeftTile.getColorModel();
  }

  @Override
  public boolean isAllDefault() {
    return upperLeftTile.isAllDefault();
  }

  @Override
  public int retrieveValue(int aX, int aY) {
    int main_width = upperLeftTile.getWidth();
    int main_height = upperLeftTile.getHeight();

    // Each axis becomes -1 (before), 0 (inside) or 1 (past). For example, aX=-1, aY=-1 on a 10x10
    // tile picks the tile one row up and one column left.
    int delta_col = aX < 0 ? -1 : (aX < main_width ? 0 : 1);
    int delta_row = aY < 0 ? -1 : (aY < main_height ? 0 : 1);

    if (delta_col != 0 || delta_row != 0) {
      int col = fColumn + delta_col;
      int row = fRow + delta_row;

      ILcdTile neighboring_tile;
      // Neighbors outside the raster's tile grid have no data, so the Integer.MIN_VALUE marker is
      // returned without fetching a tile.
      if (col < 0 || col >= fRaster.getTileColumnCount() || row < 0 || row >= fRaster.getTileRowCount()) {
        return Integer.MIN_VALUE;
      } else {
        neighboring_tile = fRaster.retrieveTile(row, col);
      }
      // This shifts into the neighbor's local frame and rescales with integer division. With a
      // main width of 10 and a neighbor width of 20, aX=12 gives (12-10)*20/10=4, and aX=-1 gives
      // (-1+10)*20/10=18.
      aX = (aX - delta_col * main_width) * neighboring_tile.getWidth() / main_width;
      aY = (aY - delta_row * main_height) * neighboring_tile.getHeight() / main_height;
      return neighboring_tile.retrieveValue(aX, aY);
    } else {
      return upperLeftTile.retrieveValue(aX, aY);
    }
  }

  @Override
  public Image createImage() {
    return upperLeftTile.createImage();
  }

  @Override
  public Image createImage(ColorModel aColorModel) {
    return upperLeftTile.createImage(aColorModel);
  }

  @Override
  public Image createImage(int aX,
                           int aY,
                           int aWidth,
                           int aHeight) {
    return upperLeftTile.createImage(aX, aY, aWidth, aHeight);
  }

  @Override
  public Image createImage(int aX,
                           int aY,
                           int aWidth,
                           int aHeight,
                           ColorModel aColorModel) {
    return upperLeftTile.createImage(aX, aY, aWidth, aHeight, aColorModel);
  }

}
