// Stand-in for the missing host type com.luciad.earth.tileset.util.TLcdEarthImageBuilder, written from this project's callers.
// plain stand-in: keeps state, no rendering. Builds an image mosaic object for a tileset coverage.
package com.luciad.earth.tileset.util;

import com.luciad.earth.tileset.ILcdEarthRasterTileSetCoverage;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.imaging.ALcdMultilevelImageMosaic;

public class TLcdEarthImageBuilder {

  private ILcdEarthTileSet fTileSet;
  private ILcdEarthRasterTileSetCoverage fCoverage;

  private TLcdEarthImageBuilder() {
  }

  public static TLcdEarthImageBuilder newBuilder() {
    return new TLcdEarthImageBuilder();
  }

  public TLcdEarthImageBuilder tileSet(ILcdEarthTileSet aTileSet) {
    fTileSet = aTileSet;
    return this;
  }

  public TLcdEarthImageBuilder coverage(ILcdEarthRasterTileSetCoverage aCoverage) {
    fCoverage = aCoverage;
    return this;
  }

  public ALcdMultilevelImageMosaic buildMultilevelImageMosaic() {
    return new ALcdMultilevelImageMosaic() {
    };
  }
}
