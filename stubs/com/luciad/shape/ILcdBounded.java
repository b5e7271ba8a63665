// Stand-in for the missing host type com.luciad.shape.ILcdBounded, written from this project's callers.
package com.luciad.shape;

public interface ILcdBounded {
  ILcdBounds getBounds();
}
