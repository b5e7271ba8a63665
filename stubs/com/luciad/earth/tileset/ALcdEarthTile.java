// Stand-in for the missing host type com.luciad.earth.tileset.ALcdEarthTile, written from this project's callers.
// A tile of an earth tileset: its data, bounds, level, column (x) and row (y), coverage, reference and format.
package com.luciad.earth.tileset;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;

public abstract class ALcdEarthTile {

  private final ILcdBounds fBounds;
  private final Object fData;
  private final int fLevel;
  private final long fTileX;
  private final long fTileY;
  private final ILcdEarthTileSetCoverage fCoverage;
  private final ILcdGeoReference fGeoReference;
  private final TLcdEarthTileFormat fDataFormat;

  protected ALcdEarthTile(ILcdBounds aBounds, Object aData, int aLevel, long aTileX, long aTileY,
                          ILcdEarthTileSetCoverage aCoverage, ILcdGeoReference aGeoReference,
                          TLcdEarthTileFormat aDataFormat) {
    fBounds = aBounds;
    fData = aData;
    fLevel = aLevel;
    fTileX = aTileX;
    fTileY = aTileY;
    fCoverage = aCoverage;
    fGeoReference = aGeoReference;
    fDataFormat = aDataFormat;
  }

  public ILcdBounds getBounds() {
    return fBounds;
  }

  public Object getData() {
    return fData;
  }

  public int getLevel() {
    return fLevel;
  }

  public long getTileX() {
    return fTileX;
  }

  public long getTileY() {
    return fTileY;
  }

  public ILcdEarthTileSetCoverage getTileSetCoverage() {
    return fCoverage;
  }

  public ILcdGeoReference getGeoReference() {
    return fGeoReference;
  }

  public TLcdEarthTileFormat getDataFormat() {
    return fDataFormat;
  }

  // The tile as requested, without any extra border a producer added around it; this tile itself
  // unless a subclass says otherwise.
  public ALcdEarthTile getMinimalTile() {
    return this;
  }
}
