/*
 * Serves a precomputed line-of-sight coverage matrix through the radar propagation function
 * interface. createLOSCoverageMatrix returns a clone of the stored matrix, initialize does
 * nothing, and applyForAzimuthSFCT copies one column of stored values into the caller's matrix.
 * Every getter forwards to the propagation function given at construction, and both constructor
 * arguments are checked for null.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

/**
 * Wraps a precomputed radar line-of-sight coverage matrix in the
 * <code>ILcdLOSRadarPropagationFunction</code> interface.
 */
public class TLcdLOSRadarPropagationFunctionCoverageMatrixWrapper implements ILcdLOSRadarPropagationFunction {

  /**
   * Source of every value written by applyForAzimuthSFCT; this class only reads it.
   */
  private ILcdLOSCoverageMatrix coverageMatrix;
  private ILcdLOSRadarPropagationFunction propagationFunction;

  /**
   * Constructs a new propagation wrapper around the matrix <code>aLOSCoverageMatrix</code>.
   *
   * @param aLOSCoverageMatrix a line-of-sight radar coverage matrix
   * @param aLOSRadarPropagationFunction a line-of-sight radar propagation function which was used to create the matrix
   *
   * @throws NullPointerException if <code>aLOSCoverageMatrix</code> or <code>aLOSRadarPropagationFunction</code> is <code>null</code>
   */
  public TLcdLOSRadarPropagationFunctionCoverageMatrixWrapper( ILcdLOSCoverageMatrix aLOSCoverageMatrix,
                                                               ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction )
  {
    if (aLOSCoverageMatrix == null) {
      throw new NullPointerException("The coverage matrix cannot be null.");
    }

    if (aLOSRadarPropagationFunction == null) {
      throw new NullPointerException("The propagation function cannot be null.");
    }

    coverageMatrix = aLOSCoverageMatrix;
    propagationFunction = aLOSRadarPropagationFunction;
  }

  @Override
  public ILcdLOSCoverageMatrix createLOSCoverageMatrix(ILcdLOSCoverage aLOSCoverage,
                                                       ILcdGeoReference aMatrixReference)
  {
    // Both arguments are ignored, so the result depends only on the stored matrix. A matrix class
    // without clone support surfaces as an InternalError rather than a checked exception.
    try {
      return (ILcdLOSCoverageMatrix) coverageMatrix.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError("Clone not supported by " + coverageMatrix.getClass().getName());
    }
  }

  /**
   * Nothing to prepare, since all values come from the stored matrix.
   */
  @Override
  public void initialize(ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference) {
  }

  @Override
  public void applyForAzimuthSFCT(double aAzimuth,
                                  ILcdLOSCoverageMatrix aLOSCoverageMatrixSFCT)
  {
    // The column index comes from the stored matrix and is used unchanged on the target. The
    // target must therefore share its column layout and have at least getRowCount() rows, or
    // values land under the wrong azimuth or go out of range.
    int azimuth_index = coverageMatrix.getColumn( aAzimuth );
    for (int radial_counter = 0; radial_counter < coverageMatrix.getRowCount(); radial_counter++) {
      aLOSCoverageMatrixSFCT.setValue(azimuth_index, radial_counter, coverageMatrix.getValue(azimuth_index, radial_counter));
    }
  }

  /**
   * This and the following getters report the wrapped function's settings, not values derived from
   * the matrix.
   */
  @Override
  public TLcdEarthRepresentationMode getEarthRepresentationMode() {
    return propagationFunction.getEarthRepresentationMode();
  }

  @Override
  public TLcdCoverageAltitudeMode getAltitudeMode() {
    return propagationFunction.getAltitudeMode();
  }

  @Override
  public double getKFactor() {
    return propagationFunction.getKFactor();
  }

  @Override
  public double getMaxVerticalAngle() {
    return propagationFunction.getMaxVerticalAngle();
  }

  @Override
  public double getMinVerticalAngle() {
    return propagationFunction.getMinVerticalAngle();
  }

  @Override
  public double getMaxRadarTiltAngle() {
    return propagationFunction.getMaxRadarTiltAngle();
  }

  @Override
  public double getMaxRadarTiltAzimuth() {
    return propagationFunction.getMaxRadarTiltAzimuth();
  }

  @Override
  public ALcdTerrainElevationProvider getTerrainElevationProvider() {
    return propagationFunction.getTerrainElevationProvider();
  }
}
