// Stand-in for the missing host type com.luciad.format.raster.TLcdElevationUtil, written from this project's callers.
// Tells elevation models and valid raster elevation values apart.
package com.luciad.format.raster;

import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelDescriptor;

public final class TLcdElevationUtil {

  private TLcdElevationUtil() {
  }

  // A model is an elevation model when its descriptor describes (multilevel) rasters of elevations.
  public static boolean isElevationModel(ILcdModel aModel) {
    ILcdModelDescriptor descriptor = aModel.getModelDescriptor();
    return (descriptor instanceof TLcdRasterModelDescriptor && ((TLcdRasterModelDescriptor) descriptor).isElevation()) ||
           (descriptor instanceof TLcdMultilevelRasterModelDescriptor && ((TLcdMultilevelRasterModelDescriptor) descriptor).isElevation());
  }

  // Raster elevations are 16 bit values; -32768 and -32767 (and anything below) mark unknown elevations.
  public static boolean isValidElevationValue(int aValue) {
    return aValue > -32767 && aValue <= Short.MAX_VALUE;
  }
}
