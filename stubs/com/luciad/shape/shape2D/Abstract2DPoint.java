// Part of the stand-ins for the missing host toolkit: shared code of TLcdLonLatPoint and TLcdXYPoint.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;

/**
 * A 2D point, Z always 0, that is its own zero-size bounds; equality needs the exact class, and
 * Double.compare makes NaN equal NaN.
 */
abstract class Abstract2DPoint implements ILcd2DEditablePoint, ILcdBounds, Cloneable {
  private double fX;
  private double fY;

  Abstract2DPoint() {
  }

  Abstract2DPoint(double aX, double aY) {
    fX = aX;
    fY = aY;
  }

  public double getX() {
    return fX;
  }

  public double getY() {
    return fY;
  }

  public double getZ() {
    return 0.0;
  }

  public void move2D(double aX, double aY) {
    fX = aX;
    fY = aY;
  }

  public ILcdBounds getBounds() {
    return this;
  }

  public ILcdPoint getLocation() {
    return this;
  }

  public double getWidth() {
    return 0.0;
  }

  public double getHeight() {
    return 0.0;
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean equals(Object aObject) {
    if (aObject == null || aObject.getClass() != getClass()) {
      return false;
    }
    ILcdPoint point = (ILcdPoint) aObject;
    return Double.compare(getX(), point.getX()) == 0 && Double.compare(getY(), point.getY()) == 0 &&
           Double.compare(getZ(), point.getZ()) == 0;
  }

  @Override
  public int hashCode() {
    return (Double.hashCode(getX()) * 31 + Double.hashCode(getY())) * 31 + Double.hashCode(getZ());
  }
}
