// Stand-in for the missing host type com.luciad.transformation.TLcdGeodetic2Grid, written from this project's callers.
// Model to XY world transformation for a geodetic model reference and a grid (or geodetic) world reference
// (see TLcdModelXYWorldTransformation).
package com.luciad.transformation;

public class TLcdGeodetic2Grid extends TLcdModelXYWorldTransformation {

  public TLcdGeodetic2Grid() {
  }
}
