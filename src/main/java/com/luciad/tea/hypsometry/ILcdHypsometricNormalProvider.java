package com.luciad.tea.hypsometry;

import com.luciad.shape.ILcdMatrixView;

import java.awt.Rectangle;

/**
 * Computes the (not necessarily normalized) upward normal of the terrain at a post of an elevation
 * matrix.
 */
public interface ILcdHypsometricNormalProvider {

  /**
   * Returns the posts around a post that computeNormal reads, as offsets from that post.
   */
  Rectangle getFootPrint();

  /**
   * Stores the normal at post (aX, aY) in aNormalSFCT (x, y, z), with the elevations scaled by
   * aElevationScale.
   */
  void computeNormal(ILcdMatrixView aMatrixView, int aX, int aY, double aElevationScale, double[] aNormalSFCT);
}
