// Stand-in for the missing host type com.luciad.internal.earth.util.TLinEarthTileSetUtil, written from this project's callers.
// Tile formats, coverage lookup and tile bounds of earth tilesets.
package com.luciad.internal.earth.util;

import com.luciad.earth.tileset.ILcdEarthRasterTileSetCoverage;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.earth.tileset.ILcdEarthTileSetCoverage;
import com.luciad.earth.tileset.TLcdEarthTileFormat;
import com.luciad.format.raster.ILcdTile;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape2D.TLcdXYBounds;

public final class TLinEarthTileSetUtil {

  // Tiles whose data is an ILcdTile of elevations, or of (colored) image values.
  public static final TLcdEarthTileFormat ELEVATION_FORMAT = new TLcdEarthTileFormat(ILcdTile.class, "elevation");
  public static final TLcdEarthTileFormat IMAGE_FORMAT = new TLcdEarthTileFormat(ILcdTile.class, "image");

  private TLinEarthTileSetUtil() {
  }

  // The first raster coverage of the given type that the tileset can deliver in the given format,
  // or null. Tiles are requested in a reference, so any reference is accepted.
  public static ILcdEarthRasterTileSetCoverage findRasterCoverage(ILcdEarthTileSet aTileSet, TLcdEarthTileFormat aFormat,
                                                                  ILcdGeoReference aGeoReference,
                                                                  ILcdEarthTileSetCoverage.CoverageType aCoverageType) {
    for (int i = 0; i < aTileSet.getTileSetCoverageCount(); i++) {
      ILcdEarthTileSetCoverage coverage = aTileSet.getTileSetCoverage(i);
      if (coverage instanceof ILcdEarthRasterTileSetCoverage &&
          (aCoverageType == null || aCoverageType == coverage.getCoverageType()) &&
          (aFormat == null || aTileSet.isFormatSupported(coverage, aFormat))) {
        return (ILcdEarthRasterTileSetCoverage) coverage;
      }
    }
    return null;
  }

  // Bounds of a tile: level L splits the tileset bounds in 2^L by 2^L tiles, x from the left and
  // y from the bottom.
  public static ILcdBounds getTileBounds(ILcdEarthTileSet aTileSet, int aLevel, long aTileX, long aTileY,
                                         ILcdGeoReference aGeoReference) {
    ILcdBounds bounds = aTileSet.getBounds();
    double count = Math.pow(2, aLevel);
    double width = bounds.getWidth() / count;
    double height = bounds.getHeight() / count;
    return new TLcdXYBounds(bounds.getLocation().getX() + aTileX * width,
                            bounds.getLocation().getY() + aTileY * height, width, height);
  }

  // The smallest power of two that is not below the given value (1 for values up to 1).
  public static int roundUpPow2(int aValue) {
    int result = 1;
    while (result < aValue) {
      result <<= 1;
    }
    return result;
  }
}
