// Stand-in for the missing host type com.luciad.shape.shape2D.TLcdXYArc, written from this project's callers.
// An elliptical arc in the plane: center, semi-axes A (along the rotated X axis) and B, rotation,
// start angle and arc angle in degrees, counterclockwise from the X axis. getBounds is exact.
package com.luciad.shape.shape2D;

import com.luciad.shape.ILcdBounds;

public class TLcdXYArc extends AbstractArc {
  public TLcdXYArc(ILcd2DEditablePoint aCenter, double aA, double aB, double aRotAngle, double aStartAngle, double aArcAngle) {
    super(aCenter, aA, aB, aRotAngle, aStartAngle, aArcAngle);
  }

  public ILcdBounds getBounds() {
    double rot = Math.toRadians(fRotAngle);
    double cos_r = Math.cos(rot);
    double sin_r = Math.sin(rot);
    double[] extremes = extremeAngles(cos_r, sin_r);
    double start = Math.min(fStartAngle, fStartAngle + fArcAngle);
    double end = Math.max(fStartAngle, fStartAngle + fArcAngle);
    TLcdXYBounds bounds = null;
    double[] candidates = {start, end, extremes[0], extremes[1], extremes[2], extremes[3]};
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
}
