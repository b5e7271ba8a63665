package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

/**
 * <p>
 *   This class computes the sky background coverage of an installation.
 * </p>
 *
 * <p>
 *   All calls are delegated to an internal implementation that is chosen based on the earth representation mode
 *   of the given radar propagation function.
 * </p>
 *
 * <pre>
 *   ILcdLOSCoverageMatrix coverageSkyBackground = function.createLOSCoverageMatrix(coverage, reference);
 *   function.applyForAzimuthSFCT(azimuth, coverageSkyBackground);
 * </pre>
 */
public class TLcdLOSRadarPropagationFunctionSkyBackground implements ILcdLOSRadarPropagationFunction {

  /**
   * Chosen once in the constructor and never reassigned; every interface method below forwards to
   * it.
   */
  private AbstractRadarCoverage delegate;

  /**
   * This constructor will create a coverage function (see com.luciad.tea.ILcdLOSRadarPropagationFunction) using a provided
   * radar function (see com.luciad.tea.ILcdLOSRadarPropagationFunction) and a specified altitude mode (see com.luciad.tea.TLcdCoverageAltitudeMode).
   * With this constructor, the default TLcdLOSOptions will be used when instantiating the inner classes.
   *
   * @param aLOSRadarPropagationFunction The radar propagation function that will be used to compute the coverage.
   * @param aAltitudeMode  The altitude mode to use for this function.
   * @throws IllegalArgumentException if the earth representation mode of the given function is not supported.
   */
  public TLcdLOSRadarPropagationFunctionSkyBackground(ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction,
                                                      TLcdCoverageAltitudeMode aAltitudeMode) {
    // Builds a new default options object for each instance.
    this(aLOSRadarPropagationFunction, aAltitudeMode, TLcdLOSOptions.newBuilder().build());
  }

  /**
   * This constructor will create a coverage function (see com.luciad.tea.ILcdLOSRadarPropagationFunction) using a provided
   * radar function (see com.luciad.tea.ILcdLOSRadarPropagationFunction) and a specified altitude mode (see com.luciad.tea.TLcdCoverageAltitudeMode).
   *
   * @param aLOSRadarPropagationFunction The radar propagation function that will be used to compute the coverage.
   * @param aAltitudeMode  The altitude mode to use for this function.
   * @param aLOSOption The options that will be used to instantiate the internal classes. If null, the default options are used.
   * @throws IllegalArgumentException if the earth representation mode of the given function is not supported.
   */
  public TLcdLOSRadarPropagationFunctionSkyBackground(ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction,
                                                      TLcdCoverageAltitudeMode aAltitudeMode,
                                                      TLcdLOSOptions aLOSOption) {
    // A null options argument is replaced here, so the delegates never receive null options.
    if (aLOSOption == null) {
      aLOSOption = TLcdLOSOptions.newBuilder().build();
    }

    // delegate to an internal specialized class based on what kind of earth representation mode we are using.
    TLcdEarthRepresentationMode earth_representation_mode = aLOSRadarPropagationFunction.getEarthRepresentationMode();
    // The constant is on the left of equals, so a null earth representation mode does not throw
    // here and falls through to the IllegalArgumentException. A fixed-radius sphere uses the
    // spherical implementation, and an Euler-radius sphere uses the ellipsoid implementation.
    if (TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS.equals(earth_representation_mode)) {
      this.delegate = new SphericalAltitudeLOSCoverage(aLOSRadarPropagationFunction,
                                                       aAltitudeMode,
                                                       aLOSOption);
    } else if (TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS.equals(earth_representation_mode)) {
      this.delegate = new EllipsoidAltitudeLOSCoverage(aLOSRadarPropagationFunction,
                                                       aAltitudeMode,
                                                       aLOSOption);
    } else {
      // Every other mode is rejected, including null, so delegate is never null once the
      // constructor returns.
      throw new IllegalArgumentException("Invalid earth representation mode used.");
    }
  }

  public ILcdLOSCoverageMatrix createLOSCoverageMatrix(ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference) {
    return delegate.createLOSCoverageMatrix(aLOSCoverage, aMatrixReference);
  }

  public void initialize(ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference) {
    delegate.initialize(aLOSCoverage, aMatrixReference);
  }

  public void applyForAzimuthSFCT(double aAzimuth, ILcdLOSCoverageMatrix aLOSCoverageMatrixSFCT) {
    delegate.applyForAzimuthSFCT(aAzimuth, aLOSCoverageMatrixSFCT);
  }

  public TLcdEarthRepresentationMode getEarthRepresentationMode() {
    return delegate.getEarthRepresentationMode();
  }

  public TLcdCoverageAltitudeMode getAltitudeMode() {
    return delegate.getAltitudeMode();
  }

  public double getKFactor() {
    return delegate.getKFactor();
  }

  public double getMaxVerticalAngle() {
    return delegate.getMaxVerticalAngle();
  }

  public double getMinVerticalAngle() {
    return delegate.getMinVerticalAngle();
  }

  public double getMaxRadarTiltAngle() {
    return delegate.getMaxRadarTiltAngle();
  }

  public double getMaxRadarTiltAzimuth() {
    return delegate.getMaxRadarTiltAzimuth();
  }

  public ALcdTerrainElevationProvider getTerrainElevationProvider() {
    return delegate.getTerrainElevationProvider();
  }

}
