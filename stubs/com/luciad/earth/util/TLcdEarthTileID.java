// Stand-in for the missing host type com.luciad.earth.util.TLcdEarthTileID, written from this project's callers.
// Identifies a tile by level, column (x) and row (y); a value type.
package com.luciad.earth.util;

public class TLcdEarthTileID {

  private final int fLevel;
  private final long fX;
  private final long fY;

  public TLcdEarthTileID(int aLevel, long aX, long aY) {
    fLevel = aLevel;
    fX = aX;
    fY = aY;
  }

  @Override
  public boolean equals(Object aObject) {
    if (!(aObject instanceof TLcdEarthTileID)) {
      return false;
    }
    TLcdEarthTileID other = (TLcdEarthTileID) aObject;
    return fLevel == other.fLevel && fX == other.fX && fY == other.fY;
  }

  @Override
  public int hashCode() {
    return (31 * fLevel + Long.hashCode(fX)) * 31 + Long.hashCode(fY);
  }
}
