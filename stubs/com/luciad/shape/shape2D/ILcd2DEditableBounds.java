// Stand-in for the missing host type com.luciad.shape.shape2D.ILcd2DEditableBounds, written from this project's callers.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;

public interface ILcd2DEditableBounds extends ILcdBounds {
  void move2D(double aX, double aY);

  void setWidth(double aWidth);

  void setHeight(double aHeight);

  void setToIncludePoint2D(double aX, double aY);

  default void setToIncludePoint2D(ILcdPoint aPoint) {
    setToIncludePoint2D(aPoint.getX(), aPoint.getY());
  }
}
