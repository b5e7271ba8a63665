// Stand-in for the missing host type com.luciad.earth.tileset.ILcdEarthTileSetCallback, written from this project's callers.
// Receives the outcome of a tile request.
package com.luciad.earth.tileset;

import com.luciad.reference.ILcdGeoReference;

public interface ILcdEarthTileSetCallback {

  void tileAvailable(ALcdEarthTile aEarthTile, Object aContext);

  void tileNotAvailable(int aLevel, long aTileX, long aTileY, ILcdEarthTileSetCoverage aCoverage,
                        ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, Object aContext,
                        String aMessage, Exception aException);
}
