// Part of the stand-ins for the missing host toolkit: shared code of TLcdBufferedTile and TLcdShortArrayTile.
package com.luciad.format.raster;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * Draws images pixel by pixel from retrieveValue through the color model, or as gray from the
 * value's low eight bits when that model is null; isAllDefault is fixed false.
 */
abstract class AbstractTile implements ILcdTile {

  final int fWidth;
  final int fHeight;
  final ColorModel fColorModel;

  AbstractTile(int aWidth, int aHeight, ColorModel aColorModel) {
    fWidth = aWidth;
    fHeight = aHeight;
    fColorModel = aColorModel;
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

  // The color model entry of a pixel value.
  int colorIndex(int aValue) {
    return aValue;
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
        image.setRGB(x, y, aColorModel != null ? aColorModel.getRGB(colorIndex(value)) : 0xFF000000 | (value & 0xFF) * 0x010101);
      }
    }
    return image;
  }
}
