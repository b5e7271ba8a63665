package com.luciad.internal.tea;

/**
 * Brings angles in degrees into their normal ranges.
 */
public final class AngleUtil {

  private AngleUtil() {
  }

  /**
   * @return the angle brought into [0, 360).
   */
  public static double normalizeAngle( double aAngle ) {
    double angle = aAngle % 360;
    return angle < 0 ? angle + 360 : angle;
  }

  /**
   * @return the arc made positive and capped at one full turn, so that 360 stays 360.
   */
  public static double normalizeArc( double aArc ) {
    return Math.min( Math.abs( aArc ), 360 );
  }
}
