// Stand-in for the missing host type com.luciad.shape.shape2D.TLcdXYPoint, written from this project's callers.
// A cartesian 2D point; it is also its own zero-size bounds.
package com.luciad.shape.shape2D;

import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;

public class TLcdXYPoint extends Abstract2DPoint {
  public TLcdXYPoint() {
  }

  public TLcdXYPoint(double aX, double aY) {
    super(aX, aY);
  }

  public ILcd2DEditablePoint cloneAs2DEditablePoint() {
    return new TLcdXYPoint(getX(), getY());
  }

  public ILcd3DEditablePoint cloneAs3DEditablePoint() {
    return new TLcdXYZPoint(getX(), getY(), getZ());
  }

  public ILcd2DEditableBounds cloneAs2DEditableBounds() {
    return new TLcdXYBounds(this);
  }

  public ILcd3DEditableBounds cloneAs3DEditableBounds() {
    return new TLcdXYZBounds(this);
  }
}
