// Stand-in for the missing host type com.luciad.shape.shape3D.TLcdLonLatHeightBounds, written from this project's callers.
// A lon/lat/height box: lower corner, width in longitude, height in latitude, depth in height (plane arithmetic).
package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.TLcdLonLatBounds;

public class TLcdLonLatHeightBounds extends Abstract3DBounds {
  public TLcdLonLatHeightBounds() {
    this(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
  }

  public TLcdLonLatHeightBounds(ILcdPoint aPoint) {
    this(aPoint.getX(), aPoint.getY(), aPoint.getZ(), 0.0, 0.0, 0.0);
  }

  public TLcdLonLatHeightBounds(double aX, double aY, double aZ, double aWidth, double aHeight, double aDepth) {
    super(new TLcdLonLatHeightPoint(aX, aY, aZ), aWidth, aHeight, aDepth);
  }

  public ILcd2DEditableBounds cloneAs2DEditableBounds() {
    return new TLcdLonLatBounds(getLocation().getX(), getLocation().getY(), getWidth(), getHeight());
  }
}
