// Stand-in for the missing host type com.luciad.shape.shape3D.TLcdXYZPoint, written from this project's callers.
// A cartesian 3D point; it is also its own zero-size bounds.
package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdXYPoint;

public class TLcdXYZPoint extends TLcdXYPoint implements ILcd3DEditablePoint {
  private double fZ;

  public TLcdXYZPoint() {
  }

  public TLcdXYZPoint(double aX, double aY, double aZ) {
    super(aX, aY);
    fZ = aZ;
  }

  public TLcdXYZPoint(ILcdPoint aPoint) {
    this(aPoint.getX(), aPoint.getY(), aPoint.getZ());
  }

  public TLcdXYZPoint(ILcdPoint aPoint, double aZ) {
    this(aPoint.getX(), aPoint.getY(), aZ);
  }

  @Override
  public double getZ() {
    return fZ;
  }

  public void move3D(double aX, double aY, double aZ) {
    move2D(aX, aY);
    fZ = aZ;
  }
}
