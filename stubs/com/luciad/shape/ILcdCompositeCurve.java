// Stand-in for the missing host type com.luciad.shape.ILcdCompositeCurve, written from this project's callers.
package com.luciad.shape;

import java.util.List;

public interface ILcdCompositeCurve extends ILcdCurve {
  List<ILcdCurve> getCurves();
}
