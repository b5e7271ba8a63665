// Stand-in for the missing host type com.luciad.shape.shape3D.TLcdXYZPolygon, written from this project's callers.
// A cartesian polygon over a 3D point list: even-odd containment and shoelace orientation in the
// X/Y plane, bounds over all its points.
package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolygon;

public class TLcdXYZPolygon implements ILcdPolygon {
  private final ILcd3DEditablePointList fPointList;

  public TLcdXYZPolygon(ILcd3DEditablePointList aPointList) {
    fPointList = aPointList;
  }

  public int getPointCount() {
    return fPointList.getPointCount();
  }

  public ILcdPoint getPoint(int aIndex) {
    return fPointList.getPoint(aIndex);
  }

  public int getOrientation() {
    double twice_area = 0.0;
    int count = getPointCount();
    for (int i = 0; i < count; i++) {
      ILcdPoint p1 = getPoint(i);
      ILcdPoint p2 = getPoint((i + 1) % count);
      twice_area += p1.getX() * p2.getY() - p2.getX() * p1.getY();
    }
    return twice_area > 0 ? 1 : 0;
  }

  public boolean contains2D(double aX, double aY) {
    boolean inside = false;
    int count = getPointCount();
    for (int i = 0, j = count - 1; i < count; j = i++) {
      ILcdPoint pi = getPoint(i);
      ILcdPoint pj = getPoint(j);
      if ((pi.getY() > aY) != (pj.getY() > aY) &&
          aX < (pj.getX() - pi.getX()) * (aY - pi.getY()) / (pj.getY() - pi.getY()) + pi.getX()) {
        inside = !inside;
      }
    }
    return inside;
  }

  public ILcdBounds getBounds() {
    TLcdXYZBounds bounds = null;
    for (int i = 0; i < getPointCount(); i++) {
      if (bounds == null) {
        bounds = new TLcdXYZBounds(getPoint(i));
      } else {
        bounds.setToIncludePoint3D(getPoint(i));
      }
    }
    return bounds == null ? new TLcdXYZBounds() : bounds;
  }
}
