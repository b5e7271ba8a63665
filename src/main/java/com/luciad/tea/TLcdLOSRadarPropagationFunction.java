package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

/**
 * <p>
 * TLcdLOSRadarPropagationFunction is used to create a line-of-sight coverage matrix
 * with terrain elevation as input.
 * </p>
 *
 * <p>
 * The calculation is delegated to an implementation that matches the given
 * earth representation mode.
 * </p>
 */
public class TLcdLOSRadarPropagationFunction implements ILcdLOSRadarPropagationFunction {

  /**
   * The implementation is fixed by the earth representation mode given at construction; every
   * interface method is forwarded to it.
   */
  private ILcdLOSRadarPropagationFunction delegate;

  /**
   *
   * @param aEarthRepresentationMode - Representation mode for the earth.
   * @param aTerrainElevationProvider - The provider for elevation.
   * @param aAltitudeMode - The altitude mode of the provided elevation.
   * @param aMinVerticalAngle - The minimum vertical angle to include in the coverage.
   * @param aMaxVerticalAngle - The maximum vertical angle to include in the coverage.
   * @param aKFactor - The k-factor.
   */
  public TLcdLOSRadarPropagationFunction(
      TLcdEarthRepresentationMode aEarthRepresentationMode,
      ALcdTerrainElevationProvider aTerrainElevationProvider,
      TLcdCoverageAltitudeMode aAltitudeMode,
      double aMinVerticalAngle,
      double aMaxVerticalAngle,
      double aKFactor) {
    // With zero tilt angle and zero tilt azimuth this constructor behaves as an untilted radar.
    this(
        aEarthRepresentationMode,
        aTerrainElevationProvider,
        aAltitudeMode,
        aMinVerticalAngle,
        aMaxVerticalAngle,
        0, 0, aKFactor
    );
  }

  /**
   *
   * @param aEarthRepresentationMode - Representation mode for the earth.
   * @param aTerrainElevationProvider - The provider for elevation.
   * @param aAltitudeMode - The altitude mode of the provided elevation.
   * @param aMinVerticalAngle - The minimum vertical angle to include in the coverage.
   * @param aMaxVerticalAngle - The maximum vertical angle to include in the coverage.
   * @param aMaxRadarTiltAngle - The maximum radar tilt angle.
   * @param aMaxRadarTiltAzimuth - The compass azimuth in which this angle is to be applied.
   * @param aKFactor - The k-factor.
   */
  public TLcdLOSRadarPropagationFunction( TLcdEarthRepresentationMode aEarthRepresentationMode,
                                          ALcdTerrainElevationProvider aTerrainElevationProvider,
                                          TLcdCoverageAltitudeMode aAltitudeMode,
                                          double aMinVerticalAngle,
                                          double aMaxVerticalAngle,
                                          double aMaxRadarTiltAngle,
                                          double aMaxRadarTiltAzimuth,
                                          double aKFactor) {
    // Supplies the default options, the same as passing null to the full constructor.
    this( aEarthRepresentationMode,
          aTerrainElevationProvider,
          aAltitudeMode,
          aMinVerticalAngle,
          aMaxVerticalAngle,
          aMaxRadarTiltAngle,
          aMaxRadarTiltAzimuth,
          aKFactor,
          TLcdLOSOptions.newBuilder().build()
    );
  }

