// Stand-in for the missing host type com.luciad.format.raster.ILcdTile, written from this project's callers.
package com.luciad.format.raster;

import java.awt.Image;
import java.awt.image.ColorModel;

public interface ILcdTile {

  int getType();

  int getPixelSize();

  int getWidth();

  int getHeight();

  ColorModel getColorModel();

  boolean isAllDefault();

  // The value of the pixel at column aX and row aY; row 0 is the top row.
  int retrieveValue(int aX, int aY);

  Image createImage();

  Image createImage(ColorModel aColorModel);

  Image createImage(int aX, int aY, int aWidth, int aHeight);

  Image createImage(int aX, int aY, int aWidth, int aHeight, ColorModel aColorModel);
}
