// Stand-in for the missing host type com.luciad.format.raster.TLcdTileInfo, written from this project's callers.
// Holds the pixel size of a decoded subtile, whether it is all default, and the buffer segment with its values.
package com.luciad.format.raster;

import com.luciad.util.ILcdBufferSegment;

import java.awt.image.ColorModel;

public class TLcdTileInfo implements ILcdTileInfo {

  private final int fPixelSize;
  private final boolean fAllDefault;
  private final ILcdBufferSegment fBufferSegment;

  public TLcdTileInfo(int aWidth, int aHeight, int aType, int aPixelSize, int aDefaultValue,
                      boolean aAllDefault, ColorModel aColorModel, ILcdBufferSegment aBufferSegment) {
    fPixelSize = aPixelSize;
    fAllDefault = aAllDefault;
    fBufferSegment = aBufferSegment;
  }

  @Override
  public int getPixelSize() {
    return fPixelSize;
  }

  @Override
  public boolean isAllDefault() {
    return fAllDefault;
  }

  @Override
  public ILcdBufferSegment getBufferSegment() {
    return fBufferSegment;
  }
}
