/*
 * Decides whether a 3D point is visible from which side of a plane it lies on, and returns 1 or 0.
 * fromPoints builds the plane from three points and turns its normal toward a reference normal, so
 * the side that normal points to counts as visible.
 */
package com.luciad.internal.tea.viewshed;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.tea.viewshed.ILcdViewshed;

import org.hiranabe.vecmath.Point3d;
import org.hiranabe.vecmath.Vector3d;
import org.hiranabe.vecmath.Vector4d;

class PlaneViewshed implements ILcdViewshed {

  private Vector4d planeEquation;

  public PlaneViewshed(Vector4d aPlaneEquation) {
    planeEquation = aPlaneEquation;
  }

  public Vector4d getPlaneEquation() {
    return planeEquation;
  }

  @Override
  public double getVisibility(ILcdPoint aPoint) {
    double eval = aPoint.getX() * planeEquation.x + aPoint.getY() * planeEquation.y + aPoint.getZ() * planeEquation.z + planeEquation.w;
    // Points exactly on the plane give 0. For the plane (0, 0, 1, -5), z = 6 gives 1 and z = 5
    // gives 0.
    return eval > 0 ? 1 : 0;
  }

  @Override
  public ILcdGeoReference getReference() {
    return null;
  }

  static PlaneViewshed fromPoints(Point3d aPoint1, Point3d aPoint2, Point3d aPoint3, Vector3d aReferenceNormal) {
    Vector3d direction1 = new Vector3d();
    direction1.sub(aPoint2, aPoint1);
    Vector3d direction2 = new Vector3d();
    direction2.sub(aPoint3, aPoint1);

    Vector3d normal = new Vector3d();
    normal.cross(direction1, direction2);

    // Orient the plane normal along the reference normal
    if (aReferenceNormal.dot(normal) < 0) {
      normal.scale(-1);
    }

    // d is chosen so that aPoint2 evaluates to zero. With collinear points the normal is zero, so
    // every point gets 0.
    double planeD = -(normal.x * aPoint2.x + normal.y * aPoint2.y + normal.z * aPoint2.z);

    return new PlaneViewshed(new Vector4d(normal.x, normal.y, normal.z, planeD));
  }
}
