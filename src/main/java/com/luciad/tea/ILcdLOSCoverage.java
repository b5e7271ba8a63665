package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * Interface to get the parameters of the coverage areas.
 *
 * @see ILcdLOSCoverageMatrix
 * @see ILcdLOSRadarPropagationFunction
 */
public interface ILcdLOSCoverage extends Cloneable {

  /**
   * Returns the angular arc of the coverage area, measured from the start angle.
   *
   * @return double the angular arc of the coverage area.
   */
  public double getAngleArc();

  /**
   * Returns the angular start of the coverage area.
   *
   * @return double the angular start of the coverage area.
   */
  public double getAngleStart();

  /**
   * Returns the angular step size.
   *
   * @return double the angular step size.
   */
  public double getAngleStep();

  /**
   * Returns the center of the coverage area as a Point object.
   *
   * @return the center of the coverage area as a Point object.
   */
  public ILcdPoint getCenterPoint();

  /**
   * Returns the <code>{@link TLcdCoverageAltitudeMode CoverageAltitudeMode}</code> of the center point. This
   * determines how the altitude of the center point is interpreted.
   *
   * @return the <code>{@link TLcdCoverageAltitudeMode CoverageAltitudeMode}</code> of the center point.
   */
  public TLcdCoverageAltitudeMode getCenterPointAltitudeMode();

  /**
   * Returns the altitude value of the center point.
   *
   * @return double the altitude value of the center point.
   */
  public double getCenterPointAltitude();

  /**
   * Returns the geo reference for the LOS coverage.
   *
   * @return the <code>ILcdGeoReference</code> instance of the LOS coverage.
   */
  public ILcdGeoReference getCenterPointReference();

  /**
   * Returns the maximum radius of the coverage area.
   *
   * @return the maximum radius of the coverage area.
   */
  public double getRadiusMax();

  /**
   * Returns the radial step size.
   *
   * @return the radial step size.
   */
  public double getRadiusStep();

  /**
   * Returns a clone of the line-of-sight coverage data.
   *
   * @return a clone of the line-of-sight coverage data.
   */
  public Object clone() throws CloneNotSupportedException;
}
