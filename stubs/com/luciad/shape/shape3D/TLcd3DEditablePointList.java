// Stand-in for the missing host type com.luciad.shape.shape3D.TLcd3DEditablePointList, written from this project's callers.
// A list of editable 3D points; inserted points are cartesian TLcdXYZPoints.
package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdPoint;

import java.util.ArrayList;
import java.util.List;

public class TLcd3DEditablePointList implements ILcd3DEditablePointList {
  private final List<ILcd3DEditablePoint> fPoints = new ArrayList<>();

  public TLcd3DEditablePointList() {
  }

  // aCopyPoints: whether the list keeps copies of the given points instead of the points themselves.
  public TLcd3DEditablePointList(ILcd3DEditablePoint[] aPoints, boolean aCopyPoints) {
    for (ILcd3DEditablePoint point : aPoints) {
      fPoints.add(aCopyPoints ? point.cloneAs3DEditablePoint() : point);
    }
  }

  public int getPointCount() {
    return fPoints.size();
  }

  public ILcdPoint getPoint(int aIndex) {
    return fPoints.get(aIndex);
  }

  public void move3DPoint(int aIndex, double aX, double aY, double aZ) {
    fPoints.get(aIndex).move3D(aX, aY, aZ);
  }

  public void insert3DPoint(int aIndex, double aX, double aY, double aZ) {
    fPoints.add(aIndex, new TLcdXYZPoint(aX, aY, aZ));
  }
}
