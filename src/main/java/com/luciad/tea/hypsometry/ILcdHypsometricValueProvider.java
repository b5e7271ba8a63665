package com.luciad.tea.hypsometry;

import com.luciad.shape.ILcdMatrixView;

import java.awt.Rectangle;

/**
 * Computes a hypsometric value (slope, orientation, ...) per post of an elevation matrix.
 */
public interface ILcdHypsometricValueProvider {

  /**
   * Returns the posts around a post that computeValue reads, as offsets from that post.
   */
  Rectangle getFootPrint();

  /**
   * The lowest value computeValue returns, NaN aside.
   */
  double getMinimumValue();

  /**
   * The highest value computeValue returns, NaN aside.
   */
  double getMaximumValue();

  /**
   * Computes the value at post (aX, aY) of the matrix of elevations; aElevationScale scales the
   * elevations to the units of the matrix's associated points. NaN where it cannot be computed.
   */
  double computeValue(ILcdMatrixView aMatrixView, int aX, int aY, double aElevationScale);
}
