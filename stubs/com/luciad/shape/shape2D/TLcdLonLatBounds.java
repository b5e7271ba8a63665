// Stand-in for the missing host type com.luciad.shape.shape2D.TLcdLonLatBounds, written from this project's callers.
// A lon/lat rectangle in degrees: lower-left corner, width in longitude, height in latitude (plane arithmetic).
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.TLcdLonLatHeightBounds;

public class TLcdLonLatBounds extends Abstract2DBounds {
  public TLcdLonLatBounds(ILcdPoint aPoint) {
    this(aPoint.getX(), aPoint.getY(), 0.0, 0.0);
  }

  public TLcdLonLatBounds(double aX, double aY, double aWidth, double aHeight) {
    super(new TLcdLonLatPoint(aX, aY), aWidth, aHeight);
  }

  public ILcd3DEditableBounds cloneAs3DEditableBounds() {
    return new TLcdLonLatHeightBounds(getLocation().getX(), getLocation().getY(), 0.0, getWidth(), getHeight(), 0.0);
  }
}
