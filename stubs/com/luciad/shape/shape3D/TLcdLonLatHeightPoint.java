// Stand-in for the missing host type com.luciad.shape.shape3D.TLcdLonLatHeightPoint, written from this project's callers.
// A longitude/latitude (degrees) and height point; it is also its own zero-size bounds.
package com.luciad.shape.shape3D;

import com.luciad.shape.shape2D.TLcdLonLatPoint;

public class TLcdLonLatHeightPoint extends TLcdLonLatPoint implements ILcd3DEditablePoint {
  private double fZ;

  public TLcdLonLatHeightPoint() {
  }

  public TLcdLonLatHeightPoint(double aX, double aY, double aZ) {
    super(aX, aY);
    fZ = aZ;
  }

  @Override
  public double getZ() {
    return fZ;
  }

  public void move3D(double aX, double aY, double aZ) {
    move2D(aX, aY);
    fZ = aZ;
  }
}
