package com.luciad.tea;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

import java.util.Hashtable;
import java.util.Map;

/**
 * Class that holds information regarding the Euler radius and max altitude gain for a defined ILcdLOSRadarPropagationFunction and
 * fixed height above ellipsoid LOS coverage with different radius to build the LOS coverage.
 */
class EllipsoidFixedHeightLOSCoverage extends RadarCoverageBase {

  /**
   * Kept only so createLOSCoverageMatrix can pass it to the matrix; it plays no part in
   * computeCoverage.
   */
  private final TLcdLOSOptions fLOSOptions;

  /**
   * Holds the support variable that is used to perform the coverage calculations.
   */
  private Map fEntries;

  /**
   * Error factor on double comparison.
   */
  private static final double EPSILON = 1e-10;

  /**
   * Constructor.
   * @param aLOSRadarPropagationFunction The external body bounding shape obstructing a radar beam.
   * Subclass of ILcdLOS.
   * @param aFixedHeight The fixed height of the radar.
   * @param aFixedHeightMode Tells whether the fixed height is relative to the ellipsoid or relative to the terrain.
   * @param aLOSOption The option that tells whether to construct a fine grained or coarse grained line of sight
   * data structure.
   */
  public EllipsoidFixedHeightLOSCoverage( ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction,
                                          double aFixedHeight,
                                          TLcdCoverageAltitudeMode aFixedHeightMode,
                                          TLcdLOSOptions aLOSOption ) {
    // The fixed height and its mode are held by the base class; this class only adds the
    // per-azimuth bounds.
    super( aLOSRadarPropagationFunction, aFixedHeight, aFixedHeightMode );
    fLOSOptions = aLOSOption;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ILcdLOSCoverageMatrix createLOSCoverageMatrix( ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference ) {
    // The -32767.0 passed here is the same constant every coverage in this package hands to its
    // matrix.
    return new LosRadiusCachedCoverage( aLOSCoverage, aMatrixReference, -32767.0, fLOSOptions );
  }

  /**
   * <p>Computes and saves min radius and max radius.</p>
   * @param aLOSCoverage The coverage configuration.
   * @param aModelPoint The position of the radar in model coordinates.
   * @param aModelPointReference The model reference of the radar position.
   * @param aHeightAboveEllipsoid Relative height above the ellipsoid or above the terrain.
   * @param aKFactor The k-factor used by this calculation. Set to 1.0 for LOS calculations.
   */
  @Override
  void computeCoverage( ILcdLOSCoverage aLOSCoverage, ILcdPoint aModelPoint, ILcdGeoReference aModelPointReference,
                        double aHeightAboveEllipsoid, double aKFactor ) {
    // Azimuths are read in degrees; they are converted to radians only when the Euler radius is
    // asked for.
    double start = aLOSCoverage.getAngleStart();
    double arc = aLOSCoverage.getAngleArc();
    double azimuthIncrement = aLOSCoverage.getAngleStep();
    ILcdEllipsoid ellipsoid = aModelPointReference.getGeodeticDatum().getEllipsoid();
    // The latitude is computed once, at the radar position, and reused for every azimuth, so the
    // Euler radius varies only with the azimuth.
    double latitude = GeoReferenceProjector.computeLatitude( aModelPoint, aModelPointReference );
    double maxRadius = aLOSCoverage.getRadiusMax();
    double radiusStep = aLOSCoverage.getRadiusStep();

    // default values are "arc" = 0 and "azimuthIncrement" = 0
    // check if we deal with a single azimuth = special case ( faster )
    // coverage or a real coverage with multiple azimuths
    if ( arc == 0 || azimuthIncrement == 0 ) {
      // A zero arc or zero step would make the loop below either run once or never end, so a
      // single profile is built for the start azimuth instead.
      HeightBounds entry = createEllipsoidProfile( start,
                                                   ellipsoid,
                                                   latitude,
                                                   aKFactor,
                                                   aHeightAboveEllipsoid,
                                                   maxRadius,
                                                   radiusStep
      );
      // A single entry is stored under the start azimuth, so getHeightBounds returns null for any
      // other azimuth.
      fEntries = new Hashtable( 2 );
      fEntries.put( new Double( start ), entry );
    } else {
      double azimuth = start;
      // The capacity is only a sizing hint; Math.abs keeps it non-negative when start + arc is
      // negative. Example: start 0, arc 360, step 10 gives 2 * (36 + 1) = 74.
      fEntries = new Hashtable( Math.abs( 2 * ( (int) Math.ceil( ( start + arc ) / azimuthIncrement ) + 1 ) ) );
      // EPSILON lets the last azimuth through despite rounding in the repeated sum. Example: start
      // 0, arc 1, step 0.1 can reach 0.9999999999999999, which still passes.
      while ( azimuth <= start + arc + EPSILON ) {
        HeightBounds entry = createEllipsoidProfile( azimuth,
                                                     ellipsoid,
                                                     latitude,
                                                     aKFactor,
                                                     aHeightAboveEllipsoid,
                                                     maxRadius,
                                                     radiusStep
        );
        // The key is the accumulated azimuth, so a lookup must pass exactly the same double
        // sequence (start, start + step, ...) or it misses and returns null.
        fEntries.put( new Double( azimuth ), entry );
        azimuth += azimuthIncrement;
      }
    }
  }

  /**
   * Returns null if computeCoverage has not run, or if the azimuth was not one of the computed
   * keys.
   */
  @Override
  HeightBounds getHeightBounds(double aAzimuth) {
    return (HeightBounds) this.fEntries.get(new Double(aAzimuth));
  }

  /**
   * Creates a HeightBounds using an ellipsoid representation.
   * @param aAzimuth The current azimuth value.
   * @param aEllipsoid The ellipsoid to be used to create the HeightBounds.
   * @param aLatitude Latitude of the current point in degrees.
   * @param aHeightAboveEllipsoid Height above the ellipsoid.
   * @return Returns newly created HeightBounds configured with a ellipsoid representation.
   */
  private HeightBounds createEllipsoidProfile(double aAzimuth,
                                                                       ILcdEllipsoid aEllipsoid,
                                                                       double aLatitude,
                                                                       double aKFactor,
                                                                       double aHeightAboveEllipsoid,
                                                                       double aRadiusMax,
                                                                       double aRadiusStep ) {
    // The constant is pi / 180, turning the azimuth from degrees to radians for radiusEuler.
    return this.createAzimuthBounds( aAzimuth,
                                     aEllipsoid.radiusEuler( aLatitude, aAzimuth * 0.017453292519943295 ),
                                     aKFactor,
                                     aHeightAboveEllipsoid,
                                     aRadiusMax,
                                     aRadiusStep
    );
  }

}
