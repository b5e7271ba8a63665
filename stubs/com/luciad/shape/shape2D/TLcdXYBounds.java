// Stand-in for the missing host type com.luciad.shape.shape2D.TLcdXYBounds, written from this project's callers.
// A cartesian rectangle: lowest corner, width along X and height along Y.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.TLcdXYZBounds;

public class TLcdXYBounds extends ALcd2DEditableBounds {
  private TLcdXYPoint fLocation;
  private double fWidth;
  private double fHeight;

  public TLcdXYBounds() {
    this(0.0, 0.0, 0.0, 0.0);
  }

  public TLcdXYBounds(ILcdPoint aPoint) {
    this(aPoint.getX(), aPoint.getY(), 0.0, 0.0);
  }

  public TLcdXYBounds(double aX, double aY, double aWidth, double aHeight) {
    fLocation = new TLcdXYPoint(aX, aY);
    fWidth = aWidth;
    fHeight = aHeight;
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

  public void move2D(double aX, double aY) {
    fLocation.move2D(aX, aY);
  }

  public void setWidth(double aWidth) {
    fWidth = aWidth;
  }

  public void setHeight(double aHeight) {
    fHeight = aHeight;
  }

  public ILcd2DEditableBounds cloneAs2DEditableBounds() {
    return (ILcd2DEditableBounds) clone();
  }

  public ILcd3DEditableBounds cloneAs3DEditableBounds() {
    return new TLcdXYZBounds(fLocation.getX(), fLocation.getY(), 0.0, fWidth, fHeight, 0.0);
  }

  @Override
  public Object clone() {
    TLcdXYBounds clone = (TLcdXYBounds) super.clone();
    clone.fLocation = (TLcdXYPoint) fLocation.clone();
    return clone;
  }
}
