// Stand-in for the missing host type com.luciad.format.raster.TLcdShortArrayTile, written from this project's callers.
// A tile of 16 bit values held in an array, row by row from the top row.
package com.luciad.format.raster;

import java.awt.image.ColorModel;

public class TLcdShortArrayTile extends AbstractTile {

  private final short[] fData;

  public TLcdShortArrayTile(short[] aData, int aWidth, int aHeight, ColorModel aColorModel) {
    super(aWidth, aHeight, aColorModel);
    fData = aData;
  }

  @Override
  public int getType() {
    return 1; // 16 bit values
  }

  @Override
  public int getPixelSize() {
    return 16;
  }

  @Override
  public int retrieveValue(int aX, int aY) {
    return fData[aX + aY * fWidth];
  }

  @Override
  int colorIndex(int aValue) {
    return aValue & 0xFFFF;
  }
}
