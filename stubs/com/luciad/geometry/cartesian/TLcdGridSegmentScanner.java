// Stand-in for the missing host type com.luciad.geometry.cartesian.TLcdGridSegmentScanner, written from this project's callers.
// Samples the straight segment between two grid points: the start point, then every aStep metres
// (aStep / unit of measure grid units; the unit of measure is 1 when no grid reference is set), then the end
// point itself. Heights are interpolated linearly. One point object is reused for every callback.
package com.luciad.geometry.cartesian;

import com.luciad.geometry.ILcdSegmentScanner;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.util.ILcdOnPointFunction;

public class TLcdGridSegmentScanner implements ILcdSegmentScanner {

  private ILcdGridReference fGridReference;

  public TLcdGridSegmentScanner() {
  }

  public void setGridReference(ILcdGridReference aGridReference) {
    fGridReference = aGridReference;
  }

  @Override
  public ILcdGeoReference getGeoReference() {
    return fGridReference;
  }

  @Override
  public void scanSegment(double aStep, ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdOnPointFunction aFunction) {
    double step = aStep / (fGridReference != null ? fGridReference.getUnitOfMeasure() : 1.0);
    double x1 = aStartPoint.getX(), y1 = aStartPoint.getY(), z1 = aStartPoint.getZ();
    double dx = aEndPoint.getX() - x1, dy = aEndPoint.getY() - y1, dz = aEndPoint.getZ() - z1;
    double total = Math.hypot(dx, dy);
    TLcdXYZPoint point = new TLcdXYZPoint(x1, y1, z1);
    if (!aFunction.applyOnPoint(point) || total == 0) {
      return;
    }
    if (step > 0) {
      for (int k = 1; k * step < total * (1 - 1e-9); k++) {
        double t = k * step / total;
        point.move3D(x1 + t * dx, y1 + t * dy, z1 + t * dz);
        if (!aFunction.applyOnPoint(point)) {
          return;
        }
      }
    }
    point.move3D(aEndPoint.getX(), aEndPoint.getY(), aEndPoint.getZ());
    aFunction.applyOnPoint(point);
  }
}
