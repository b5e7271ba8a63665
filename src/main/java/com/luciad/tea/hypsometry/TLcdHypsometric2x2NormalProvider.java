package com.luciad.tea.hypsometry;

import com.luciad.shape.ILcdMatrixView;

import java.awt.Rectangle;

/**
 * Hypsometric normal provider that computes the normal of the 2x2 cell whose lower-left post is the
 * requested post, as the cross product of the cell's two diagonals. The <code>z</code> component is
 * divided by the elevation scale.
 */
public class TLcdHypsometric2x2NormalProvider implements ILcdHypsometricNormalProvider {

  /**
   * Offsets 0 to 1 in x and y. computeNormal reads posts aX + 1 and aY + 1, so the requested post
   * must not lie on the last column or row.
   */
  private Rectangle fFootPrint = new Rectangle(0, 0, 2, 2);

  @Override
  public Rectangle getFootPrint() {
    return fFootPrint;
  }

  @Override
  public void computeNormal(ILcdMatrixView aMatrixView, int aX, int aY, double aElevationScale, double[] aNormalSFCT) {
    // Diagonal from the lower-left to the upper-right post.
    double d1_x = aMatrixView.retrieveAssociatedPointX(aX + 1, aY + 1) - aMatrixView.retrieveAssociatedPointX(aX, aY);
    double d1_y = aMatrixView.retrieveAssociatedPointY(aX + 1, aY + 1) - aMatrixView.retrieveAssociatedPointY(aX, aY);
    double d1_z = aMatrixView.getValue(aX + 1, aY + 1) - aMatrixView.getValue(aX, aY);
    // Diagonal from the lower-right to the upper-left post.
    double d2_x = aMatrixView.retrieveAssociatedPointX(aX, aY + 1) - aMatrixView.retrieveAssociatedPointX(aX + 1, aY);
    double d2_y = aMatrixView.retrieveAssociatedPointY(aX, aY + 1) - aMatrixView.retrieveAssociatedPointY(aX + 1, aY);
    double d2_z = aMatrixView.getValue(aX, aY + 1) - aMatrixView.getValue(aX + 1, aY);
    // Their cross product points upwards; elevations times the scale give the same direction as z
    // divided by it.
    aNormalSFCT[0] = d1_y * d2_z - d1_z * d2_y;
    aNormalSFCT[1] = d1_z * d2_x - d1_x * d2_z;
    // aElevationScale must not be zero, or this component becomes infinite or NaN.
    aNormalSFCT[2] = (d1_x * d2_y - d1_y * d2_x) / aElevationScale;
  }
}
