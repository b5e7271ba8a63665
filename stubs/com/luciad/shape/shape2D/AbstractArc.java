// Part of the stand-ins for the missing host toolkit: shared code of TLcdLonLatArc and TLcdXYArc.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdArc;
import com.luciad.shape.ILcdPoint;

abstract class AbstractArc implements ILcdArc {
  final ILcdPoint fCenter;
  final double fA;
  final double fB;
  final double fRotAngle;
  final double fStartAngle;
  final double fArcAngle;

  AbstractArc(ILcdPoint aCenter, double aA, double aB, double aRotAngle, double aStartAngle, double aArcAngle) {
    fCenter = aCenter;
    fA = aA;
    fB = aB;
    fRotAngle = aRotAngle;
    fStartAngle = aStartAngle;
    fArcAngle = aArcAngle;
  }

  // Angles (degrees) where the X or the Y offset of the rotated ellipse is extreme, each also 180 degrees further.
  double[] extremeAngles(double aCosRot, double aSinRot) {
    double x_extreme = Math.toDegrees(Math.atan2(-fB * aSinRot, fA * aCosRot));
    double y_extreme = Math.toDegrees(Math.atan2(fB * aCosRot, fA * aSinRot));
    return new double[]{x_extreme, x_extreme + 180.0, y_extreme, y_extreme + 180.0};
  }

  public boolean contains2D(double aX, double aY) {
    // An arc is a curve: it encloses no area.
    return false;
  }
}
