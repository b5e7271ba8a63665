package com.luciad.tea;

/**
 * <p> Utility class for generating contour-levels for a given {@link ILcdMatrix} instance. </p>
 *
 * @see TLcdContourFinder
 */
public class TLcdContourUtil {

  /**
   * A single delegate is shared by all instances. Each call wraps the matrix in a new adapter, so
   * nothing about the matrix is kept between calls.
   */
  private static final com.luciad.geometry.cartesian.TLcdContourUtil contourUtil = new com.luciad.geometry.cartesian.TLcdContourUtil();

  /**
   * Generates contour levels between the given parameters in a linear scale.
   *
   * @param aMatrix         the {@link ILcdMatrix} instance where the contour levels will be calculated on.
   * @param aNumberOfLevels the number of levels.
   * @param aMinLevel       the minimum contour level that will be used.
   * @param aMaxLevel       the maximum contour level that will be used.
   *
   * @return an array of contour levels.
   */
  public double[] getLinearLevels(ILcdMatrix aMatrix, int aNumberOfLevels, double aMinLevel, double aMaxLevel) {
    // The argument order is kept as number of levels, then minimum, then maximum;
    // applyOnAllContours takes maximum before minimum.
    return contourUtil.getLinearLevels(new MatrixViewAdapter(aMatrix), aNumberOfLevels, aMinLevel, aMaxLevel);
  }

  /**
   * Generates contour levels between the given parameters in a logarithmic scale.
   *
   * @param aMatrix         the {@link ILcdMatrix} instance where the contour levels will be calculated on.
   * @param aNumberOfLevels the number of levels.
   * @param aMinLevel       the minimum contour level that will be used.
   * @param aMaxLevel       the maximum contour level that will be used.
   *
   * @return an array of contour levels.
   */
  public double[] getLogarithmicLevels(ILcdMatrix aMatrix, int aNumberOfLevels, double aMinLevel, double aMaxLevel) {
    return contourUtil.getLogarithmicLevels(new MatrixViewAdapter(aMatrix), aNumberOfLevels, aMinLevel, aMaxLevel);
  }

}
