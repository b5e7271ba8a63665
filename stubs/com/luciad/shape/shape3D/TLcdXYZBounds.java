// Stand-in for the missing host type com.luciad.shape.shape3D.TLcdXYZBounds, written from this project's callers.
// A cartesian box: lowest corner, width along X, height along Y, depth along Z.
package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.TLcdXYBounds;

public class TLcdXYZBounds extends Abstract3DBounds {
  public TLcdXYZBounds() {
    this(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
  }

  public TLcdXYZBounds(ILcdPoint aPoint) {
    this(aPoint.getX(), aPoint.getY(), aPoint.getZ(), 0.0, 0.0, 0.0);
  }

  public TLcdXYZBounds(double aX, double aY, double aZ, double aWidth, double aHeight, double aDepth) {
    super(new TLcdXYZPoint(aX, aY, aZ), aWidth, aHeight, aDepth);
  }

  public ILcd2DEditableBounds cloneAs2DEditableBounds() {
    return new TLcdXYBounds(getLocation().getX(), getLocation().getY(), getWidth(), getHeight());
  }
}
