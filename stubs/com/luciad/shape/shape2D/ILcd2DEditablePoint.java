// Stand-in for the missing host type com.luciad.shape.shape2D.ILcd2DEditablePoint, written from this project's callers.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdPoint;

public interface ILcd2DEditablePoint extends ILcdPoint {
  void move2D(double aX, double aY);

  default void move2D(ILcdPoint aPoint) {
    move2D(aPoint.getX(), aPoint.getY());
  }

  default void translate2D(double aDeltaX, double aDeltaY) {
    move2D(getX() + aDeltaX, getY() + aDeltaY);
  }
}
