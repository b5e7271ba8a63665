// Stand-in for the missing host type org.hiranabe.vecmath.Matrix3d, written from this project's callers.
// Hands the math on to javax.vecmath.Matrix3d.
package org.hiranabe.vecmath;

public class Matrix3d extends javax.vecmath.Matrix3d {
  public Matrix3d() {
  }

  public Matrix3d(javax.vecmath.Matrix3d aMatrix) {
    super(aMatrix);
  }
}
