// Stand-in for the missing host type com.luciad.earth.tileset.ILcdEarthTileSetCoverage, written from this project's callers.
// One kind of data an earth tileset can produce tiles of.
package com.luciad.earth.tileset;

public interface ILcdEarthTileSetCoverage {

  enum CoverageType {
    ELEVATION
  }

  CoverageType getCoverageType();
}
