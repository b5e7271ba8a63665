// Stand-in for the missing host type com.luciad.earth.util.TLcdEarthTileID, written from this project's callers.
// plain stand-in: the key of a tile in a tile context; the project only reads the tiles, not their keys.
package com.luciad.earth.util;

public class TLcdEarthTileID {

  public TLcdEarthTileID(int aLevel, long aX, long aY) {
  }
}
