// Stand-in for the missing host type com.luciad.geometry.ellipsoidal.TLcdGeodeticSegmentScanner, written from this project's callers.
// Samples the geodesic between two lon/lat points on the ellipsoid of the geodetic reference (WGS84 when none is set):
// the start point, then every aStep metres along the geodesic, then the end point itself (exact coordinates).
// Heights are interpolated linearly along the segment. One point object is reused for every callback.
package com.luciad.geometry.ellipsoidal;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.geometry.ILcdSegmentScanner;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.util.ILcdOnPointFunction;

public class TLcdGeodeticSegmentScanner implements ILcdSegmentScanner {

  private ILcdGeodeticReference fGeodeticReference;

  public TLcdGeodeticSegmentScanner() {
  }

  public void setGeodeticReference(ILcdGeodeticReference aGeodeticReference) {
    fGeodeticReference = aGeodeticReference;
  }

  @Override
  public ILcdGeoReference getGeoReference() {
    return fGeodeticReference;
  }

  @Override
  public void scanSegment(double aStep, ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdOnPointFunction aFunction) {
    ILcdEllipsoid ellipsoid = fGeodeticReference != null ? fGeodeticReference.getGeodeticDatum().getEllipsoid() : new TLcdGeodeticDatum().getEllipsoid();
    double total = ellipsoid.geodesicDistance(aStartPoint, aEndPoint);
    double azimuth = Math.toDegrees(ellipsoid.forwardAzimuth2D(aStartPoint, aEndPoint));
    double z1 = aStartPoint.getZ(), dz = aEndPoint.getZ() - z1;
    TLcdLonLatHeightPoint point = new TLcdLonLatHeightPoint();
    point.move3D(aStartPoint.getX(), aStartPoint.getY(), z1);
    if (!aFunction.applyOnPoint(point) || total == 0) {
      return;
    }
    if (aStep > 0) {
      for (int k = 1; k * aStep < total * (1 - 1e-9); k++) {
        double distance = k * aStep;
        ellipsoid.geodesicPointSFCT(aStartPoint, distance, azimuth, point);
        point.move3D(point.getX(), point.getY(), z1 + dz * distance / total);
        if (!aFunction.applyOnPoint(point)) {
          return;
        }
      }
    }
    point.move3D(aEndPoint.getX(), aEndPoint.getY(), aEndPoint.getZ());
    aFunction.applyOnPoint(point);
  }
}
