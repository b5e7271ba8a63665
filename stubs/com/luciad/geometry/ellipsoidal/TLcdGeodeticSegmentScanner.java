// Stand-in for the missing host type com.luciad.geometry.ellipsoidal.TLcdGeodeticSegmentScanner, written from this project's callers.
// Samples the geodesic between two lon/lat points on the ellipsoid of the geodetic reference (WGS84 when none is set):
// the start point, then every aStep metres along the geodesic, then the end point itself (exact coordinates).
// Heights are interpolated linearly along the segment. One point object is reused for every callback.
package com.luciad.geometry.ellipsoidal;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.shape.ILcdPoint;
import com.luciad.util.ILcdOnPointFunction;

public class TLcdGeodeticSegmentScanner extends AbstractEllipsoidalSegmentScanner {

  public TLcdGeodeticSegmentScanner() {
  }

  @Override
  public void scanSegment(double aStep, ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdOnPointFunction aFunction) {
    ILcdEllipsoid ellipsoid = getEllipsoid();
    double total = ellipsoid.geodesicDistance(aStartPoint, aEndPoint);
    double azimuth = Math.toDegrees(ellipsoid.forwardAzimuth2D(aStartPoint, aEndPoint));
    double z1 = aStartPoint.getZ(), dz = aEndPoint.getZ() - z1;
    scan(aStep, total, aStartPoint, aEndPoint, aFunction, (point, distance) -> {
      ellipsoid.geodesicPointSFCT(aStartPoint, distance, azimuth, point);
      point.move3D(point.getX(), point.getY(), z1 + dz * distance / total);
    });
  }
}
