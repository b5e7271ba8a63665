// Stand-in for the missing host type com.luciad.shape.shape2D.TLcdLonLatArc, written from this project's callers.
// An elliptical arc on the ellipsoid: center in lon/lat, semi-axes A and B in meters, rotation,
// start angle and arc angle in degrees, counterclockwise from east. getBounds samples the arc
// (every degree, plus the angles where the planar ellipse is extreme) with geodesic points.
package com.luciad.shape.shape2D;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;

public class TLcdLonLatArc extends AbstractArc {
  private ILcdEllipsoid fEllipsoid;

  public TLcdLonLatArc(ILcdPoint aCenter, double aA, double aB, double aRotAngle, double aStartAngle, double aArcAngle,
                       ILcdEllipsoid aEllipsoid) {
    super(aCenter, aA, aB, aRotAngle, aStartAngle, aArcAngle);
    fEllipsoid = aEllipsoid;
  }

  public ILcdBounds getBounds() {
    double rot = Math.toRadians(fRotAngle);
    double cos_r = Math.cos(rot);
    double sin_r = Math.sin(rot);
    double start = Math.min(fStartAngle, fStartAngle + fArcAngle);
    double end = Math.max(fStartAngle, fStartAngle + fArcAngle);
    double[] extremes = extremeAngles(cos_r, sin_r);
    int steps = (int) Math.ceil(end - start);
    TLcdLonLatBounds bounds = new TLcdLonLatBounds(fCenter.getX(), fCenter.getY(), 0.0, 0.0);
    TLcdLonLatHeightPoint point = new TLcdLonLatHeightPoint();
    boolean first = true;
    for (int i = 0; i <= steps + extremes.length; i++) {
      double angle;
      if (i <= steps) {
        angle = steps == 0 ? start : start + (end - start) * i / steps;
      } else {
        angle = start + ((extremes[i - steps - 1] - start) % 360.0 + 360.0) % 360.0;
        if (angle > end) {
          continue;
        }
      }
      double theta = Math.toRadians(angle);
      double local_x = fA * Math.cos(theta);
      double local_y = fB * Math.sin(theta);
      double east = local_x * cos_r - local_y * sin_r;
      double north = local_x * sin_r + local_y * cos_r;
      double distance = Math.hypot(east, north);
      double azimuth = Math.toDegrees(Math.atan2(east, north));
      fEllipsoid.geodesicPointSFCT(fCenter, distance, azimuth, point);
      // Longitudes are kept on the center's side of the date line, so bounds may pass +-180.
      double lon = point.getX();
      while (lon - fCenter.getX() > 180.0) {
        lon -= 360.0;
      }
      while (lon - fCenter.getX() < -180.0) {
        lon += 360.0;
      }
      if (first) {
        bounds = new TLcdLonLatBounds(lon, point.getY(), 0.0, 0.0);
        first = false;
      } else {
        bounds.setToIncludePoint2D(lon, point.getY());
      }
    }
    return bounds;
  }
}
