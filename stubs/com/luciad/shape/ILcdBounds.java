// Stand-in for the missing host type com.luciad.shape.ILcdBounds, written from this project's callers.
// An axis-aligned box given by its location (lowest corner) and its width, height and depth;
// containment and interaction are tested in the X/Y plane.
package com.luciad.shape;

import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;

public interface ILcdBounds extends ILcdShape {
  ILcdPoint getLocation();

  double getWidth();

  double getHeight();

  default double getDepth() {
    return 0.0;
  }

  @Override
  default boolean contains2D(double aX, double aY) {
    ILcdPoint location = getLocation();
    return aX >= location.getX() && aX <= location.getX() + getWidth() &&
           aY >= location.getY() && aY <= location.getY() + getHeight();
  }

  default boolean interacts2D(ILcdBounds aBounds) {
    ILcdPoint location = getLocation();
    ILcdPoint other = aBounds.getLocation();
    return other.getX() <= location.getX() + getWidth() && other.getX() + aBounds.getWidth() >= location.getX() &&
           other.getY() <= location.getY() + getHeight() && other.getY() + aBounds.getHeight() >= location.getY();
  }

  ILcd2DEditableBounds cloneAs2DEditableBounds();

  ILcd3DEditableBounds cloneAs3DEditableBounds();
}
