// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.raster.RasterVisualRepresentation, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.internal.view.lightspeed.painter.raster;

import com.luciad.internal.view.lightspeed.painter.earth.EarthVisualRepresentation;

public abstract class RasterVisualRepresentation extends EarthVisualRepresentation {

  protected RasterVisualRepresentation(StyleInfo aStyleInfo) {
  }
}
