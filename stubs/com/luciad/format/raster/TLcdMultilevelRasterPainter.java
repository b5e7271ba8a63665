// Stand-in for the missing host type com.luciad.format.raster.TLcdMultilevelRasterPainter, written from this project's callers.
// plain stand-in: keeps state, no rendering. Holds the multilevel raster and the settings it is given.
package com.luciad.format.raster;

public class TLcdMultilevelRasterPainter extends TLcdRasterPainter {

  private double fLevelSwitchFactor = 1.0;

  public TLcdMultilevelRasterPainter() {
  }

  // Scales the view scale when the painter picks the level to paint.
  public double getLevelSwitchFactor() {
    return fLevelSwitchFactor;
  }
}
