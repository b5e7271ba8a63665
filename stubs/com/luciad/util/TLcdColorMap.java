// Stand-in for the missing host type com.luciad.util.TLcdColorMap, written from this project's callers.
// Maps values to colors by level: a value gets the color of the highest level at or below it (the first
// color below all levels), with the master opacity applied to its alpha.
package com.luciad.util;

import java.awt.Color;
import java.util.Arrays;

public class TLcdColorMap {

  private final ILcdInterval fInterval;
  private final double[] fLevels;
  private final Color[] fColors;
  private int fMasterOpacity = 255;

  public TLcdColorMap(ILcdInterval aInterval, double[] aLevels, Color[] aColors) {
    fInterval = aInterval;
    fLevels = aLevels.clone();
    fColors = aColors.clone();
  }

  public int getLevelCount() {
    return fLevels.length;
  }

  public double getLevel(int aIndex) {
    return fLevels[aIndex];
  }

  public int getColorCount() {
    return fColors.length;
  }

  public Color getColor(int aIndex) {
    return fColors[aIndex];
  }

  public int getMasterOpacity() {
    return fMasterOpacity;
  }

  public void setMasterOpacity(int aMasterOpacity) {
    fMasterOpacity = aMasterOpacity;
  }

  public Color retrieveColor(double aValue) {
    int index = 0;
    for (int i = 0; i < fLevels.length && i < fColors.length; i++) {
      if (fLevels[i] <= aValue) {
        index = i;
      }
    }
    Color color = fColors[index];
    if (fMasterOpacity >= 255) {
      return color;
    }
    return new Color(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() * fMasterOpacity / 255);
  }

  @Override
  public boolean equals(Object aObject) {
    if (this == aObject) {
      return true;
    }
    if (!(aObject instanceof TLcdColorMap)) {
      return false;
    }
    TLcdColorMap other = (TLcdColorMap) aObject;
    return fMasterOpacity == other.fMasterOpacity &&
           fInterval.getMin() == other.fInterval.getMin() && fInterval.getMax() == other.fInterval.getMax() &&
           Arrays.equals(fLevels, other.fLevels) && Arrays.equals(fColors, other.fColors);
  }

  @Override
  public int hashCode() {
    return 31 * (31 * Arrays.hashCode(fLevels) + Arrays.hashCode(fColors)) + fMasterOpacity;
  }
}
