package com.luciad.tea;

/**
 * Flags indicating how the altitude of a coverage should be interpreted.
 */
public final class TLcdCoverageAltitudeMode {

  /**
   * The altitude is relative to the ground level.
   */
  public static final TLcdCoverageAltitudeMode ABOVE_GROUND_LEVEL = new TLcdCoverageAltitudeMode();

  /**
   * The altitude is relative to the object.
   */
  public static final TLcdCoverageAltitudeMode ABOVE_OBJECT = new TLcdCoverageAltitudeMode();

  /**
   * The altitude is relative to the ellipsoid's surface.
   */
  public static final TLcdCoverageAltitudeMode ABOVE_ELLIPSOID = new TLcdCoverageAltitudeMode();

  /**
   * The altitude is relative to the geoid's surface ('above mean sea level').
   */
  public static final TLcdCoverageAltitudeMode ABOVE_GEOID = new TLcdCoverageAltitudeMode();

  /**
   * The altitude is above mean sea level. Shortcut for {@link #ABOVE_GEOID}.
   */
  public static final TLcdCoverageAltitudeMode AMSL = ABOVE_GEOID;

  //Private empty constructor
  private TLcdCoverageAltitudeMode() {
  }

}
