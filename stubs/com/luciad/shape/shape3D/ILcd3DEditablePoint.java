// Stand-in for the missing host type com.luciad.shape.shape3D.ILcd3DEditablePoint, written from this project's callers.
package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;

public interface ILcd3DEditablePoint extends ILcd2DEditablePoint {
  void move3D(double aX, double aY, double aZ);

  default void move3D(ILcdPoint aPoint) {
    move3D(aPoint.getX(), aPoint.getY(), aPoint.getZ());
  }

  default void translate3D(double aDeltaX, double aDeltaY, double aDeltaZ) {
    move3D(getX() + aDeltaX, getY() + aDeltaY, getZ() + aDeltaZ);
  }
}
