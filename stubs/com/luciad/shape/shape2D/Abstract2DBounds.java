// Part of the stand-ins for the missing host toolkit: shared code of TLcdLonLatBounds and TLcdXYBounds.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdPoint;

/**
 * Stores a box as a location point with width and height; move2D changes that point in place.
 */
abstract class Abstract2DBounds extends ALcd2DEditableBounds {
  private ILcd2DEditablePoint fLocation;
  private double fWidth;
  private double fHeight;

  Abstract2DBounds(ILcd2DEditablePoint aLocation, double aWidth, double aHeight) {
    fLocation = aLocation;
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

  @Override
  public Object clone() {
    Abstract2DBounds clone = (Abstract2DBounds) super.clone();
    clone.fLocation = (ILcd2DEditablePoint) fLocation.clone();
    return clone;
  }
}
