// Stand-in for the missing host type com.luciad.shape.ILcdShape, written from this project's callers.
// A bounded shape with a 2D containment test.
package com.luciad.shape;

public interface ILcdShape extends ILcdBounded {
  boolean contains2D(double aX, double aY);

  default boolean contains2D(ILcdPoint aPoint) {
    return contains2D(aPoint.getX(), aPoint.getY());
  }
}
