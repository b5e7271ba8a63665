// Stand-in for the missing host type com.luciad.format.raster.TLcdMultilevelRasterModelDescriptor, written from this project's callers.
// Describes a model of multilevel rasters and whether their values are elevations.
package com.luciad.format.raster;

import com.luciad.model.TLcdModelDescriptor;

public class TLcdMultilevelRasterModelDescriptor extends TLcdModelDescriptor {

  private final boolean fElevation;

  public TLcdMultilevelRasterModelDescriptor(String aSourceName, String aTypeName, String aDisplayName, boolean aElevation) {
    super(aSourceName, aTypeName, aDisplayName);
    fElevation = aElevation;
  }

  public boolean isElevation() {
    return fElevation;
  }
}
