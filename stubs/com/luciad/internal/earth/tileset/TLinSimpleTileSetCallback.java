// Stand-in for the missing host type com.luciad.internal.earth.tileset.TLinSimpleTileSetCallback, written from this project's callers.
// Captures the outcome of one synchronous tile request.
package com.luciad.internal.earth.tileset;

import com.luciad.earth.tileset.ALcdEarthTile;
import com.luciad.earth.tileset.ILcdEarthTileSetCallback;
import com.luciad.earth.tileset.ILcdEarthTileSetCoverage;
import com.luciad.earth.tileset.TLcdEarthTileFormat;
import com.luciad.reference.ILcdGeoReference;

import java.io.IOException;

public class TLinSimpleTileSetCallback implements ILcdEarthTileSetCallback {

  private ALcdEarthTile fTile;
  private boolean fNotAvailable;
  private String fMessage;
  private Exception fException;

  public TLinSimpleTileSetCallback() {
  }

  @Override
  public synchronized void tileAvailable(ALcdEarthTile aEarthTile, Object aContext) {
    fTile = aEarthTile;
  }

  @Override
  public synchronized void tileNotAvailable(int aLevel, long aTileX, long aTileY, ILcdEarthTileSetCoverage aCoverage,
                                            ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, Object aContext,
                                            String aMessage, Exception aException) {
    fNotAvailable = true;
    fMessage = aMessage != null ? aMessage :
               "Tile not available: level " + aLevel + ", x " + aTileX + ", y " + aTileY;
    fException = aException;
  }

  // The produced tile; a failure reported to this callback is thrown as IOException. Null when
  // nothing was reported.
  public synchronized ALcdEarthTile getTileAndHandleAsIOException() throws IOException {
    if (fNotAvailable) {
      if (fException instanceof IOException) {
        throw (IOException) fException;
      }
      throw new IOException(fMessage, fException);
    }
    return fTile;
  }
}
