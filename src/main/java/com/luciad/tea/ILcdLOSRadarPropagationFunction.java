package com.luciad.tea;

/**
 * Radar propagation function for line-of-sight calculations.
 * @see ILcdLineOfSightCoverage
 */
public interface ILcdLOSRadarPropagationFunction extends ILcdLOSPropagationFunction {

  /**
   * <code>INVISIBLE</code> is the value which is returned in a visibility grid when the
   * line-of-sight on that point is interrupted.
   */
  public static final int INVISIBLE = -32767;


  /**
   * <code>UNKNOWN</code> is the value which is returned in the case when the visibility could not
   * be calculated.
   */
  public static final int UNKNOWN = -32766;

  /**
   * Returns the value which determines the Earth representation mode.
   *
   * @return the earth representation mode.
   */
  public TLcdEarthRepresentationMode getEarthRepresentationMode();

  /**
   * Determines the altitude mode. Subclasses that return custom values for the altitudes,
   * or that have method arguments (such as the altitude offset) that define the altitude
   * interpretation should redefine this method as appropriate.
   *
   * @return  the altitude mode.
   */
  public TLcdCoverageAltitudeMode getAltitudeMode();

  /**
   * Returns the K-factor.
   *
   * @return double the K-factor.
   *
   * @see #getEarthRepresentationMode
   */
  public double getKFactor();

  /**
   * Returns the upper value for the vertical angle.
   *
   * @return double the upper value of the vertical angle.
   */
  public double getMaxVerticalAngle();

  /**
   * Returns the lower value for the vertical angle.
   *
   * @return double the lower value of the vertical angle.
   */
  public double getMinVerticalAngle();

  /**
   * Returns the maximum tilt angle of the radar.
   *
   * @return double the maximum tilt angle of the radar.
   */
  public double getMaxRadarTiltAngle();

  /**
   * Returns the azimuth angle for the maximum tilt angle of the radar.
   *
   * @return double the azimuth of the maximum tilt angle of the radar.
   */
  public double getMaxRadarTiltAzimuth();

  /**
   * Returns the <code>ALcdTerrainElevationProvider</code> instance which is used by this propagation function.
   *
   * @return the <code>ALcdTerrainElevationProvider</code> instance
   */
  public ALcdTerrainElevationProvider getTerrainElevationProvider();
}
