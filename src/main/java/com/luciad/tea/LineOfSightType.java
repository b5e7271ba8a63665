package com.luciad.tea;

/**
 * Defines the different types of line of sight coverage models.
 */
class LineOfSightType {
  /**
   * Only used for display through toString.
   */
  private final String fName;

  /**
   * A private constructor limits the instances to the two constants below, so comparing them by
   * identity is enough.
   */
  private LineOfSightType(String aName) {
    fName = aName;
  }

  public static final LineOfSightType DIRECT_LINE_OF_SIGHT = new LineOfSightType("Direct line-of-sight");

  public static final LineOfSightType RADAR_LINE_OF_SIGHT = new LineOfSightType("Radar line-of-sight");

  public String toString() {
    return fName;
  }
}
