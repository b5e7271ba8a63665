// Stand-in for the missing host type com.luciad.shape.shape3D.TLcdXYZBounds, written from this project's callers.
// A cartesian box: lowest corner, width along X, height along Y, depth along Z.
package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ALcd2DEditableBounds;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.TLcdXYBounds;

public class TLcdXYZBounds extends ALcd2DEditableBounds implements ILcd3DEditableBounds {
  private TLcdXYZPoint fLocation;
  private double fWidth;
  private double fHeight;
  private double fDepth;

  public TLcdXYZBounds() {
    this(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
  }

  public TLcdXYZBounds(ILcdPoint aPoint) {
    this(aPoint.getX(), aPoint.getY(), aPoint.getZ(), 0.0, 0.0, 0.0);
  }

  public TLcdXYZBounds(double aX, double aY, double aZ, double aWidth, double aHeight, double aDepth) {
    fLocation = new TLcdXYZPoint(aX, aY, aZ);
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

  public ILcd2DEditableBounds cloneAs2DEditableBounds() {
    return new TLcdXYBounds(fLocation.getX(), fLocation.getY(), fWidth, fHeight);
  }

  public ILcd3DEditableBounds cloneAs3DEditableBounds() {
    return (ILcd3DEditableBounds) clone();
  }

  @Override
  public Object clone() {
    TLcdXYZBounds clone = (TLcdXYZBounds) super.clone();
    clone.fLocation = (TLcdXYZPoint) fLocation.clone();
    return clone;
  }
}
