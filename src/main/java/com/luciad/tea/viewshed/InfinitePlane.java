package com.luciad.tea.viewshed;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

import org.hiranabe.vecmath.Point3d;
import org.hiranabe.vecmath.Vector3d;
import org.hiranabe.vecmath.Vector4d;

/**
 * Describes an infinite two dimensional plane in three dimensional space.
 *
 */
class InfinitePlane implements ILcdViewshed {

  private Vector4d planeEquation;

  public InfinitePlane(Vector4d aPlaneEquation) {
    planeEquation = aPlaneEquation;
  }

  public Vector4d getPlaneEquation() {
    return planeEquation;
  }

  @Override
  public double getVisibility(ILcdPoint aPoint) {
    // Returns 1 only when the point is strictly on the positive side of the plane, so points on
    // the plane count as not visible. Only the sign matters because the normal is not normalized.
    return aPoint.getX() * planeEquation.x + aPoint.getY() * planeEquation.y +
           aPoint.getZ() * planeEquation.z + planeEquation.w > 0.0 ? 1.0 : 0.0;
  }

  /**
   * The reference of an InfinitePlane is always <code>null</code>.
   */
  @Override
  public ILcdGeoReference getReference() {
    return null;
  }

  /**
   * Creates an infinite plane object that crosses the given three
   * points. The direction of the normal vector is chosen to have
   * a positive component in direction of the given reference normal.
   *
   * @param aPoint1          first correspondence point
   * @param aPoint2          second correspondence point
   * @param aPoint3          third correspondence point
   * @param aReferenceNormal reference normal vector
   */
  static InfinitePlane fromPoints(Point3d aPoint1,
                                  Point3d aPoint2,
                                  Point3d aPoint3,
                                  Vector3d aReferenceNormal) {
    Vector3d lDistance1 = new Vector3d();
    lDistance1.sub(aPoint2, aPoint1);
    Vector3d lDistance2 = new Vector3d();
    lDistance2.sub(aPoint3, aPoint1);
    Vector3d lPlaneNormal = new Vector3d();
    // The normal is the cross product of the two edge vectors. Collinear points give a zero normal
    // and a zero equation, so getVisibility then always returns 0.
    lPlaneNormal.cross(lDistance1, lDistance2);
    // The normal is flipped so the positive side faces the reference normal. A perpendicular
    // reference (dot product 0) leaves it unflipped.
    if (aReferenceNormal.dot(lPlaneNormal) < 0.0) {
      lPlaneNormal.scale(-1.0);
    }
    // d makes aPoint2 satisfy the equation. Any of the three points would give the same d.
    double d = -(lPlaneNormal.x * aPoint2.x + lPlaneNormal.y * aPoint2.y + lPlaneNormal.z * aPoint2.z);
    return new InfinitePlane(new Vector4d(lPlaneNormal.x, lPlaneNormal.y, lPlaneNormal.z, d));
  }
}
