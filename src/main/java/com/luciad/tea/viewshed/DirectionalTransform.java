package com.luciad.tea.viewshed;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape2D.TLcdXYBounds;
import com.luciad.shape.shape2D.TLcdXYPoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;

import org.hiranabe.vecmath.AxisAngle4d;
import org.hiranabe.vecmath.Matrix3d;
import org.hiranabe.vecmath.Point3d;
import org.hiranabe.vecmath.Vector3d;

/**
 * The DirectionalTransform is a ViewshedTransform that projects points
 * orthogonally onto the plane through the origin that is orthogonal to the
 * direction of the eye point, and that rotates points so that this
 * direction becomes the z axis.
 *
 */
class DirectionalTransform implements ViewshedTransform {
  private Matrix3d rotation; // rotation matrix for eye frame
  private Matrix3d inverseRotation;

  private Matrix3d projection;  // orthogonal projection onto the plane orthogonal to the eye direction

  private ILcdPoint eyePoint;

  private Vector3d eyeDirection;
  private double planeDistance = 0.0;
  private Point3d planePoint = new Point3d(0.0, 0.0, 0.0);

  private double maxDistance;

  @Override
  public ILcdPoint getEyePoint() {
    return eyePoint;
  }

  public Vector3d getEyeDirection() {
    return eyeDirection;
  }

  public Point3d getPlanePoint() {
    return planePoint;
  }

  /**
   * Sets the plane point.
   *
   * @param aPointOnPlane a point on the plane.
   */
  public void setPlanePoint(Point3d aPointOnPlane) {
    planePoint = aPointOnPlane;
  }

  public double getPlaneDistance() {
    return planeDistance;
  }

  /**
   * Sets the plane distance.
   *
   * @param aDistanceToOrigin the distance to the origin of the plane.
   */
  public void setPlaneDistance(double aDistanceToOrigin) {
    planeDistance = aDistanceToOrigin;
  }

  /**
   * Sets the eye point for this transformation and updates the transform.
   *
   * @param aEyePoint the eye point as a generic ILcdPoint.
   *
   */
  @Override
  public void setEyePoint(ILcdPoint aEyePoint) {
    eyePoint = aEyePoint;

    // The eye point is read as a direction from the world origin, so an eye point at the origin
    // has no direction.
    eyeDirection = new Vector3d(eyePoint.getX(), eyePoint.getY(), eyePoint.getZ());
    eyeDirection.normalize();

    // Projection and rotation both depend on eyeDirection, so they must be recomputed after it.
    // The inverse must follow the rotation.
    planeDistance = 0.0;
    projection = computeProjection();
    rotation = computeRotation();

    // projection, rotation and inverseRotation stay null until setEyePoint has run, so the
    // transform methods need it called first.
    inverseRotation = new Matrix3d(rotation);
    inverseRotation.invert();
  }

  private Matrix3d computeRotation() {

    Vector3d zN = new Vector3d(0.0, 0.0, 1.0);
    double diffAng = zN.dot(eyeDirection);
    // Both vectors have unit length, so acos of their dot product is the angle between them, in
    // [0, π].
    double aCosDiffAng = Math.acos(diffAng);

    Vector3d diffN = new Vector3d();
    // The axis is eyeDirection × z, so turning by the angle about it maps eyeDirection onto z. For
    // eye (1,0,0), the axis is (0,-1,0) and the angle is 90°, which sends (1,0,0) to (0,0,1).
    diffN.cross(eyeDirection, zN); // eyeDirection -> zN
    if (diffN.lengthSquared() == 0.0) {
      // eyeDirection lies along z, so the cross product vanishes; any axis orthogonal to z
      // gives the identity for angle 0 and maps -z onto z for angle π.
      diffN.set(1.0, 0.0, 0.0);
    }

    AxisAngle4d axisAngle = new AxisAngle4d(diffN, aCosDiffAng);
    Matrix3d rotationMatrix = new Matrix3d();
    rotationMatrix.set(axisAngle);
    return rotationMatrix;
  }

  private Matrix3d computeProjection() {
    // n   -> eyeDirection
    Matrix3d orthogonalProjectionMatrix = new Matrix3d();
    orthogonalProjectionMatrix.setIdentity();

    // P3 = (I - n*n^T) is an orthogonal projection onto plane with normal n
    // d=0
    Matrix3d outerProduct = new Matrix3d();
    double x = eyeDirection.x;
    double y = eyeDirection.y;
    double z = eyeDirection.z;

    // result is a 3x3 matrix
    outerProduct.m00 = x * x;
    outerProduct.m01 = x * y;
    outerProduct.m02 = x * z;

    outerProduct.m10 = x * y;
    outerProduct.m11 = y * y;
    outerProduct.m12 = y * z;

    outerProduct.m20 = x * z;
    outerProduct.m21 = y * z;
    outerProduct.m22 = z * z;

    // Dividing by |n|² keeps I - n·nᵀ/|n|² a projection even for a non-unit n. For n = (0,0,1) the
    // result is diag(1,1,0), which drops z.
    outerProduct.mul(1.0 / (x * x + y * y + z * z));
    orthogonalProjectionMatrix.sub(outerProduct);

    return orthogonalProjectionMatrix;
  }

  @Override
  public void projectToPlane(ILcdPoint aPoint, ILcd3DEditablePoint aPointSFCT) {
    Point3d point3d = new Point3d(aPoint.getX(), aPoint.getY(), aPoint.getZ());
    projection.transform(point3d);

    aPointSFCT.move3D(point3d.x, point3d.y, point3d.z);
  }

  @Override
  public void toEyeFrame(ILcdPoint aPoint, ILcd3DEditablePoint aPointSFCT) {
    Point3d point3d = new Point3d(aPoint.getX(), aPoint.getY(), aPoint.getZ());
    // The rotation alone is applied, with no translation, so the eye frame keeps the world origin.
    rotation.transform(point3d);

    aPointSFCT.move3D(point3d.x, point3d.y, point3d.z);
  }

  public void setMaxDistance(double aMaxDistance) {
    this.maxDistance = aMaxDistance;
  }

  public double getMaxDistance() {
    return maxDistance;
  }

  @Override
  public ILcd3DEditablePoint createEditablePoint3D() {
    return new TLcdXYZPoint();
  }

  @Override
  public ILcd3DEditableBounds createEditableBounds3D(ILcd3DEditablePoint aPoint) {
    return new TLcdXYZBounds(aPoint);
  }

  @Override
  public ILcd2DEditablePoint createEditablePoint2D() {
    return new TLcdXYPoint();
  }

  @Override
  public ILcd2DEditableBounds createEditableBounds2D(ILcd2DEditablePoint aPoint) {
    return new TLcdXYBounds(aPoint);
  }
}
