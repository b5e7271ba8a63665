// Stand-in for the missing host type com.luciad.shape.ILcdCurve, written from this project's callers.
// A curve parameterized from 0 (start) to 1 (end).
package com.luciad.shape;

import com.luciad.shape.shape3D.ILcd3DEditablePoint;

public interface ILcdCurve extends ILcdShape {
  double getLength2D(double aParam1, double aParam2);

  void computePointSFCT(double aParam, ILcd3DEditablePoint aPointSFCT);
}