  /**
   * @param aEarthRepresentationMode - Representation mode for the earth.
   * @param aTerrainElevationProvider - The provider for elevation.
   * @param aAltitudeMode - The altitude mode of the provided elevation.
   * @param aMinVerticalAngle - The minimum vertical angle to include in the coverage.
   * @param aMaxVerticalAngle - The maximum vertical angle to include in the coverage.
   * @param aMaxRadarTiltAngle - The maximum radar tilt angle.
   * @param aMaxRadarTiltAzimuth - The compass azimuth in which this angle is to be applied.
   * @param aKFactor - The k-factor.
   * @param aLOSOption - The TLcdLOSOptions instance that configures certain aspects of the LOS calculation.
   */
  public TLcdLOSRadarPropagationFunction( TLcdEarthRepresentationMode aEarthRepresentationMode,
                                          ALcdTerrainElevationProvider aTerrainElevationProvider,
                                          TLcdCoverageAltitudeMode aAltitudeMode,
                                          double aMinVerticalAngle,
                                          double aMaxVerticalAngle,
                                          double aMaxRadarTiltAngle,
                                          double aMaxRadarTiltAzimuth,
                                          double aKFactor,
                                          TLcdLOSOptions aLOSOption) {
    // Null options are replaced by the defaults, so the delegates always receive non-null options.
    if ( aLOSOption == null ) aLOSOption = TLcdLOSOptions.newBuilder().build();
    // SPHERICAL_FIXED_RADIUS and SPHERICAL_EULER_RADIUS select different implementations; any
    // other mode, including null, throws.
    if ( TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS.equals( aEarthRepresentationMode ) ) {
      delegate = new FixedRadiusRadarPropagation(
          aTerrainElevationProvider,
          aAltitudeMode,
          aMinVerticalAngle, aMaxVerticalAngle,
          aMaxRadarTiltAngle, aMaxRadarTiltAzimuth,
          aKFactor,
          aLOSOption
      );
    } else if ( TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS.equals( aEarthRepresentationMode ) ) {
      delegate = new EllipsoidTerrainLOSCoverage(
          aTerrainElevationProvider,
          aAltitudeMode,
          aMinVerticalAngle, aMaxVerticalAngle,
          aMaxRadarTiltAngle, aMaxRadarTiltAzimuth,
          aKFactor,
          aLOSOption
      );
    } else {
      throw new IllegalArgumentException( "Invalid earth representation mode used." );
    }
  }

  /**
   * The result depends on which delegate was chosen at construction.
   */
  @Override
  public ILcdLOSCoverageMatrix createLOSCoverageMatrix(ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference ) {
    return delegate.createLOSCoverageMatrix( aLOSCoverage, aMatrixReference );
  }

  @Override
  public void initialize(ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference ) {
    delegate.initialize(aLOSCoverage, aMatrixReference);
  }

  @Override
  public void applyForAzimuthSFCT(double aAzimuth, ILcdLOSCoverageMatrix aLOSCoverageMatrixSFCT) {
    delegate.applyForAzimuthSFCT(aAzimuth, aLOSCoverageMatrixSFCT);
  }

  /**
   * Returns the EarthRepresentationMode configured for this radar.
   * @return the EarthRepresentationMode configured for this radar.
   */
  @Override
  public TLcdEarthRepresentationMode getEarthRepresentationMode() {
    return delegate.getEarthRepresentationMode();
  }

  /**
   * Returns the altitude mode that is assumed in the terrain elevation values for this line-of-sight coverage.
   * @return the AltitudeMode of the terrain
   */
  @Override
  public TLcdCoverageAltitudeMode getAltitudeMode() {
    return delegate.getAltitudeMode();
  }

  /**
   * Returns the k-factor.
   * @return the k-factor
   */
  @Override
  public double getKFactor() {
    return delegate.getKFactor();
  }

  /**
   * Returns the maximum vertical angle for this line-of-sight coverage
   * @return the max vertical angle
   */
  @Override
  public double getMaxVerticalAngle() {
    return delegate.getMaxVerticalAngle();
  }

  /**
   * Returns the minimum vertical angle for this line-of-sight coverage
   * @return the min vertical angle
   */
  @Override
  public double getMinVerticalAngle() {
    return delegate.getMinVerticalAngle();
  }

  /**
   * Returns the maximum radar tilt angle in the direction of the <code>getMaxRadarTiltAzimuth()</code>.
   * @return the maximum radar tilt angle
   */
  @Override
  public double getMaxRadarTiltAngle() {
    return delegate.getMaxRadarTiltAngle();
  }

  /**
   * Returns the compass azimuth in which the value of <code>getMaxRadarTiltAngle()</code> is to be applied.
   * @return the compass direction in which the maximum tilt value is to be applied
   */
  @Override
  public double getMaxRadarTiltAzimuth() {
    return delegate.getMaxRadarTiltAzimuth();
  }

  /**
   * Returns the terrain elevation provider that is used to retrieve the terrain elevation in the algorithm
   * @return the terrain elevation provider.
   */
  @Override
  public ALcdTerrainElevationProvider getTerrainElevationProvider() {
    return delegate.getTerrainElevationProvider();
  }
}
