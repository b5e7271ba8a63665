// Stand-in for the missing host type com.luciad.transformation.TLcdDefaultModelXYWorldTransformation, written from this project's callers.
// The general model to XY world transformation (see TLcdModelXYWorldTransformation).
package com.luciad.transformation;

public class TLcdDefaultModelXYWorldTransformation extends TLcdModelXYWorldTransformation {

  public TLcdDefaultModelXYWorldTransformation() {
  }
}
