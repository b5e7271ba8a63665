// Stand-in for the missing host type org.hiranabe.vecmath.AxisAngle4d, written from this project's callers.
// Hands the math on to javax.vecmath.AxisAngle4d.
package org.hiranabe.vecmath;

public class AxisAngle4d extends javax.vecmath.AxisAngle4d {
  public AxisAngle4d(javax.vecmath.Vector3d aAxis, double aAngle) {
    super(aAxis, aAngle);
  }
}
