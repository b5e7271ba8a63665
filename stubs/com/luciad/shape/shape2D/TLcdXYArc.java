// Stand-in for the missing host type com.luciad.shape.shape2D.TLcdXYArc, written from this project's callers.
// An elliptical arc in the plane: center, semi-axes A (along the rotated X axis) and B, rotation,
// start angle and arc angle in degrees, counterclockwise from the X axis. getBounds is exact.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdArc;
import com.luciad.shape.ILcdBounds;

public class TLcdXYArc implements ILcdArc {
  private ILcd2DEditablePoint fCenter;
  private double fA;
  private double fB;
  private double fRotAngle;
  private double fStartAngle;
  private double fArcAngle;

  public TLcdXYArc(ILcd2DEditablePoint aCenter, double aA, double aB, double aRotAngle, double aStartAngle, double aArcAngle) {
    fCenter = aCenter;
    fA = aA;
    fB = aB;
    fRotAngle = aRotAngle;
    fStartAngle = aStartAngle;
    fArcAngle = aArcAngle;
  }

  public ILcdBounds getBounds() {
    double rot = Math.toRadians(fRotAngle);
    double cos_r = Math.cos(rot);
    double sin_r = Math.sin(rot);
    // Angles where the X or Y coordinate of the ellipse is extreme, each repeated every 180 degrees.
    double x_extreme = Math.toDegrees(Math.atan2(-fB * sin_r, fA * cos_r));
    double y_extreme = Math.toDegrees(Math.atan2(fB * cos_r, fA * sin_r));
    double start = Math.min(fStartAngle, fStartAngle + fArcAngle);
    double end = Math.max(fStartAngle, fStartAngle + fArcAngle);
    TLcdXYBounds bounds = null;
    double[] candidates = {start, end, x_extreme, x_extreme + 180.0, y_extreme, y_extreme + 180.0};
    for (int i = 0; i < candidates.length; i++) {
      double angle = candidates[i];
      if (i >= 2) {
        // Shift the extreme angle into [start, start + 360) and keep it only if it lies on the arc.
        angle = start + ((angle - start) % 360.0 + 360.0) % 360.0;
        if (angle > end) {
          continue;
        }
      }
      double theta = Math.toRadians(angle);
      double local_x = fA * Math.cos(theta);
      double local_y = fB * Math.sin(theta);
      double x = fCenter.getX() + local_x * cos_r - local_y * sin_r;
      double y = fCenter.getY() + local_x * sin_r + local_y * cos_r;
      if (bounds == null) {
        bounds = new TLcdXYBounds(x, y, 0.0, 0.0);
      } else {
        bounds.setToIncludePoint2D(x, y);
      }
    }
    return bounds;
  }

  public boolean contains2D(double aX, double aY) {
    // An arc is a curve: it encloses no area.
    return false;
  }
}
