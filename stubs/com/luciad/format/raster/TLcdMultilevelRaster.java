// Stand-in for the missing host type com.luciad.format.raster.TLcdMultilevelRaster, written from this project's callers.
// Holds the rasters of its levels, index 0 first.
package com.luciad.format.raster;

import com.luciad.shape.ILcdBounds;

public class TLcdMultilevelRaster extends AbstractRaster implements ILcdMultilevelRaster {

  private final ILcdRaster[] fRasters;

  public TLcdMultilevelRaster(ILcdBounds aBounds, ILcdRaster[] aRasters) {
    super(aBounds);
    fRasters = aRasters;
  }

  @Override
  public int getRasterCount() {
    return fRasters.length;
  }

  @Override
  public ILcdRaster getRaster(int aLevel) {
    return fRasters[aLevel];
  }
}
