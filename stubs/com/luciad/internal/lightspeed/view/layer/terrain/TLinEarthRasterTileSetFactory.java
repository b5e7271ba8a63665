// Stand-in for the missing host type com.luciad.internal.lightspeed.view.layer.terrain.TLinEarthRasterTileSetFactory, written from this project's callers.
// plain stand-in: finds the elevation coverage of a tile set; building GPU terrain tile sets over rasters is not available here
package com.luciad.internal.lightspeed.view.layer.terrain;

import com.luciad.earth.tileset.ILcdEarthRasterTileSetCoverage;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.earth.tileset.ILcdEarthTileSetCoverage;
import com.luciad.format.raster.ILcdMultilevelRaster;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.internal.earth.util.TLinEarthTileSetUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.view.lightspeed.style.TLspRasterStyle;

public class TLinEarthRasterTileSetFactory {
  private TLinEarthRasterTileSetFactory() {
  }

  public static ILcdEarthRasterTileSetCoverage findElevationCoverage(ILcdEarthTileSet aTileSet) {
    return TLinEarthTileSetUtil.findRasterCoverage(aTileSet, TLinEarthTileSetUtil.ELEVATION_FORMAT, null, ILcdEarthTileSetCoverage.CoverageType.ELEVATION);
  }

  public static ILcdEarthTileSet createEarthElevationTileSet(ILcdRaster aRaster, ILcdGeoReference aReference, TLspRasterStyle aRasterStyle) {
    throw new UnsupportedOperationException("No GPU terrain tile sets in this stand-in");
  }

  public static ILcdEarthTileSet createEarthElevationTileSet(ILcdMultilevelRaster aRaster, ILcdGeoReference aReference, TLspRasterStyle aRasterStyle) {
    throw new UnsupportedOperationException("No GPU terrain tile sets in this stand-in");
  }
}
