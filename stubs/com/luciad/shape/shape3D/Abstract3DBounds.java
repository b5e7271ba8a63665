// Part of the stand-ins for the missing host toolkit: shared code of TLcdLonLatHeightBounds and TLcdXYZBounds.
package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ALcd2DEditableBounds;

abstract class Abstract3DBounds extends ALcd2DEditableBounds implements ILcd3DEditableBounds {
  private ILcd3DEditablePoint fLocation;
  private double fWidth;
  private double fHeight;
  private double fDepth;

  Abstract3DBounds(ILcd3DEditablePoint aLocation, double aWidth, double aHeight, double aDepth) {
    fLocation = aLocation;
    fWidth = aWidth;
    fHeight = aHeight;
    fDepth = aDepth;
  }

  public ILcdPoint getLocation() {
    return fLocation;
  }

  public double getWidth() {
    return fWidth;
  }

  public double getHeight() {
    return fHeight;
  }

  @Override
  public double getDepth() {
    return fDepth;
  }

  public void setWidth(double aWidth) {
    fWidth = aWidth;
  }

  public void setHeight(double aHeight) {
    fHeight = aHeight;
  }

  public void setDepth(double aDepth) {
    fDepth = aDepth;
  }

  public void move2D(double aX, double aY) {
    fLocation.move2D(aX, aY);
  }

  public void move3D(double aX, double aY, double aZ) {
    fLocation.move3D(aX, aY, aZ);
  }

  public void setTo3DUnion(ILcdBounds aBounds) {
    ILcdPoint location = aBounds.getLocation();
    union3D(location.getX(), location.getY(), location.getZ(), aBounds.getWidth(), aBounds.getHeight(), aBounds.getDepth());
  }

  public void setToIncludePoint3D(ILcdPoint aPoint) {
    union3D(aPoint.getX(), aPoint.getY(), aPoint.getZ(), 0.0, 0.0, 0.0);
  }

  private void union3D(double aX, double aY, double aZ, double aWidth, double aHeight, double aDepth) {
    double min_x = Math.min(fLocation.getX(), aX);
    double min_y = Math.min(fLocation.getY(), aY);
    double min_z = Math.min(fLocation.getZ(), aZ);
    fWidth = Math.max(fLocation.getX() + fWidth, aX + aWidth) - min_x;
    fHeight = Math.max(fLocation.getY() + fHeight, aY + aHeight) - min_y;
    fDepth = Math.max(fLocation.getZ() + fDepth, aZ + aDepth) - min_z;
    fLocation.move3D(min_x, min_y, min_z);
  }

  public ILcd3DEditableBounds cloneAs3DEditableBounds() {
    return (ILcd3DEditableBounds) clone();
  }

  @Override
  public Object clone() {
    Abstract3DBounds clone = (Abstract3DBounds) super.clone();
    clone.fLocation = (ILcd3DEditablePoint) fLocation.clone();
    return clone;
  }
}
