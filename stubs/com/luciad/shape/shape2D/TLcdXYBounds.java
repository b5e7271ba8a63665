// Stand-in for the missing host type com.luciad.shape.shape2D.TLcdXYBounds, written from this project's callers.
// A cartesian rectangle: lowest corner, width along X and height along Y.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.TLcdXYZBounds;

public class TLcdXYBounds extends Abstract2DBounds {
  public TLcdXYBounds() {
    this(0.0, 0.0, 0.0, 0.0);
  }

  public TLcdXYBounds(ILcdPoint aPoint) {
    this(aPoint.getX(), aPoint.getY(), 0.0, 0.0);
  }

  public TLcdXYBounds(double aX, double aY, double aWidth, double aHeight) {
    super(new TLcdXYPoint(aX, aY), aWidth, aHeight);
  }

  public ILcd3DEditableBounds cloneAs3DEditableBounds() {
    return new TLcdXYZBounds(getLocation().getX(), getLocation().getY(), 0.0, getWidth(), getHeight(), 0.0);
  }
}
