package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

/**
 * Interface which can be used to compute the visibility between two points.
 * @see ILcdPoint2PointIntervisibility ILcdPoint2PointIntervisibility
 */
public interface ILcdP2PPropagationFunction {

  /**
   * Calculates the visibility between the specified points.
   *
   * @param aCoverage                   input coverage.
   * @param aP2PPropagationGeoReference the geo reference of the coverage.
   *
   * @return the visibility status
   */
  public TLcdVisibilityStatus computeVisibility( ILcdP2PCoverage aCoverage, ILcdGeoReference aP2PPropagationGeoReference );
}
