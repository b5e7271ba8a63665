// Part of the stand-ins for the missing host toolkit: shared code of TLcdGeodeticSegmentScanner and
// TLcdRhumblineSegmentScanner.
package com.luciad.geometry.ellipsoidal;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.geometry.ILcdSegmentScanner;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.util.ILcdOnPointFunction;

import java.util.function.ObjDoubleConsumer;

abstract class AbstractEllipsoidalSegmentScanner implements ILcdSegmentScanner {

  private ILcdGeodeticReference fGeodeticReference;

  public void setGeodeticReference(ILcdGeodeticReference aGeodeticReference) {
    fGeodeticReference = aGeodeticReference;
  }

  @Override
  public ILcdGeoReference getGeoReference() {
    return fGeodeticReference;
  }

  // The ellipsoid of the geodetic reference, WGS84 when none is set.
  ILcdEllipsoid getEllipsoid() {
    return fGeodeticReference != null ? fGeodeticReference.getGeodeticDatum().getEllipsoid() : new TLcdGeodeticDatum().getEllipsoid();
  }

  // Applies aFunction on the start point, on the point aMoveToDistance places every aStep metres before aTotal,
  // then on the end point; a false answer ends the scan.
  static void scan(double aStep, double aTotal, ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdOnPointFunction aFunction,
                   ObjDoubleConsumer<TLcdLonLatHeightPoint> aMoveToDistance) {
    TLcdLonLatHeightPoint point = new TLcdLonLatHeightPoint();
    point.move3D(aStartPoint.getX(), aStartPoint.getY(), aStartPoint.getZ());
    if (!aFunction.applyOnPoint(point) || aTotal == 0) {
      return;
    }
    if (aStep > 0) {
      for (int k = 1; k * aStep < aTotal * (1 - 1e-9); k++) {
        aMoveToDistance.accept(point, k * aStep);
        if (!aFunction.applyOnPoint(point)) {
          return;
        }
      }
    }
    point.move3D(aEndPoint.getX(), aEndPoint.getY(), aEndPoint.getZ());
    aFunction.applyOnPoint(point);
  }
}
