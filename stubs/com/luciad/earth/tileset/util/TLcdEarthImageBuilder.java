// Stand-in for the missing host type com.luciad.earth.tileset.util.TLcdEarthImageBuilder, written from this project's callers.
// plain stand-in: no rendering. Builds an empty image mosaic object for a tileset coverage.
package com.luciad.earth.tileset.util;

import com.luciad.earth.tileset.ILcdEarthRasterTileSetCoverage;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.imaging.ALcdMultilevelImageMosaic;

public class TLcdEarthImageBuilder {

  private TLcdEarthImageBuilder() {
  }

  public static TLcdEarthImageBuilder newBuilder() {
    return new TLcdEarthImageBuilder();
  }

  public TLcdEarthImageBuilder tileSet(ILcdEarthTileSet aTileSet) {
    return this;
  }

  public TLcdEarthImageBuilder coverage(ILcdEarthRasterTileSetCoverage aCoverage) {
    return this;
  }

  public ALcdMultilevelImageMosaic buildMultilevelImageMosaic() {
    return new ALcdMultilevelImageMosaic() {
    };
  }
}
