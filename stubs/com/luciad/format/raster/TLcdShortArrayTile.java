// Stand-in for the missing host type com.luciad.format.raster.TLcdShortArrayTile, written from this project's callers.
// A tile of 16 bit values held in an array, row by row from the top row.
package com.luciad.format.raster;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

public class TLcdShortArrayTile implements ILcdTile {

  private final short[] fData;
  private final int fWidth;
  private final int fHeight;
  private final ColorModel fColorModel;

  public TLcdShortArrayTile(short[] aData, int aWidth, int aHeight, ColorModel aColorModel) {
    fData = aData;
    fWidth = aWidth;
    fHeight = aHeight;
    fColorModel = aColorModel;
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
  public int getWidth() {
    return fWidth;
  }

  @Override
  public int getHeight() {
    return fHeight;
  }

  @Override
  public ColorModel getColorModel() {
    return fColorModel;
  }

  @Override
  public boolean isAllDefault() {
    return false;
  }

  @Override
  public int retrieveValue(int aX, int aY) {
    return fData[aX + aY * fWidth];
  }

  @Override
  public Image createImage() {
    return createImage(0, 0, fWidth, fHeight, fColorModel);
  }

  @Override
  public Image createImage(ColorModel aColorModel) {
    return createImage(0, 0, fWidth, fHeight, aColorModel);
  }

  @Override
  public Image createImage(int aX, int aY, int aWidth, int aHeight) {
    return createImage(aX, aY, aWidth, aHeight, fColorModel);
  }

  @Override
  public Image createImage(int aX, int aY, int aWidth, int aHeight, ColorModel aColorModel) {
    BufferedImage image = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < aHeight; y++) {
      for (int x = 0; x < aWidth; x++) {
        int value = retrieveValue(aX + x, aY + y);
        image.setRGB(x, y, aColorModel != null ? aColorModel.getRGB(value & 0xFFFF) : 0xFF000000 | (value & 0xFF) * 0x010101);
      }
    }
    return image;
  }
}
