// Stand-in for the missing host type com.luciad.shape.shape2D.TLcdLonLatBounds, written from this project's callers.
// A lon/lat rectangle in degrees: lower-left corner, width in longitude, height in latitude (plane arithmetic).
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.TLcdLonLatHeightBounds;

public class TLcdLonLatBounds extends ALcd2DEditableBounds {
  private TLcdLonLatPoint fLocation;
  private double fWidth;
  private double fHeight;

  public TLcdLonLatBounds() {
    this(0.0, 0.0, 0.0, 0.0);
  }

  public TLcdLonLatBounds(ILcdPoint aPoint) {
    this(aPoint.getX(), aPoint.getY(), 0.0, 0.0);
  }

  public TLcdLonLatBounds(double aX, double aY, double aWidth, double aHeight) {
    fLocation = new TLcdLonLatPoint(aX, aY);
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
    return new TLcdLonLatHeightBounds(fLocation.getX(), fLocation.getY(), 0.0, fWidth, fHeight, 0.0);
  }

  @Override
  public Object clone() {
    TLcdLonLatBounds clone = (TLcdLonLatBounds) super.clone();
    clone.fLocation = (TLcdLonLatPoint) fLocation.clone();
    return clone;
  }
}
