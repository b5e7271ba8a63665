// Stand-in for the missing host type com.luciad.earth.tileset.TLcdEarthTile, written from this project's callers.
// A tile that holds the data it is given.
package com.luciad.earth.tileset;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;

public class TLcdEarthTile extends ALcdEarthTile {

  public TLcdEarthTile(ILcdBounds aBounds, Object aData, int aLevel, long aTileX, long aTileY,
                       ILcdEarthTileSetCoverage aCoverage, ILcdGeoReference aGeoReference,
                       TLcdEarthTileFormat aDataFormat) {
    super(aBounds, aData, aLevel, aTileX, aTileY, aCoverage, aGeoReference, aDataFormat);
  }
}
