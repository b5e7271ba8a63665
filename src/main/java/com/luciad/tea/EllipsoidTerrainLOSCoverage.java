package com.luciad.tea;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

import java.util.Hashtable;
import java.util.Map;

/**
 * Class that holds information regarding the Euler radius and height above ellipsoid
 * for a defined ILcdLOSRadarPropagationFunction and terrain dependent LOS coverage
 * with different radii to build the LOS coverage.
 */
class EllipsoidTerrainLOSCoverage extends RadarPropagationBase {

  /**
   * Used both to build each AzimuthTable and to configure the coverage matrix.
   */
  private final TLcdLOSOptions fLOSOptions;

  /**
   * Holds the support variable that is used to perform the coverage calculations.
   */
  private Map fAzimuthTables;

  /**
   * Error factor on double comparison.
   */
  private static final double EPSILON = 1e-10;

  /**
   * Constructor.
   *
   * @param aTerrainElevationProvider Provides access to terrain  elevation values in meters.
   * @param aAltitudeMode             Depending on the circumstances, the radar will either be defined at
   *                                  a height relative to the ellipsoid, or relative to the terrain.
   * @param aMinVerticalAngle         The minimum detectable target angle in degrees.
   * @param aMaxVerticalAngle         The maximum detectable target angle in degrees.
   * @param aMaxRadarTiltAngle        The maximum elevation angle in degrees.
   * @param aMaxRadarTiltAzimuth      The azimuth at which the radar's tilt is the highest.
   * @param aKFactor                  The k-factor used.
   * @param aLOSOption                The option that tells whether to construct a fine grained or coarse grained line of sight
   *                                  data structure.
   */
  public EllipsoidTerrainLOSCoverage( ALcdTerrainElevationProvider aTerrainElevationProvider,
                                      TLcdCoverageAltitudeMode aAltitudeMode,
                                      double aMinVerticalAngle,
                                      double aMaxVerticalAngle,
                                      double aMaxRadarTiltAngle,
                                      double aMaxRadarTiltAzimuth,
                                      double aKFactor,
                                      TLcdLOSOptions aLOSOption
  ) {
    // The terrain provider, angles, tilt and k-factor all go to the base class; here only the
    // azimuth tables are held.
    super( aTerrainElevationProvider, aAltitudeMode, aMinVerticalAngle, aMaxVerticalAngle, aMaxRadarTiltAngle, aMaxRadarTiltAzimuth, aKFactor );
    fLOSOptions = aLOSOption;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ILcdLOSCoverageMatrix createLOSCoverageMatrix( ILcdLOSCoverage aLOSCoverage,
                                                        ILcdGeoReference aMatrixReference ) {
    // The ellipsoid-based coverages share LosRadiusCachedCoverage; the spherical ones use
    // LosSphericalCoverage.
    return new LosRadiusCachedCoverage( aLOSCoverage, aMatrixReference, -32767.0, fLOSOptions );
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TLcdEarthRepresentationMode getEarthRepresentationMode() {
    // This is reported as spherical with an Euler radius: each azimuth gets its own sphere radius
    // taken from the ellipsoid at the radar latitude.
    return TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS;
  }

  /**
   * {@inheritDoc}
   *
   * <p>Computes and saves min radius and max radius.</p>
   */
  @Override
  void computeCoverage( ILcdLOSCoverage aLOSCoverage,
                        ILcdPoint aModelPoint,
                        ILcdGeoReference aModelPointReference,
                        double aHeightAboveEllipsoid,
                        double aKFactor
  ) {

    // Azimuths stay in degrees here; they are converted to radians only for radiusEuler.
    double start = aLOSCoverage.getAngleStart();
    double arc = aLOSCoverage.getAngleArc();
    double azimuthIncrement = aLOSCoverage.getAngleStep();
    ILcdEllipsoid ellipsoid = aModelPointReference.getGeodeticDatum().getEllipsoid();
    // The latitude is taken once, at the radar position, so the tables differ between azimuths
    // only through the Euler radius.
    double latitude = GeoReferenceProjector.computeLatitude( aModelPoint, aModelPointReference );
    double maxRadius = aLOSCoverage.getRadiusMax();
    double radiusStep = aLOSCoverage.getRadiusStep();

    // default values are "arc" = 0 and "azimuthIncrement" = 0
    // check if we deal with a single azimuth = special case ( faster )
    // coverage or a real coverage with multiple azimuths
    if ( arc == 0 || azimuthIncrement == 0 ) {
      // A zero arc or zero step means one table, built for the start azimuth, which avoids a
      // stepping loop that could not advance.
      AzimuthTable entry = createTerrainProfile( start,
                                                 ellipsoid,
                                                 latitude,
                                                 aKFactor,
                                                 aHeightAboveEllipsoid,
                                                 maxRadius,
                                                 radiusStep,
                                                 fLOSOptions
      );
      // Only the start azimuth key exists; getAzimuthTable returns null for anything else.
      fAzimuthTables = new Hashtable( 2 );
      fAzimuthTables.put( new Double( start ), entry );
    } else {
      double azimuth = start;
      // The capacity is a sizing hint, kept non-negative by Math.abs. Example: start 0, arc 180,
      // step 1 gives 2 * (180 + 1) = 362.
      fAzimuthTables = new Hashtable( Math.abs( 2 * ( (int) Math.ceil( ( start + arc ) / azimuthIncrement ) + 1 ) ) );
      // EPSILON keeps the final azimuth despite rounding in the repeated additions of the step.
      while ( azimuth <= start + arc + EPSILON ) {
        AzimuthTable entry = createTerrainProfile( azimuth,
                                                   ellipsoid,
                                                   latitude,
                                                   aKFactor,
                                                   aHeightAboveEllipsoid,
                                                   maxRadius,
                                                   radiusStep,
                                                   fLOSOptions
        );
        // The key is the accumulated double, so a lookup must reproduce the same sum sequence
        // exactly to hit.
        fAzimuthTables.put( new Double( azimuth ), entry );
        azimuth += azimuthIncrement;
      }
    }
  }

  /**
   * Returns null before computeCoverage runs, or for an azimuth that was never a key.
   */
  @Override
  AzimuthTable getAzimuthTable( double aAzimuth ) {
    return (AzimuthTable) fAzimuthTables.get( new Double( aAzimuth ) );
  }

  /**
   * Creates a AzimuthTable using an ellipsoid representation.
   *
   * @param aAzimuth              The current azimuth value.
   * @param aEllipsoid            The ellipsoid to be used to create the AzimuthTable.
   * @param aLatitude             Latitude of the current point in degrees.
   * @param aHeightAboveEllipsoid Height above the ellipsoid.
   * @param aLOSOption            The option that tells whether to construct a fine grained or coarse grained line of sight
   *                              data structure.
   * @return Returns a newly created AzimuthTable configured with a ellipsoid representation.
   */
  private AzimuthTable createTerrainProfile( double aAzimuth,
                                             ILcdEllipsoid aEllipsoid,
                                             double aLatitude,
                                             double aKFactor,
                                             double aHeightAboveEllipsoid,
                                             double aRadiusMax,
                                             double aRadiusStep,
                                             TLcdLOSOptions aLOSOption ) {

    // The constant is pi / 180, turning the degree azimuth into radians for radiusEuler.
    return this.createAzimuthTable( aEllipsoid.radiusEuler( aLatitude, aAzimuth * 0.017453292519943295 ),
                                    aKFactor,
                                    aHeightAboveEllipsoid,
                                    aRadiusMax,
                                    aRadiusStep,
                                    aLOSOption
    );
  }
}
