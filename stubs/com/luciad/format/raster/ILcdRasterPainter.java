// Stand-in for the missing host type com.luciad.format.raster.ILcdRasterPainter, written from this project's callers.
// plain stand-in: keeps state, no rendering.
package com.luciad.format.raster;

import com.luciad.view.gxy.ILcdGXYPainter;

import java.awt.Color;
import java.awt.image.ColorModel;

/**
 * Declares only get/set pairs of painter settings; it adds no painting behaviour of its own.
 */
public interface ILcdRasterPainter extends ILcdGXYPainter {

  void setStartResolutionFactor(double aStartResolutionFactor);

  double getStartResolutionFactor();

  void setStopResolutionFactor(double aStopResolutionFactor);

  double getStopResolutionFactor();

  void setForcePainting(boolean aForcePainting);

  boolean isForcePainting();

  void setPaintOutline(boolean aPaintOutline);

  boolean isPaintOutline();

  void setOutlineColor(Color aOutlineColor);

  Color getOutlineColor();

  void setMaxNumberOfOutlineTiles(int aMaxNumberOfOutlineTiles);

  int getMaxNumberOfOutlineTiles();

  void setMaxNoOfOutlineTiles(int aMaxNoOfOutlineTiles);

  int getMaxNoOfOutlineTiles();

  void setColorModel(ColorModel aColorModel);

  ColorModel getColorModel();

  void setTransparency(float aTransparency);

  float getTransparency();

  void setBrightness(float aBrightness);

  float getBrightness();
}
