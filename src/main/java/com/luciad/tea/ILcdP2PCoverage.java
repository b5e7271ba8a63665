package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * Generic interface to get the parameters of the P2P coverage areas.
 */
public interface ILcdP2PCoverage extends Cloneable {

  /**
   * Returns the start point as a Point object.
   *
   * @return the start point as a Point object.
   */
  public ILcdPoint getStartPoint();

  /**
   * Returns the <code>TLcdCoverageAltitudeMode</code> of the start point.
   *
   * @return the <code>TLcdCoverageAltitudeMode</code> of the start point.
   */
  public TLcdCoverageAltitudeMode getStartPointAltitudeMode();

  /**
   * Returns the altitude value of the start point.
   *
   * @return double the altitude value of the start point.
   */
  public double getStartPointAltitude();

  /**
   * Returns the geo reference for the P2P coverage.
   *
   * @return the <code>ILcdGeoReference</code> instance of the start point.
   */
  public ILcdGeoReference getStartPointReference();

  /**
   * Returns the end point as a Point object.
   *
   * @return the end point as a Point object.
   */
  public ILcdPoint getEndPoint();

  /**
   * Returns the <code>TLcdCoverageAltitudeMode</code> of the end point.
   *
   * @return the <code>TLcdCoverageAltitudeMode</code> of the end point.
   */
  public TLcdCoverageAltitudeMode getEndPointAltitudeMode();

  /**
   * Returns the altitude value of the end point.
   *
   * @return double the altitude value of the end point.
   */
  public double getEndPointAltitude();

  /**
   * Returns the geo reference for the P2P coverage.
   *
   * @return the <code>ILcdGeoReference</code> instance of the end point.
   */
  public ILcdGeoReference getEndPointReference();

  /**
   * Returns the step size.
   *
   * @return double the step size.
   */
  public double getStepSize();

  /**
   * Returns a clone of the P2P coverage data.
   *
   * @return a clone of the P2P coverage data.
   */
  public Object clone() throws CloneNotSupportedException;
}
