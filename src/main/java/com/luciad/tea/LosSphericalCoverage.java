package com.luciad.tea;

import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;

/**
 * Line of sight coverage that computes its cell points on a sphere with a fixed radius.
 */
class LosSphericalCoverage extends RadialLOSCoverage {

  /**
   * Creates a new coverage for a line of sight coverage.
   * @param aLOSCoverage     the line of sight coverage for which a coverage should be computed.
   * @param aMatrixReference the reference of the matrix of the resulting coverage.
   * @param aDefaultValue    the default value of the matrix.
   * @param aLOSOption       indicates how the elevation is rendered.
   */
  public LosSphericalCoverage(ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference,
                              double aDefaultValue, TLcdLOSOptions aLOSOption) {
    super(aLOSCoverage, aMatrixReference, aDefaultValue, aLOSOption);
  }

  void computeCellPoint(final int aColumnIndex, final int aRowIndex,
                        final double aDistance, final double aAzimuth,
                        final ILcd3DEditablePoint aTempModelPoint) {
    // Uses a fixed spherical radius of 6.3711E06 m instead of the ellipsoid radius, so the column
    // and row indices are not used.
    TLcdSphereUtil.greatCirclePointSFCT(getCenterPoint(), EarthMath.metersToDegrees(aDistance, 6.3711E06), aAzimuth, aTempModelPoint);
  }

}
