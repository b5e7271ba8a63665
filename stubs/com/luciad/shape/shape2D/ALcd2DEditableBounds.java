// Stand-in for the missing host type com.luciad.shape.shape2D.ALcd2DEditableBounds, written from this project's callers.
// Base of editable bounds: rectangle interaction and union in the X/Y plane, written on top of
// getLocation/getWidth/getHeight and move2D/setWidth/setHeight of the subclass.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;

public abstract class ALcd2DEditableBounds implements ILcd2DEditableBounds, Cloneable {

  public ILcdBounds getBounds() {
    return this;
  }

  @Override
  public boolean interacts2D(ILcdBounds aBounds) {
    ILcdPoint location = aBounds.getLocation();
    return interacts2D(location.getX(), location.getY(), aBounds.getWidth(), aBounds.getHeight());
  }

  public boolean interacts2D(double aX, double aY, double aWidth, double aHeight) {
    ILcdPoint location = getLocation();
    return aX <= location.getX() + getWidth() && aX + aWidth >= location.getX() &&
           aY <= location.getY() + getHeight() && aY + aHeight >= location.getY();
  }

  public void setTo2DUnion(double aX, double aY, double aWidth, double aHeight) {
    ILcdPoint location = getLocation();
    double min_x = Math.min(location.getX(), aX);
    double min_y = Math.min(location.getY(), aY);
    double max_x = Math.max(location.getX() + getWidth(), aX + aWidth);
    double max_y = Math.max(location.getY() + getHeight(), aY + aHeight);
    move2D(min_x, min_y);
    setWidth(max_x - min_x);
    setHeight(max_y - min_y);
  }

  public void setToIncludePoint2D(double aX, double aY) {
    setTo2DUnion(aX, aY, 0.0, 0.0);
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
