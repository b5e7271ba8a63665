// Stand-in for the missing host type com.luciad.format.raster.TLcdMultilevelRaster, written from this project's callers.
// Holds the rasters of its levels, index 0 first.
package com.luciad.format.raster;

import com.luciad.shape.ILcdBounds;
import com.luciad.util.TLcdCache;

public class TLcdMultilevelRaster implements ILcdMultilevelRaster {

  private final ILcdBounds fBounds;
  private final ILcdRaster[] fRasters;
  private TLcdCache fCache;

  public TLcdMultilevelRaster(ILcdBounds aBounds, ILcdRaster[] aRasters) {
    fBounds = aBounds;
    fRasters = aRasters;
  }

  @Override
  public ILcdBounds getBounds() {
    return fBounds;
  }

  @Override
  public int getRasterCount() {
    return fRasters.length;
  }

  @Override
  public ILcdRaster getRaster(int aLevel) {
    return fRasters[aLevel];
  }

  @Override
  public synchronized void insertIntoCache(Object aKey, Object aObject) {
    if (fCache == null) {
      fCache = new TLcdCache();
    }
    fCache.insertIntoCache(aKey, aObject);
  }

  @Override
  public synchronized Object getCachedObject(Object aKey) {
    return fCache == null ? null : fCache.getCachedObject(aKey);
  }
}
