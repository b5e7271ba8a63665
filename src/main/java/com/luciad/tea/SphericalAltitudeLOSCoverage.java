package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * Class that holds information regarding a fixed earth radius and height above ellipsoid
 * for a defined ILcdLOSRadarPropagationFunction and LOS coverage
 * with different radius to build the LOS coverage. The same profile is used for every azimuth.
 */
class SphericalAltitudeLOSCoverage extends AbstractRadarCoverage{

  /**
   * Passed to the single profile and to the coverage matrix.
   */
  private final TLcdLOSOptions fLOSOptions;

  /**
   * Holds the support variable that is used to perform the coverage calculations.
   */
  private AzimuthEntry fProfile;

  /**
   * Constructor.
   * @param aLOSRadarPropagationFunction The external body bounding shape obstructing a radar beam.
   * Subclass of ILcdLOS.
   * @param aAltitudeMode Depending on the circumstances, the radar will either be defined at
   * a height relative to the ellipsoid, or relative to the terrain.
   * @param aLOSOption The option that tells whether to construct a fine grained or coarse grained line of sight
   * data structure.
   */
  public SphericalAltitudeLOSCoverage( ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction,
                                       TLcdCoverageAltitudeMode aAltitudeMode,
                                       TLcdLOSOptions aLOSOption ) {
    // Only the propagation function and altitude mode go to the base class; the height and
    // k-factor come per call.
    super( aLOSRadarPropagationFunction, aAltitudeMode );
    fLOSOptions = aLOSOption;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ILcdLOSCoverageMatrix createLOSCoverageMatrix( ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference ) {
    // The spherical coverages use LosSphericalCoverage rather than the radius-cached matrix.
    return new LosSphericalCoverage( aLOSCoverage, aMatrixReference, -32767.0, fLOSOptions );
  }

  /**
   * <p>Computes and saves min radius and max radius.</p>
   * @param aLOSCoverage The coverage configuration.
   * @param aModelPoint The position of the radar in model coordinates.
   * @param aModelPointReference The model reference of the radar position.
   * @param aHeightAboveEllipsoid Height in meters above the ellipsoid or the terrain.
   * @param aKFactor The k-factor used by this calculation. Set to 1.0 for LOS calculations.
   */
  @Override
  void computeRadialCoverage( ILcdLOSCoverage aLOSCoverage,
                              ILcdPoint aModelPoint,
                              ILcdGeoReference aModelPointReference,
                              double aHeightAboveEllipsoid,
                              double aKFactor ) {
    // Start, arc, step and the radar position are ignored, because with a constant earth radius
    // nothing depends on the azimuth.
    double maxRadius = aLOSCoverage.getRadiusMax();
    double radiusStep = aLOSCoverage.getRadiusStep();

    // One profile replaces any earlier one; this is the only place fProfile is assigned.
    fProfile = createFixedProfile( aKFactor, aHeightAboveEllipsoid, maxRadius, radiusStep, fLOSOptions );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  AzimuthEntry getAzimuthEntry( double aAzimuth ) {
    // Every azimuth gets the same profile, and null is returned until computeRadialCoverage has
    // run.
    return this.fProfile;
  }

  /**
   * Creates a AzimuthEntry using a spherical representation with a fixed geocentric radius of the earth in meters.
   *
   * @param aKFactor The k-factor that will be used to compute radar propagation.
   * @param aHeightAboveEllipsoid Height above the ellipsoid.
   * @param aRadiusMax Maximum value of the radius used to create the AzimuthEntry.
   * @param aRadiusStep Step between the radii used to create the AzimuthEntry.
   * @param aLOSResolution The {@link com.luciad.tea.TLcdLOSOptions}
   *
   * @return Returns a newly created Azimuth Entry configured with a spherical representation.
   */

  private AzimuthEntry createFixedProfile( double aKFactor,
                                           double aHeightAboveEllipsoid,
                                           double aRadiusMax,
                                           double aRadiusStep,
                                           TLcdLOSOptions aLOSResolution ) {
    //fixed geocentric radius of the earth in meters
    double radius = EarthMath.EARTH_RADIUS;
    // The radius is the same fixed value used by SphericalFixedHeightLOSCoverage.
    return this.createAzimuthEntry(
      radius,
      aKFactor,
      aHeightAboveEllipsoid,
      aRadiusMax,
      aRadiusStep,
      aLOSResolution);
  }

}
