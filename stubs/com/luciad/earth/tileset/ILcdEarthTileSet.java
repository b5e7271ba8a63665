// Stand-in for the missing host type com.luciad.earth.tileset.ILcdEarthTileSet, written from this project's callers.
// Produces tiles of its coverages. Level L splits the bounds in 2^L by 2^L tiles; tile x counts columns
// from the left, tile y rows from the bottom.
package com.luciad.earth.tileset;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounded;
import com.luciad.shape.ILcdBounds;
import com.luciad.util.ILcdDisposable;

import java.io.IOException;

public interface ILcdEarthTileSet extends ILcdBounded, ILcdDisposable {

  @Override
  ILcdBounds getBounds();

  int getTileSetCoverageCount();

  ILcdEarthTileSetCoverage getTileSetCoverage(int aIndex);

  boolean isFormatSupported(ILcdEarthTileSetCoverage aCoverage, TLcdEarthTileFormat aFormat);

  // Produces the tile and hands it to the callback (or tells the callback it is not available).
  void produceTile(ILcdEarthTileSetCoverage aCoverage, int aLevel, long aTileX, long aTileY,
                   ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, TLcdEarthTileOperationMode aMode,
                   ILcdEarthTileSetCallback aCallback, Object aContext);

  ALcdEarthTile produceTile(ILcdEarthTileSetCoverage aCoverage, int aLevel, long aTileX, long aTileY,
                            ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, Object aContext)
      throws IOException;

  void updateTile(ALcdEarthTile aTile, TLcdEarthTileOperationMode aMode, ILcdEarthTileSetCallback aCallback,
                  Object aContext);

  ALcdEarthTile updateTile(ALcdEarthTile aTile, Object aContext) throws IOException;

  void cancelTile(int aLevel, long aTileX, long aTileY, ILcdEarthTileSetCoverage aCoverage,
                  ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, ILcdEarthTileSetCallback aCallback,
                  Object aContext);
}
