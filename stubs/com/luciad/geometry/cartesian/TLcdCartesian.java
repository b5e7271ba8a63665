// Stand-in for the missing host type com.luciad.geometry.cartesian.TLcdCartesian, written from this project's callers.
// Plane (cartesian) geometry: distances and signed polygon area.
package com.luciad.geometry.cartesian;

import com.luciad.shape.ILcdPoint;

public final class TLcdCartesian {

  private TLcdCartesian() {
  }

  public static double distance2D(ILcdPoint aPoint1, ILcdPoint aPoint2) {
    return Math.hypot(aPoint2.getX() - aPoint1.getX(), aPoint2.getY() - aPoint1.getY());
  }

  public static double distance2D(double aX1, double aY1, double aX2, double aY2) {
    return Math.hypot(aX2 - aX1, aY2 - aY1);
  }

  public static double distance3D(ILcdPoint aPoint1, ILcdPoint aPoint2) {
    double dx = aPoint2.getX() - aPoint1.getX(), dy = aPoint2.getY() - aPoint1.getY(), dz = aPoint2.getZ() - aPoint1.getZ();
    return Math.sqrt(dx * dx + dy * dy + dz * dz);
  }

  // Signed area (shoelace) of the polygon made of the first aPointCount points; positive when
  // counterclockwise. The ring is closed from the last point back to the first.
  public static double area(ILcdPoint[] aPoints, int aPointCount) {
    double sum = 0;
    for (int i = 0; i < aPointCount; i++) {
      ILcdPoint p = aPoints[i], q = aPoints[(i + 1) % aPointCount];
      sum += p.getX() * q.getY() - q.getX() * p.getY();
    }
    return sum / 2;
  }
}
