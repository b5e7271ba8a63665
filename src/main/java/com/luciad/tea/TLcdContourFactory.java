/*
 * Builds contours by passing the coordinates to the cartesian geometry contour factory, then
 * wrapping the valued polygon it returns as a TLcdContour with the same polygon and level.
 */
package com.luciad.tea;

import com.luciad.shape.ILcdValuedPolygon;

/**
 * Default implementation of the ILcdContourFactory interface.
 * This implementation delegates to {@link com.luciad.geometry.cartesian.TLcdContourFactory}.
 */
public class TLcdContourFactory implements ILcdContourFactory {
  /**
   * One static geometry factory is shared by all instances of this class.
   */
  private static final com.luciad.geometry.cartesian.TLcdContourFactory geometryContourFactory = new com.luciad.geometry.cartesian.TLcdContourFactory();

  @Override
  public ILcdContour createContour( double[] aXArray, double[] aYArray, int aNumberOfPoints, double aLevel ) {
    ILcdValuedPolygon polygon = geometryContourFactory.createContour( aXArray, aYArray, aNumberOfPoints, aLevel );
    // The level comes from the value the geometry factory stored on the polygon, not directly from
    // aLevel.
    return new TLcdContour( polygon.getProjectedPolygon(), polygon.getPolygonValue() );
  }
}
