package com.luciad.tea.hypsometry;

import com.luciad.shape.ILcdMatrixView;

import java.awt.Rectangle;

/**
 * Default implementation of an hypsometric normal provider. It can compute a normal
 * over an arbitrarily sized and offset rectangular foot print.
 * <p>
 * It computes a plane for the heights in the foot print, using least squares
 * regression on the heights relative to the average of the heights in the foot
 * print, with coordinates taken relative to the center point. The normal to that
 * plane is returned, with its <code>z</code> component divided by the elevation
 * scale.
 */
public class TLcdHypsometricNormalProvider implements
                                           ILcdHypsometricNormalProvider {

  private Rectangle footPrint;

  /**
   * Configures this normal provider with a 3x3 foot print centered on the
   * requested point.
   */
  public TLcdHypsometricNormalProvider() {
    // Offsets (-1, -1) and size 3x3 cover the cells from aX-1 to aX+1 and aY-1 to aY+1.
    this(new Rectangle(-1, -1, 3, 3));
  }

  /**
   * Configures this normal provider with the given foot print.
   *
   * @param aFootPrint the foot print of this normal provider.
   */
  public TLcdHypsometricNormalProvider(Rectangle aFootPrint) {
    footPrint = aFootPrint;
  }

  /**
   * Returns the foot print of this normal provider.
   *
   * @return the foot print of this normal provider.
   */
  @Override
  public Rectangle getFootPrint() {
    return footPrint;
  }

  @Override
  public void computeNormal(ILcdMatrixView aMatrixView, int aX, int aY, double aElevationScale, double[] aNormalSFCT) {
    // Cells from x1 to x2-1 and y1 to y2-1 are read. The matrix view must accept these indices,
    // including off-edge ones near the border.
    int x1 = aX + footPrint.x;
    int y1 = aY + footPrint.y;
    int x2 = x1 + footPrint.width;
    int y2 = y1 + footPrint.height;
    // Compute the average height over the foot print.
    double average = 0.0;
    for (int y = y1; y < y2; y++) {
      for (int x = x1; x < x2; x++) {
        average += aMatrixView.getValue(x, y);
      }
    }
    // Dividing by the cell count gives the mean; an empty foot print gives 0/0 = NaN.
    average /= footPrint.width * footPrint.height;
    double x0 = aMatrixView.retrieveAssociatedPointX(aX, aY);
    double y0 = aMatrixView.retrieveAssociatedPointY(aX, aY);
    double sum_xx = 0.0;
    double sum_xy = 0.0;
    double sum_yy = 0.0;
    double sum_xz = 0.0;
    double sum_yz = 0.0;
    // Sum the products of the offsets in the three dimensions of the
    // neighborhood, using the height relative to the average.
    for (int y = y1; y < y2; y++) {
      for (int x = x1; x < x2; x++) {
        double delta_x = aMatrixView.retrieveAssociatedPointX(x, y) - x0;
        double delta_y = aMatrixView.retrieveAssociatedPointY(x, y) - y0;
        // The height is measured as average minus value, so higher cells get negative delta_z.
        // This sign makes the normal point upward (positive z) for the fitted plane.
        double delta_z = average - aMatrixView.getValue(x, y);
        sum_xx += delta_x * delta_x;
        sum_xy += delta_x * delta_y;
        sum_yy += delta_y * delta_y;
        sum_xz += delta_x * delta_z;
        sum_yz += delta_y * delta_z;
      }
    }
    // Compute normal components with matrix algebra.
    aNormalSFCT[0] = sum_yy * sum_xz - sum_xy * sum_yz;
    aNormalSFCT[1] = sum_xx * sum_yz - sum_xy * sum_xz;
    // Dividing z by the elevation scale makes a larger scale steepen the slopes relative to the
    // vertical.
    aNormalSFCT[2] = (sum_xx * sum_yy - sum_xy * sum_xy) / aElevationScale;
  }

}
