// Stand-in for the missing host type com.luciad.geodesy.TLcdSphereUtil, written from this project's callers.
// Great-circle math on a sphere: points are lon/lat degrees, angular distances are degrees,
// forwardAzimuth2D answers radians and greatCirclePointSFCT takes its azimuth in degrees (clockwise from north).
package com.luciad.geodesy;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;

public final class TLcdSphereUtil {

  private TLcdSphereUtil() {
  }

  // Angular length in degrees of the great circle arc between two points.
  public static double greatCircleDistance(ILcdPoint aPoint1, ILcdPoint aPoint2) {
    double phi1 = Math.toRadians(aPoint1.getY()), phi2 = Math.toRadians(aPoint2.getY());
    double sinDPhi = Math.sin((phi2 - phi1) / 2);
    double sinDLambda = Math.sin(Math.toRadians(aPoint2.getX() - aPoint1.getX()) / 2);
    double h = sinDPhi * sinDPhi + Math.cos(phi1) * Math.cos(phi2) * sinDLambda * sinDLambda;
    return Math.toDegrees(2 * Math.asin(Math.min(1.0, Math.sqrt(h))));
  }

  // Initial azimuth in radians [0, 2pi) of the great circle from the first point to the second.
  public static double forwardAzimuth2D(ILcdPoint aPoint1, ILcdPoint aPoint2) {
    double phi1 = Math.toRadians(aPoint1.getY()), phi2 = Math.toRadians(aPoint2.getY());
    double dLambda = Math.toRadians(aPoint2.getX() - aPoint1.getX());
    double azimuth = Math.atan2(Math.sin(dLambda) * Math.cos(phi2),
                                Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLambda));
    return azimuth < 0 ? azimuth + 2 * Math.PI : azimuth;
  }

  // The point at aFraction of the great circle arc from aPoint1 to aPoint2 (fractions above 1
  // continue past aPoint2). Only X and Y of aPointSFCT are set.
  public static void greatCirclePointSFCT(ILcdPoint aPoint1, ILcdPoint aPoint2, double aFraction, ILcd2DEditablePoint aPointSFCT) {
    double distance = greatCircleDistance(aPoint1, aPoint2);
    if (distance == 0) {
      aPointSFCT.move2D(aPoint1.getX(), aPoint1.getY());
      return;
    }
    greatCirclePointSFCT(aPoint1, aFraction * distance, Math.toDegrees(forwardAzimuth2D(aPoint1, aPoint2)), aPointSFCT);
  }

  // The point at aDistance degrees of arc from aPoint along azimuth aAzimuth (degrees).
  public static void greatCirclePointSFCT(ILcdPoint aPoint, double aDistance, double aAzimuth, ILcd2DEditablePoint aPointSFCT) {
    double phi1 = Math.toRadians(aPoint.getY());
    double delta = Math.toRadians(aDistance), theta = Math.toRadians(aAzimuth);
    double sinPhi2 = Math.sin(phi1) * Math.cos(delta) + Math.cos(phi1) * Math.sin(delta) * Math.cos(theta);
    double phi2 = Math.asin(Math.max(-1.0, Math.min(1.0, sinPhi2)));
    double dLambda = Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(phi1),
                                Math.cos(delta) - Math.sin(phi1) * sinPhi2);
    double lon = (aPoint.getX() + Math.toDegrees(dLambda)) % 360.0;
    if (lon >= 180.0) {
      lon -= 360.0;
    } else if (lon < -180.0) {
      lon += 360.0;
    }
    aPointSFCT.move2D(lon, Math.toDegrees(phi2));
  }
}
