package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

/**
 * <p>
 * TLcdLOSPropagationFunctionFixedHeight is used to create a line-of-sight coverage matrix
 * for a fixed height.
 * </p>
 *
 * <p>
 * The calculation is delegated to an implementation that matches the earth representation
 * mode of the given radar propagation function.
 * </p>
 */
public class TLcdLOSPropagationFunctionFixedHeight implements ILcdLOSPropagationFunction {

  /**
   * A flag representing an invisible location on the coverage matrix.
   */
  public static final int INVISIBLE = -Short.MAX_VALUE;

  /**
   * A flag representing a location that has not been analyzed yet.
   */
  public static final int UNKNOWN = -Short.MAX_VALUE + 1;

  /**
   * A flag indicating that a location on the coverage matrix lies within the cone of silence.
   */
  public static final int CONE_OF_SILENCE = -Short.MAX_VALUE + 2;

  /**
   * A flag indicating a visible location on the coverage matrix.
   */
  public static final int VISIBLE = -Short.MAX_VALUE + 3;

  /**
   * The implementation is chosen once in the constructor from the earth representation mode; all
   * calls are forwarded to it.
   */
  private RadarCoverageBase delegate;

  /**
   * @param aLOSRadarPropagationFunction the radar propagation function, used for the LOS calculations.
   * @param aFixedHeightAboveEllipsoid height above the ellipsoid of the fixed 
   * location from which the coverage analysis will be done.
   */
  public TLcdLOSPropagationFunctionFixedHeight( ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction,
                                                double aFixedHeightAboveEllipsoid ) {
    // A fixed height given without a mode is taken as above the ellipsoid.
    this( aLOSRadarPropagationFunction, aFixedHeightAboveEllipsoid, TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID );
  }

  /**
   * @param aLOSRadarPropagationFunction the radar propagation function, used for the LOS calculations.
   * @param aFixedHeight the altitude of the fixed 
   * location from which the coverage analysis will be done.
   * @param aFixedHeightMode the altitude mode of the fixed height point.
   */
  public TLcdLOSPropagationFunctionFixedHeight( ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction,
                                                double aFixedHeight,
                                                TLcdCoverageAltitudeMode aFixedHeightMode ) {
    this( aLOSRadarPropagationFunction, aFixedHeight, aFixedHeightMode, TLcdLOSOptions.newBuilder().build() );
  }

  /**
   * Constructs a new instance.
   * @param aLOSRadarPropagationFunction The radar propagation function, used for the LOS calculations.
   * @param aFixedHeight the altitude of the fixed
   *                     location from which the coverage analysis will be done.
   * @param aFixedHeightMode the altitude mode of the fixed height point.
   * @param aLOSOption The options as given by the user, or the default one when no options are passed 
   *                   in. See {@link TLcdLOSOptions} for more information.
   */
  public TLcdLOSPropagationFunctionFixedHeight( ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction,
                                                double aFixedHeight,
                                                TLcdCoverageAltitudeMode aFixedHeightMode,
                                                TLcdLOSOptions aLOSOption) {
    // Null options fall back to the builder defaults, OPTIMIZED_PERFORMANCE and DOUBLE.
    if (aLOSOption == null) {
      aLOSOption = TLcdLOSOptions.newBuilder().build();
    }
    // The earth model comes from the radar function, so both objects always use the same
    // representation.
    TLcdEarthRepresentationMode earth_representation_mode = aLOSRadarPropagationFunction.getEarthRepresentationMode();
    if ( TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS.equals( earth_representation_mode ) ) {
      delegate = new SphericalFixedHeightLOSCoverage( aLOSRadarPropagationFunction,
                                                      aFixedHeight,
                                                      aFixedHeightMode,
                                                      aLOSOption);
    } else if ( TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS.equals( earth_representation_mode ) ) {
      delegate = new EllipsoidFixedHeightLOSCoverage( aLOSRadarPropagationFunction,
                                                      aFixedHeight,
                                                      aFixedHeightMode,
                                                      aLOSOption);
    } else {
      // Any mode other than the two spherical variants is rejected when the object is built, not
      // later during the calculation.
      throw new IllegalArgumentException( "Invalid earth representation mode used." );
    }
  }

  /**
   * Creates a coverage matrix.
   * @param aLOSCoverage the line-of-sight coverage for which the matrix will be initialized.
   * @param aMatrixReference The geo reference in which the matrix will operate.
   * @return the created line-of-sight coverage matrix.
   */
  @Override
  public ILcdLOSCoverageMatrix createLOSCoverageMatrix( ILcdLOSCoverage aLOSCoverage,
                                                        ILcdGeoReference aMatrixReference ) {
    return delegate.createLOSCoverageMatrix( aLOSCoverage, aMatrixReference );
  }

  /**
   * Initializes the function for the given LOS coverage.
   * 
   * @param aLOSCoverage the line-of-sight coverage for which the matrix will be initialized.
   * @param aMatrixReference The geo reference in which the matrix will operate.
   */
  @Override
  public void initialize( ILcdLOSCoverage aLOSCoverage,
                          ILcdGeoReference aMatrixReference ) {
    delegate.initialize( aLOSCoverage, aMatrixReference );
  }

  @Override
  public void applyForAzimuthSFCT( double aAzimuth,
                                   ILcdLOSCoverageMatrix aLOSCoverageMatrixSFCT ) {
    delegate.applyForAzimuthSFCT( aAzimuth, aLOSCoverageMatrixSFCT );
  }

  /**
   * Package-private access to the radar function held by the delegate.
   */
  ILcdLOSRadarPropagationFunction getRadarPropagationFunction() {
    return delegate.getRadarFunction();
  }
}
