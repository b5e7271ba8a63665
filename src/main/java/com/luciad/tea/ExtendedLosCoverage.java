/*
 * Holds the settings of an extended line-of-sight coverage. The radial sweep settings go to
 * RadialCoverageBase, while the center point's reference and the radius step are kept here and
 * returned unchanged by the two getters.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

class ExtendedLosCoverage extends RadialCoverageBase implements ILcdExtendedLineOfSightCoverage {

  //Variables.
  private ILcdGeoReference centerReference;
  private double radiusStep;

  public ExtendedLosCoverage(ILcdPoint aCenter, ILcdGeoReference aCenterPointReference,
                             double aStartAngle, double aArcAngle, double aAngleStepsize,
                             double aHeightAboveGround, double aMaxRadius, double aRadiusStepSize,
                             double aMinVerticalAngle, double aMaxVerticalAngle) {
    // The center reference is not handed to the superclass; only this class stores and returns it.
    super(aCenter, aStartAngle, aArcAngle, aAngleStepsize, aHeightAboveGround, aMaxRadius,
          aMinVerticalAngle, aMaxVerticalAngle);
    this.centerReference = aCenterPointReference;
    this.radiusStep = aRadiusStepSize;

  }

  //Implementation of ILcdExtendedLineOfSightCoverage interface.  

  public ILcdGeoReference getCenterPointReference() {
    return centerReference;
  }

  public double getRadiusStepSize() {
    return radiusStep;
  }
}
