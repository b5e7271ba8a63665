package com.luciad.tea;

/**
 * This interface can be used to construct new contours.
 */
public interface ILcdContourFactory {

  /**
   * Creates a contour based on the given parameters.
   * The new contour is created based on the first aNumberOfPoints elements of the X and Y arrays.
   *
   * @param aXArray           the x coordinates of the points in world coordinates
   * @param aYArray           the y coordinates of the points in world coordinates
   * @param aNumberOfPoints   the number of points
   * @param aLevel            the level (elevation, latitude, ...) of this contour
   *
   * @return the created contour
   */
  public ILcdContour createContour( double[] aXArray, double[] aYArray, int aNumberOfPoints, double aLevel );
}
