// Stand-in for the missing host type org.hiranabe.vecmath.Vector3d, written from this project's callers.
// Hands the math on to javax.vecmath.Vector3d.
package org.hiranabe.vecmath;

public class Vector3d extends javax.vecmath.Vector3d {
  public Vector3d() {
  }

  public Vector3d(double aX, double aY, double aZ) {
    super(aX, aY, aZ);
  }

  public Vector3d(javax.vecmath.Vector3d aVector) {
    super(aVector);
  }
}
