// Stand-in for the missing host type com.luciad.format.raster.ILcdRaster, written from this project's callers.
// A grid of tiles over its bounds; tile row 0 and pixel row 0 are at the top (maximum y).
package com.luciad.format.raster;

import com.luciad.shape.ILcdBounded;
import com.luciad.shape.ILcdBounds;

public interface ILcdRaster extends ILcdBounded {

  @Override
  ILcdBounds getBounds();

  int getTileRowCount();

  int getTileColumnCount();

  // Width and height of one tile, in model units.
  double getTileWidth();

  double getTileHeight();

  ILcdTile retrieveTile(int aRow, int aColumn);

  // Number of pixels per model unit squared.
  double getPixelDensity();

  // The value of the pixel that covers the given model position.
  int retrieveValue(double aX, double aY);

  void insertIntoCache(Object aKey, Object aObject);

  Object getCachedObject(Object aKey);
}
