// Stand-in for the missing host type com.luciad.shape.shape3D.ILcd3DEditableBounds, written from this project's callers.
package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;

public interface ILcd3DEditableBounds extends ILcd2DEditableBounds {
  void move3D(double aX, double aY, double aZ);

  default void move3D(ILcdPoint aPoint) {
    move3D(aPoint.getX(), aPoint.getY(), aPoint.getZ());
  }

  void setDepth(double aDepth);

  void setTo3DUnion(ILcdBounds aBounds);

  void setToIncludePoint3D(ILcdPoint aPoint);
}
