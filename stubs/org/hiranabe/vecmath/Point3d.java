// Stand-in for the missing host type org.hiranabe.vecmath.Point3d, written from this project's callers.
// Hands the math on to javax.vecmath.Point3d.
package org.hiranabe.vecmath;

public class Point3d extends javax.vecmath.Point3d {
  public Point3d(double aX, double aY, double aZ) {
    super(aX, aY, aZ);
  }
}
