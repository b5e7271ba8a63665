// Stand-in for the missing host type com.luciad.shape.shape2D.TLcdLonLatPoint, written from this project's callers.
// A longitude/latitude point in degrees; it is also its own zero-size bounds (lon/lat plane).
package com.luciad.shape.shape2D;

import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightBounds;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;

public class TLcdLonLatPoint extends Abstract2DPoint {
  public TLcdLonLatPoint() {
  }

  public TLcdLonLatPoint(double aX, double aY) {
    super(aX, aY);
  }

  public ILcd2DEditablePoint cloneAs2DEditablePoint() {
    return new TLcdLonLatPoint(getX(), getY());
  }

  public ILcd3DEditablePoint cloneAs3DEditablePoint() {
    return new TLcdLonLatHeightPoint(getX(), getY(), getZ());
  }

  public ILcd2DEditableBounds cloneAs2DEditableBounds() {
    return new TLcdLonLatBounds(this);
  }

  public ILcd3DEditableBounds cloneAs3DEditableBounds() {
    return new TLcdLonLatHeightBounds(this);
  }
}
