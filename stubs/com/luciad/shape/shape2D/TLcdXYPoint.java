// Stand-in for the missing host type com.luciad.shape.shape2D.TLcdXYPoint, written from this project's callers.
// A cartesian 2D point; it is also its own zero-size bounds.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;

public class TLcdXYPoint implements ILcd2DEditablePoint, ILcdBounds, Cloneable {
  private double fX;
  private double fY;

  public TLcdXYPoint() {
  }

  public TLcdXYPoint(double aX, double aY) {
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

  public ILcd2DEditablePoint cloneAs2DEditablePoint() {
    return new TLcdXYPoint(getX(), getY());
  }

  public ILcd3DEditablePoint cloneAs3DEditablePoint() {
    return new TLcdXYZPoint(getX(), getY(), getZ());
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

  public ILcd2DEditableBounds cloneAs2DEditableBounds() {
    return new TLcdXYBounds(this);
  }

  public ILcd3DEditableBounds cloneAs3DEditableBounds() {
    return new TLcdXYZBounds(this);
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
