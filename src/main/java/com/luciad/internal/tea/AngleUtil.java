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
    // Adding 0.0 turns the -0.0 that a negative multiple of 360 leaves into 0.0.
    double angle = aAngle % 360 + 0.0;
    // Java's % keeps the sign of the dividend, so -10 % 360 is -10, which becomes 350.
    return angle < 0 ? angle + 360 : angle;
  }

  /**
   * @return the arc made positive and capped at one full turn, so that 360 stays 360.
   */
  public static double normalizeArc( double aArc ) {
    return Math.min( Math.abs( aArc ), 360 );
  }
}
