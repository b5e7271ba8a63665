/*
 * Couples polar 2D bounds with a z interval kept in fZ and fDepth: every x/y operation is
 * forwarded to the wrapped PolarBounds2D, while includeZ maintains the z part here. Unions and
 * point inclusion grow both parts in one call. move2D, setWidth and setHeight touch only the 2D
 * part, and move3D sets z without changing the depth. A new instance starts at z 0 with depth 0,
 * so z must be set with move3D before it is grown.
 */
package com.luciad.tea.viewshed;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ALcd2DEditableBounds;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;

/**
 * Polar bounds with a depth: x (theta, in degrees) and y (radius) behave as a {@link PolarBounds2D},
 * including the wrap at 180 degrees, and z is a plain interval.
 */
class PolarBounds3D extends ALcd2DEditableBounds implements ILcd3DEditableBounds {

  private PolarBounds2D fBounds2D;
  private double fZ;
  private double fDepth;

  public PolarBounds3D(PolarBounds2D aBounds2D) {
    // Works on aBounds2D.clone(), so later edits here go to that result and not to the argument.
    fBounds2D = (PolarBounds2D) aBounds2D.clone();
  }

  @Override
  public ILcdPoint getLocation() {
    // A new point on each call; moving it does not move the bounds.
    return new TLcdXYZPoint(fBounds2D.getLocation().getX(), fBounds2D.getLocation().getY(), fZ);
  }

  @Override
  public double getWidth() {
    return fBounds2D.getWidth();
  }

  @Override
  public double getHeight() {
    return fBounds2D.getHeight();
  }

  @Override
  public double getDepth() {
    return fDepth;
  }

  @Override
  public void setWidth(double aWidth) {
    fBounds2D.setWidth(aWidth);
  }

  @Override
  public void setHeight(double aHeight) {
    fBounds2D.setHeight(aHeight);
  }

  @Override
  public void setDepth(double aDepth) {
    fDepth = aDepth;
  }

  @Override
  public void move2D(double aX, double aY) {
    fBounds2D.move2D(aX, aY);
  }

  @Override
  public void move3D(double aX, double aY, double aZ) {
    fBounds2D.move2D(aX, aY);
    fZ = aZ;
  }

  @Override
  public boolean contains2D(double aX, double aY) {
    return fBounds2D.contains2D(aX, aY);
  }

  @Override
  public boolean interacts2D(double aX, double aY, double aWidth, double aHeight) {
    return fBounds2D.interacts2D(aX, aY, aWidth, aHeight);
  }

  @Override
  public void setTo2DUnion(double aX, double aY, double aWidth, double aHeight) {
    fBounds2D.setTo2DUnion(aX, aY, aWidth, aHeight);
  }

  @Override
  public void setTo3DUnion(ILcdBounds aBounds) {
    ILcdPoint location = aBounds.getLocation();
    fBounds2D.setTo2DUnion(location.getX(), location.getY(), aBounds.getWidth(), aBounds.getHeight());
    // The z range added is the argument's location z up to location z plus its depth.
    includeZ(location.getZ(), location.getZ() + aBounds.getDepth());
  }

  @Override
  public void setToIncludePoint3D(ILcdPoint aPoint) {
    // A zero-size union adds just the point's theta and radius.
    fBounds2D.setTo2DUnion(aPoint.getX(), aPoint.getY(), 0.0, 0.0);
    includeZ(aPoint.getZ(), aPoint.getZ());
  }

  private void includeZ(double aMinZ, double aMaxZ) {
    // max is taken before fZ changes because fZ + fDepth must use the old minimum: with z 5 and
    // depth 2 (5 to 7), including 3 to 4 gives max 7, fZ 3 and depth 4.
    double max = Math.max(fZ + fDepth, aMaxZ);
    fZ = Math.min(fZ, aMinZ);
    fDepth = max - fZ;
  }

  @Override
  public ILcd2DEditableBounds cloneAs2DEditableBounds() {
    // Drops the z interval.
    return (ILcd2DEditableBounds) fBounds2D.clone();
  }

  @Override
  public ILcd3DEditableBounds cloneAs3DEditableBounds() {
    return (ILcd3DEditableBounds) clone();
  }

  @Override
  public Object clone() {
    PolarBounds3D bounds = (PolarBounds3D) super.clone();
    // Gives the copy its own clone of the 2D bounds in place of the reference super.clone left in
    // the field, so later edits to one don't reach the other's 2D part.
    bounds.fBounds2D = (PolarBounds2D) fBounds2D.clone();
    return bounds;
  }
}
