package com.luciad.tea.viewshed;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;

/**
 * The ViewshedTransform of a positional observer. projectToPlane moves a world point to the
 * observer's local frame: the eye at the origin and z along the eye's direction from the world
 * origin (the local vertical for a geocentric eye), turned as a DirectionalTransform turns its eye
 * direction. toEyeFrame turns a local point into its direction as seen from the eye: x the azimuth
 * atan2(y, x) in degrees (-180 to 180), y the elevation above the local xy plane in degrees (-90 to
 * 90) and z the distance. Points and bounds in that space are polar, wrapping at 180 degrees.
 */
class PositionalTransform implements ViewshedTransform {

  private final DirectionalTransform fRotation = new DirectionalTransform();
  private ILcdPoint fEyePoint;

  @Override
  public ILcdPoint getEyePoint() {
    return fEyePoint;
  }

  @Override
  public void setEyePoint(ILcdPoint aEyePoint) {
    // Both the translation and the rotation use this eye point. projectToPlane fails with a
    // NullPointerException until it is set.
    fEyePoint = aEyePoint;
    fRotation.setEyePoint(aEyePoint);
  }

  @Override
  public void projectToPlane(ILcdPoint aPoint, ILcd3DEditablePoint aPointSFCT) {
    // Translate first, so the rotation turns the point about the eye rather than about the world
    // origin.
    aPointSFCT.move3D(aPoint.getX() - fEyePoint.getX(), aPoint.getY() - fEyePoint.getY(), aPoint.getZ() - fEyePoint.getZ());
    fRotation.toEyeFrame(aPointSFCT, aPointSFCT);
  }

  @Override
  public void toEyeFrame(ILcdPoint aPoint, ILcd3DEditablePoint aPointSFCT) {
    double x = aPoint.getX();
    double y = aPoint.getY();
    double z = aPoint.getZ();
    double horizontal = Math.sqrt(x * x + y * y);
    // For example, (0, 1, 1) gives azimuth 90, elevation 45 and distance about 1.414. The eye
    // itself, (0, 0, 0), gives 0, 0, 0.
    aPointSFCT.move3D(Math.toDegrees(Math.atan2(y, x)), Math.toDegrees(Math.atan2(z, horizontal)), Math.sqrt(horizontal * horizontal + z * z));
  }

  @Override
  public ILcd3DEditablePoint createEditablePoint3D() {
    return new TLcdXYZPoint();
  }

  @Override
  public ILcd3DEditableBounds createEditableBounds3D(ILcd3DEditablePoint aOriginPoint) {
    PolarBounds3D bounds = new PolarBounds3D(new PolarBounds2D(aOriginPoint));
    // New bounds start with z 0 and depth 0. Moving them places the z interval at the origin point
    // instead of stretching it down to 0.
    bounds.move3D(aOriginPoint.getX(), aOriginPoint.getY(), aOriginPoint.getZ());
    return bounds;
  }

  @Override
  public ILcd2DEditablePoint createEditablePoint2D() {
    return new PolarPoint(0.0, 0.0);
  }

  @Override
  public ILcd2DEditableBounds createEditableBounds2D(ILcd2DEditablePoint aOriginPoint) {
    return new PolarBounds2D(aOriginPoint);
  }
}
