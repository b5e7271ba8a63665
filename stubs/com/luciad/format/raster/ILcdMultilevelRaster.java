// Stand-in for the missing host type com.luciad.format.raster.ILcdMultilevelRaster, written from this project's callers.
// Rasters of one area at several levels of detail.
package com.luciad.format.raster;

import com.luciad.shape.ILcdBounded;
import com.luciad.shape.ILcdBounds;

public interface ILcdMultilevelRaster extends ILcdBounded {

  @Override
  ILcdBounds getBounds();

  int getRasterCount();

  ILcdRaster getRaster(int aLevel);

  void insertIntoCache(Object aKey, Object aObject);

  Object getCachedObject(Object aKey);
}
