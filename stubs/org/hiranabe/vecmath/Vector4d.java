// Stand-in for the missing host type org.hiranabe.vecmath.Vector4d, written from this project's callers.
// Hands the math on to javax.vecmath.Vector4d.
package org.hiranabe.vecmath;

public class Vector4d extends javax.vecmath.Vector4d {
  public Vector4d(double aX, double aY, double aZ, double aW) {
    super(aX, aY, aZ, aW);
  }
}
