// Stand-in for the missing host type com.luciad.geometry.ellipsoidal.TLcdRhumblineSegmentScanner, written from this project's callers.
// Samples the rhumb line (constant azimuth) between two lon/lat points on the ellipsoid of the geodetic reference
// (WGS84 when none is set): the start point, then every aStep metres along the rhumb line, then the end point itself.
// Heights are interpolated linearly. One point object is reused for every callback.
package com.luciad.geometry.ellipsoidal;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.shape.ILcdPoint;
import com.luciad.util.ILcdOnPointFunction;

public class TLcdRhumblineSegmentScanner extends AbstractEllipsoidalSegmentScanner {

  public TLcdRhumblineSegmentScanner() {
  }

  @Override
  public void scanSegment(double aStep, ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdOnPointFunction aFunction) {
    ILcdEllipsoid ellipsoid = getEllipsoid();
    double total = ellipsoid.rhumblineDistance(aStartPoint, aEndPoint);
    double z1 = aStartPoint.getZ(), dz = aEndPoint.getZ() - z1;
    scan(aStep, total, aStartPoint, aEndPoint, aFunction, (point, distance) -> {
      ellipsoid.rhumblinePointSFCT(aStartPoint, aEndPoint, distance / total, point);
      point.move3D(point.getX(), point.getY(), z1 + dz * distance / total);
    });
  }
}
