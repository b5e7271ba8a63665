package com.luciad.tea;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

import java.util.Hashtable;
import java.util.Map;

/**
 * Class that holds information regarding the Euler radius and height above ellipsoid
 * for a defined ILcdLOSRadarPropagationFunction and relative height above the ellipsoid LOS coverage
 * with different radii to build the LOS coverage.
 */
class EllipsoidAltitudeLOSCoverage extends AbstractRadarCoverage {

  /**
   * Passed to each AzimuthEntry and to the coverage matrix.
   */
  private final TLcdLOSOptions fLOSOptions;

  /**
   * Holds the support variable that is used to perform the coverage calculations.
   */
  private Map fAzimuthEntries;

  /**
   * Error factor on double comparison.
   */
  private static final double EPSILON = 1e-10;

  /**
   * Constructor.
   *
   * @param aLOSRadarPropagationFunction The external body bounding shape obstructing a radar beam.
   *                                     Subclass of ILcdLOS.
   * @param aAltitudeMode                Depending on the circumstances, the radar will either be defined at
   *                                     a height relative to the ellipsoid, or relative to the terrain.
   * @param aLOSOption                   The option that tells whether to construct a fine grained or coarse grained line of sight
   *                                     data structure.
   */
  public EllipsoidAltitudeLOSCoverage( ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction,
                                       TLcdCoverageAltitudeMode aAltitudeMode,
                                       TLcdLOSOptions aLOSOption ) {
    // Only the propagation function and altitude mode go to the base class; the height and
    // k-factor arrive per call in computeRadialCoverage.
    super( aLOSRadarPropagationFunction, aAltitudeMode );
    fLOSOptions = aLOSOption;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ILcdLOSCoverageMatrix createLOSCoverageMatrix( ILcdLOSCoverage aLOSCoverage,
                                                        ILcdGeoReference aMatrixReference ) {
    // The ellipsoid-based coverages share LosRadiusCachedCoverage.
    return new LosRadiusCachedCoverage( aLOSCoverage, aMatrixReference, -32767.0, fLOSOptions );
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
  void computeRadialCoverage( ILcdLOSCoverage aLOSCoverage,
                              ILcdPoint aModelPoint,
                              ILcdGeoReference aModelPointReference,
                              double aHeightAboveEllipsoid,
                              double aKFactor
  ) {
    double start = aLOSCoverage.getAngleStart();
    double arc = aLOSCoverage.getAngleArc();
    double azimuthIncrement = aLOSCoverage.getAngleStep();
    // The ellipsoid comes from the datum of the radar's model reference, not from the matrix
    // reference.
    ILcdEllipsoid ellipsoid = aModelPointReference.getGeodeticDatum().getEllipsoid();
    // The latitude is computed once, at the radar position, for all azimuths.
    double latitude = GeoReferenceProjector.computeLatitude( aModelPoint, aModelPointReference );
    double maxRadius = aLOSCoverage.getRadiusMax();
    double radiusStep = aLOSCoverage.getRadiusStep();

    // default values are "arc" = 0 and "azimuthIncrement" = 0
    // check if we deal with a single azimuth = special case ( faster )
    // coverage or a real coverage with multiple azimuths
    if ( arc == 0 || azimuthIncrement == 0 ) {
      // A zero arc or zero step gives a single entry at the start azimuth; otherwise the stepping
      // loop could not advance.
      AzimuthEntry entry = createAltitudeProfile(
          start,
          ellipsoid,
          latitude,
          aKFactor,
          aHeightAboveEllipsoid,
          maxRadius,
          radiusStep,
          fLOSOptions
      );
      // Only the start azimuth is stored; other lookups return null.
      fAzimuthEntries = new Hashtable( 2 );
      fAzimuthEntries.put( new Double( start ), entry );
    } else {
      double azimuth = start;
      // The capacity is only a sizing hint. Example: start 0, arc 360, step 30 gives 2 * (12 + 1)
      // = 26.
      fAzimuthEntries = new Hashtable( Math.abs( 2 * ( (int) Math.ceil( ( start + arc ) / azimuthIncrement ) + 1 ) ) );
      // EPSILON lets the last azimuth in when the floating-point sum lands just short of start +
      // arc.
      while ( azimuth <= start + arc + EPSILON ) {
        AzimuthEntry entry = createAltitudeProfile( azimuth,
                                                    ellipsoid,
                                                    latitude,
                                                    aKFactor,
                                                    aHeightAboveEllipsoid,
                                                    maxRadius,
                                                    radiusStep,
                                                    fLOSOptions
        );
        // The key is the accumulated azimuth; a lookup must use that identical double.
        fAzimuthEntries.put( new Double( azimuth ), entry );
        azimuth += azimuthIncrement;
      }
    }
  }

  /**
   * Returns null before computeRadialCoverage runs, or for an azimuth that was never a key.
   */
  @Override
  AzimuthEntry getAzimuthEntry( double aAzimuth ) {
    return (AzimuthEntry) this.fAzimuthEntries.get( new Double( aAzimuth ) );
  }

  /**
   * Creates a AzimuthEntry using an ellipsoid representation.
   *
   * @param aAzimuth              The current azimuth value.
   * @param aEllipsoid            The ellipsoid to be used to create the AzimuthEntry.
   * @param aLatitude             Latitude of the current point in degrees.
   * @param aHeightAboveEllipsoid Height above the ellipsoid.
   * @param aLOSOption            The option that tells whether to construct a fine grained or coarse grained line of sight
   *                              data structure.
   * @return Returns a newly created Azimuth Entry configured with a ellipsoid representation.
   */
  private AzimuthEntry createAltitudeProfile( double aAzimuth,
                                              ILcdEllipsoid aEllipsoid,
                                              double aLatitude,
                                              double aKFactor,
                                              double aHeightAboveEllipsoid,
                                              double aRadiusMax,
                                              double aRadiusStep,
                                              TLcdLOSOptions aLOSOption ) {
    // The constant is pi / 180: the degree azimuth goes to radiusEuler in radians.
    return this.createAzimuthEntry( aEllipsoid.radiusEuler( aLatitude, aAzimuth * 0.017453292519943295 ),
                                    aKFactor,
                                    aHeightAboveEllipsoid,
                                    aRadiusMax,
                                    aRadiusStep,
                                    aLOSOption
    );
  }
}
