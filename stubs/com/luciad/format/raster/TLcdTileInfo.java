// Stand-in for the missing host type com.luciad.format.raster.TLcdTileInfo, written from this project's callers.
// Holds the description of a decoded subtile and the buffer segment with its values.
package com.luciad.format.raster;

import com.luciad.util.ILcdBufferSegment;

import java.awt.image.ColorModel;

public class TLcdTileInfo implements ILcdTileInfo {

  private final int fWidth;
  private final int fHeight;
  private final int fType;
  private final int fPixelSize;
  private final int fDefaultValue;
  private final boolean fAllDefault;
  private final ColorModel fColorModel;
  private final ILcdBufferSegment fBufferSegment;

  public TLcdTileInfo(int aWidth, int aHeight, int aType, int aPixelSize, int aDefaultValue,
                      boolean aAllDefault, ColorModel aColorModel, ILcdBufferSegment aBufferSegment) {
    fWidth = aWidth;
    fHeight = aHeight;
    fType = aType;
    fPixelSize = aPixelSize;
    fDefaultValue = aDefaultValue;
    fAllDefault = aAllDefault;
    fColorModel = aColorModel;
    fBufferSegment = aBufferSegment;
  }

  @Override
  public int getType() {
    return fType;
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
