package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

import java.util.Hashtable;
import java.util.Map;

/**
 * Class that holds information regarding a fixed earth radius and max altitude grain for a defined ILcdLOSRadarPropagationFunction
 * and a fixed height LOS coverage with different radii to build the LOS coverage.<p/>
 *
 * Calculations will be performed using using a spherical representation of the earth.
 */
class SphericalFixedHeightLOSCoverage extends RadarCoverageBase {

  /**
   * Kept only so createLOSCoverageMatrix can pass it to the matrix; it plays no part in
   * computeCoverage.
   */
  private final TLcdLOSOptions fLOSOptions;

  /**
   * Holds the support variable that is used to generate the coverage calculations.
   */
  private Map fEntries;

  /**
   * Error factor on double comparison.
   */
  private static final double EPSILON = 1e-10;

  /**
   * Constructor.
   *
   * @param aLOSRadarPropagationFunction The external body bounding shape obstructing a radar beam.
   *                                     Subclass of ILcdLOS.
   * @param aFixedHeight                 The fixed height of the radar.
   * @param aFixedHeightMode             Depending on the circumstances, the radar will either be defined at
   *                                     a height relative to the ellipsoid, or relative to the terrain.
   * @param aLOSOption                   The option that tells whether to construct a fine grained or coarse grained line of sight
   *                                     data structure.
   */
  public SphericalFixedHeightLOSCoverage( ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction,
                                          double aFixedHeight,
                                          TLcdCoverageAltitudeMode aFixedHeightMode,
                                          TLcdLOSOptions aLOSOption
  ) {
    // The fixed height and its mode are held by the base class; this class only adds the
    // per-azimuth bounds.
    super( aLOSRadarPropagationFunction, aFixedHeight, aFixedHeightMode );
    fLOSOptions = aLOSOption;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ILcdLOSCoverageMatrix createLOSCoverageMatrix( ILcdLOSCoverage aLOSCoverage,
                                                        ILcdGeoReference aMatrixReference ) {
    // Spherical coverages use LosSphericalCoverage, whereas the ellipsoid ones use
    // LosRadiusCachedCoverage.
    return new LosSphericalCoverage( aLOSCoverage,
                                     aMatrixReference,
                                     -32767.0,
                                     fLOSOptions
    );
  }

  /**
   * <p>Computes and saves min radius and max radius.</p>
   *
   * @param aLOSCoverage          The coverage configuration.
   * @param aModelPoint           The position of the radar in model coordinates.
   * @param aModelPointReference  The model reference of the radar position.
   * @param aHeightAboveEllipsoid Relative height above the ellipsoid or above the terrain.
   * @param aKFactor              The k-factor used by this calculation. Set to 1.0 for LOS calculations.
   */
  @Override
  void computeCoverage( ILcdLOSCoverage aLOSCoverage,
                        ILcdPoint aModelPoint,
                        ILcdGeoReference aModelPointReference,
                        double aHeightAboveEllipsoid,
                        double aKFactor ) {

    // Model point and reference go unused here, because the earth radius is constant and no
    // latitude is needed.
    double start = aLOSCoverage.getAngleStart();
    double arc = aLOSCoverage.getAngleArc();
    double azimuthIncrement = aLOSCoverage.getAngleStep();
    double maxRadius = aLOSCoverage.getRadiusMax();
    double radiusStep = aLOSCoverage.getRadiusStep();

    // default values are "arc" = 0 and "azimuthIncrement" = 0
    // check if we deal with a single azimuth = special case ( faster )
    // coverage or a real coverage with multiple azimuths
    if ( arc == 0 || azimuthIncrement == 0 ) {
      // A zero arc or zero step would make the loop below either run once or never end, so one
      // profile is built for the start azimuth.
      HeightBounds entry = createSphericalProfile( start,
                                                   aKFactor,
                                                   aHeightAboveEllipsoid,
                                                   maxRadius,
                                                   radiusStep
      );

      // A single entry is stored under the start azimuth; every other azimuth looks up to null.
      fEntries = new Hashtable( 2 );
      fEntries.put( new Double( start ), entry );
    } else {
      double azimuth = start;
      // The capacity is a sizing hint only. Example: start 0, arc 90, step 5 gives 2 * (18 + 1) =
      // 38.
      fEntries = new Hashtable( Math.abs( 2 * ( (int) Math.ceil( ( start + arc ) / azimuthIncrement ) + 1 ) ) );
      // EPSILON admits the final azimuth when the summed steps fall just short of start + arc.
      while ( azimuth <= start + arc + EPSILON ) {
        HeightBounds entry = createSphericalProfile( azimuth,
                                                     aKFactor,
                                                     aHeightAboveEllipsoid,
                                                     maxRadius,
                                                     radiusStep
        );
        // With a constant radius the bounds could differ by azimuth only through
        // createAzimuthBounds, yet one entry is still stored for each azimuth so lookups by
        // azimuth work.
        fEntries.put( new Double( azimuth ), entry );
        azimuth += azimuthIncrement;
      }
    }
  }

  /**
   * Callers must pass the exact accumulated azimuth double; any other value returns null.
   */
  @Override
  HeightBounds getHeightBounds( double aAzimuth ) {
    return (HeightBounds) this.fEntries.get( new Double( aAzimuth ) );
  }

  /**
   * Creates spherical HeightBounds using a predefined fixed geocentric radius of the earth in meters.
   *
   * @param aAzimuth              The current azimuth in degrees.
   * @param aHeightAboveEllipsoid Height above the ellipsoid.
   * @return Returns newly created HeightBounds configured with a spherical representation.
   */
  private HeightBounds createSphericalProfile( double aAzimuth,
                                               double aKFactor,
                                               double aHeightAboveEllipsoid,
                                               double aRadiusMax,
                                               double aRadiusStep  ) {
    //fixed geocentric radius of the earth, used wherever no ellipsoidal representation is used
    double radius = EarthMath.EARTH_RADIUS;
    // The radius is the same for every azimuth, unlike the ellipsoid variant, which uses
    // radiusEuler.
    return this.createAzimuthBounds( aAzimuth,
                                     radius,
                                     aKFactor,
                                     aHeightAboveEllipsoid,
                                     aRadiusMax,
                                     aRadiusStep
    );
  }

}
