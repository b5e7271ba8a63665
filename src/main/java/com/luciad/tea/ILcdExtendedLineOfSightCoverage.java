package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

/**
 * Interface that can hold an object which is capable of providing extended line-of-sight coverages. Adds
 * the reference of the start point and the radius step size to
 * {@link com.luciad.tea.ILcdLineOfSightCoverage}.
 *
 */
public interface ILcdExtendedLineOfSightCoverage extends ILcdLineOfSightCoverage {

  /**
   * Returns the reference associated with this coverage's center point.
   *
   * @return  a reference
   *
   * @see #getCenter
   */
  public ILcdGeoReference getCenterPointReference();

  /**
   * Returns the step size at which computations take place in the radial direction.
   *
   * @return the radius step size for this coverage
   */
  public double getRadiusStepSize();
}
