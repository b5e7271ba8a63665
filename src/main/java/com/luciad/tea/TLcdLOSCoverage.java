package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * A plain holder of the values that describe a line-of-sight coverage: its center point, the
 * altitude of that point, and the radial grid (radius and angles) around it.
 */
public class TLcdLOSCoverage implements ILcdLOSCoverage {

  /**
   * All values are stored as given, without checks. A zero step or a negative radius is passed on
   * unchanged to whatever samples this coverage.
   */
  private final ILcdPoint fCenterPoint;
  private final ILcdGeoReference fCenterPointReference;
  private final double fCenterPointAltitude;
  private final TLcdCoverageAltitudeMode fCenterPointAltitudeMode;
  private final double fRadiusMax;
  private final double fRadiusStep;
  private final double fAngleStart;
  private final double fAngleArc;
  private final double fAngleStep;

  /**
   * @param aCenterPoint             the center point of the coverage.
   * @param aCenterPointReference    the reference of the center point.
   * @param aCenterPointAltitude     the altitude of the center point.
   * @param aCenterPointAltitudeMode how the altitude of the center point is interpreted.
   * @param aRadiusMax               the radius of the coverage, in meters.
   * @param aRadiusStep              the step along each radial, in meters.
   * @param aAngleStart              the azimuth of the first radial, in degrees.
   * @param aAngleArc                the arc the radials cover, in degrees.
   * @param aAngleStep               the angle between two radials, in degrees.
   */
  public TLcdLOSCoverage( ILcdPoint aCenterPoint, ILcdGeoReference aCenterPointReference, double aCenterPointAltitude,
                          TLcdCoverageAltitudeMode aCenterPointAltitudeMode, double aRadiusMax, double aRadiusStep,
                          double aAngleStart, double aAngleArc, double aAngleStep ) {
    fCenterPoint = aCenterPoint;
    fCenterPointReference = aCenterPointReference;
    fCenterPointAltitude = aCenterPointAltitude;
    fCenterPointAltitudeMode = aCenterPointAltitudeMode;
    fRadiusMax = aRadiusMax;
    fRadiusStep = aRadiusStep;
    fAngleStart = aAngleStart;
    fAngleArc = aAngleArc;
    fAngleStep = aAngleStep;
  }

  public double getAngleArc() {
    return fAngleArc;
  }

  public double getAngleStart() {
    return fAngleStart;
  }

  public double getAngleStep() {
    return fAngleStep;
  }

  public ILcdPoint getCenterPoint() {
    return fCenterPoint;
  }

  public TLcdCoverageAltitudeMode getCenterPointAltitudeMode() {
    return fCenterPointAltitudeMode;
  }

  public double getCenterPointAltitude() {
    return fCenterPointAltitude;
  }

  public ILcdGeoReference getCenterPointReference() {
    return fCenterPointReference;
  }

  public double getRadiusMax() {
    return fRadiusMax;
  }

  public double getRadiusStep() {
    return fRadiusStep;
  }

  /**
   * The copy is shallow: it shares the center point and reference with this coverage, so editing
   * the shared point affects both. The fields are final, so a copy cannot be given other values
   * afterwards.
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
