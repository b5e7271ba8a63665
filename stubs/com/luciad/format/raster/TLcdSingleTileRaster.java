// Stand-in for the missing host type com.luciad.format.raster.TLcdSingleTileRaster, written from this project's callers.
// A raster of one tile that covers the whole bounds; its pixel density follows from the tile size.
package com.luciad.format.raster;

import com.luciad.shape.ILcdBounds;

import java.awt.image.ColorModel;

public class TLcdSingleTileRaster extends TLcdRaster {

  public TLcdSingleTileRaster(ILcdBounds aBounds, ILcdTile aTile, int aDefaultValue, ColorModel aColorModel) {
    super(aBounds, aBounds.getWidth(), aBounds.getHeight(), new ILcdTile[][]{{aTile}},
          aTile.getWidth() * (double) aTile.getHeight() / (aBounds.getWidth() * aBounds.getHeight()),
          aDefaultValue, aColorModel);
  }
}
