package com.luciad.tea.hypsometry;

import com.luciad.shape.ILcdMatrixView;

import java.awt.Rectangle;

/**
 * A wrapper for hypsometric normal providers, that normalizes the normal length
 * to unity.
 */
public class TLcdHypsometricNormalizedNormalProvider implements ILcdHypsometricNormalProvider {

  private ILcdHypsometricNormalProvider normalProvider;

  /**
   * Configures this provider using the given hypsometric normal provider.
   *
   * @param aHypsometricNormalProvider the hypsometric normal provider used by
   * this provider to obtain the normal.
   */
  public TLcdHypsometricNormalizedNormalProvider(ILcdHypsometricNormalProvider aHypsometricNormalProvider) {
    normalProvider = aHypsometricNormalProvider;
  }

  /**
   * Returns the hypsometric normal provider used by this provider to obtain the
   * normal.
   * @return the hypsometric normal provider used by this provider to obtain the
   * normal.
   */
  public ILcdHypsometricNormalProvider getHypsometricNormalProvider() {
    return normalProvider;
  }

  @Override
  public Rectangle getFootPrint() {
    return normalProvider.getFootPrint();
  }

  @Override
  public void computeNormal(ILcdMatrixView aMatrixView, int aX, int aY, double aElevationScale, double[] aNormalSFCT) {
    // Compute non-normalized normal.
    normalProvider.computeNormal(aMatrixView, aX, aY, aElevationScale, aNormalSFCT);
    double normal_x = aNormalSFCT[0];
    double normal_y = aNormalSFCT[1];
    double normal_z = aNormalSFCT[2];
    // Normalize the normal.
    double norm = Math.sqrt(normal_x * normal_x + normal_y * normal_y + normal_z * normal_z);
    aNormalSFCT[0] = normal_x / norm;
    aNormalSFCT[1] = normal_y / norm;
    aNormalSFCT[2] = normal_z / norm;
  }

}
