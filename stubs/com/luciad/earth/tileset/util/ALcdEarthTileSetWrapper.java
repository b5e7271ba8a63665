// Stand-in for the missing host type com.luciad.earth.tileset.util.ALcdEarthTileSetWrapper, written from this project's callers.
// Hands every call on to the wrapped tileset.
package com.luciad.earth.tileset.util;

import com.luciad.earth.tileset.ALcdEarthTile;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.earth.tileset.ILcdEarthTileSetCallback;
import com.luciad.earth.tileset.ILcdEarthTileSetCoverage;
import com.luciad.earth.tileset.TLcdEarthTileFormat;
import com.luciad.earth.tileset.TLcdEarthTileOperationMode;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;

import java.io.IOException;

/**
 * Forwards every tileset call, dispose included, unchanged to the tileset given at construction,
 * so a subclass changes behaviour only by overriding single calls.
 */
public abstract class ALcdEarthTileSetWrapper implements ILcdEarthTileSet {

  private final ILcdEarthTileSet fDelegate;

  protected ALcdEarthTileSetWrapper(ILcdEarthTileSet aDelegate) {
    fDelegate = aDelegate;
  }

  @Override
  public ILcdBounds getBounds() {
    return fDelegate.getBounds();
  }

  @Override
  public int getTileSetCoverageCount() {
    return fDelegate.getTileSetCoverageCount();
  }

  @Override
  public ILcdEarthTileSetCoverage getTileSetCoverage(int aIndex) {
    return fDelegate.getTileSetCoverage(aIndex);
  }

  @Override
  public boolean isFormatSupported(ILcdEarthTileSetCoverage aCoverage, TLcdEarthTileFormat aFormat) {
    return fDelegate.isFormatSupported(aCoverage, aFormat);
  }

  @Override
  public void produceTile(ILcdEarthTileSetCoverage aCoverage, int aLevel, long aTileX, long aTileY,
                          ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, TLcdEarthTileOperationMode aMode,
                          ILcdEarthTileSetCallback aCallback, Object aContext) {
    fDelegate.produceTile(aCoverage, aLevel, aTileX, aTileY, aGeoReference, aFormat, aMode, aCallback, aContext);
  }

  @Override
  public ALcdEarthTile produceTile(ILcdEarthTileSetCoverage aCoverage, int aLevel, long aTileX, long aTileY,
                                   ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, Object aContext)
      throws IOException {
    return fDelegate.produceTile(aCoverage, aLevel, aTileX, aTileY, aGeoReference, aFormat, aContext);
  }

  @Override
  public void updateTile(ALcdEarthTile aTile, TLcdEarthTileOperationMode aMode, ILcdEarthTileSetCallback aCallback,
                         Object aContext) {
    fDelegate.updateTile(aTile, aMode, aCallback, aContext);
  }

  @Override
  public ALcdEarthTile updateTile(ALcdEarthTile aTile, Object aContext) throws IOException {
    return fDelegate.updateTile(aTile, aContext);
  }

  @Override
  public void cancelTile(int aLevel, long aTileX, long aTileY, ILcdEarthTileSetCoverage aCoverage,
                         ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, ILcdEarthTileSetCallback aCallback,
                         Object aContext) {
    fDelegate.cancelTile(aLevel, aTileX, aTileY, aCoverage, aGeoReference, aFormat, aCallback, aContext);
  }

  @Override
  public void dispose() {
    fDelegate.dispose();
  }
}
