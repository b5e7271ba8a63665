// Part of the stand-ins for the missing host toolkit: shared code of TLcdRaster and TLcdMultilevelRaster.
package com.luciad.format.raster;

import com.luciad.shape.ILcdBounds;
import com.luciad.util.TLcdCache;

abstract class AbstractRaster {

  final ILcdBounds fBounds;
  private TLcdCache fCache;

  AbstractRaster(ILcdBounds aBounds) {
    fBounds = aBounds;
  }

  public ILcdBounds getBounds() {
    return fBounds;
  }

  public synchronized void insertIntoCache(Object aKey, Object aObject) {
    if (fCache == null) {
      fCache = new TLcdCache();
    }
    fCache.insertIntoCache(aKey, aObject);
  }

  public synchronized Object getCachedObject(Object aKey) {
    return fCache == null ? null : fCache.getCachedObject(aKey);
  }
}
