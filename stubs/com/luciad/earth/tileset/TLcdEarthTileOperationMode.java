// Stand-in for the missing host type com.luciad.earth.tileset.TLcdEarthTileOperationMode, written from this project's callers.
// How a tileset runs a tile request; FORCE_SYNCHRONOUS calls the callback before the request returns.
package com.luciad.earth.tileset;

public enum TLcdEarthTileOperationMode {
  FORCE_SYNCHRONOUS
}
