/*
 * Stores a 2D point as angle and radius, normalizing the angle through
 * TLcdLonLatCoord.normalizeLon on every move, so containment tests and bounds all see one
 * canonical angle; z is always 0.
 */
package com.luciad.tea.viewshed;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.util.TLcdLonLatCoord;

/**
 * An editable point in polar coordinates: x is the angle theta in degrees, kept in [-180, 180),
 * and y is the radius.
 */
class PolarPoint implements ILcd2DEditablePoint, Cloneable {

  private double fTheta;
  private double fRadius;

  public PolarPoint(double aTheta, double aRadius) {
    move2D(aTheta, aRadius);
  }

  public double getTheta() {
    return fTheta;
  }

  public double getRadius() {
    return fRadius;
  }

  @Override
  public double getX() {
    return fTheta;
  }

  @Override
  public double getY() {
    return fRadius;
  }

  @Override
  public double getZ() {
    return 0.0;
  }

  @Override
  public void move2D(double aTheta, double aRadius) {
    fTheta = TLcdLonLatCoord.normalizeLon(aTheta);
    fRadius = aRadius;
  }

  @Override
  public boolean contains2D(double aTheta, double aRadius) {
    // The argument is normalized the same way, so 190 matches a stored -170; the comparison is
    // exact, with no tolerance.
    return TLcdLonLatCoord.normalizeLon(aTheta) == fTheta && aRadius == fRadius;
  }

  public boolean contains2D(double aTheta, double aRadius, double aDeltaTheta, double aDeltaRadius) {
    // Only a zero-size rectangle can lie inside a point.
    return aDeltaTheta == 0.0 && aDeltaRadius == 0.0 && contains2D(aTheta, aRadius);
  }

  @Override
  public ILcdBounds getBounds() {
    // A new PolarBounds2D on each call, built around this point.
    return new PolarBounds2D(this);
  }

  @Override
  public ILcd2DEditablePoint cloneAs2DEditablePoint() {
    return (ILcd2DEditablePoint) clone();
  }

  @Override
  public ILcd3DEditablePoint cloneAs3DEditablePoint() {
    // Returns a Cartesian TLcdXYZPoint, so later moves of the copy do not normalize theta.
    return new TLcdXYZPoint(fTheta, fRadius, 0.0);
  }

  @Override
  public Object clone() {
    // Cannot fail because the class is Cloneable; the checked exception is turned into an
    // IllegalStateException.
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
