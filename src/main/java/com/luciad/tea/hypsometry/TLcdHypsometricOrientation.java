package com.luciad.tea.hypsometry;

import com.luciad.shape.ILcdMatrixView;

import java.awt.Rectangle;

/**
 * An hypsometric value provider that calculates the orientation with respect to
 * a given reference orientation as the dot product between the reference
 * orientation and the normal obtained with a hypsometric normal provider, which
 * is internally projected to the unit circle. The range of the values is
 * <code>(-1,1)</code>.
 */
public class TLcdHypsometricOrientation implements ILcdHypsometricValueProvider {

  private double referenceDirectionX;
  private double referenceDirectionY;
  private ILcdHypsometricNormalProvider normalProvider;

  // Buffer to prevent creation of double array each time the normal is needed.
  private double[] normalBuffer = new double[3];

  /**
   * Creates a new orientation value provider, with an arbitrarily chosen
   * default orientation <code>(0,1)</code> and a
   * <code>TLcdHypsometric2x2NormalProvider</code>.
   *
   * @see TLcdHypsometric2x2NormalProvider
   */
  public TLcdHypsometricOrientation() {
    this(0.0, 1.0);
  }

  /**
   * Configures this orientation with the requested reference orientation and a
   * <code>TLcdHypsometric2x2NormalProvider</code>.
   *
   * @param aReferenceDirectionX the x component of the reference orientation
   * of this orientation.
   * @param aReferenceDirectionY the y component of the reference orientation
   * of this orientation.
   *
   * @see TLcdHypsometric2x2NormalProvider
   */
  public TLcdHypsometricOrientation(double aReferenceDirectionX, double aReferenceDirectionY) {
    this(aReferenceDirectionX, aReferenceDirectionY, new TLcdHypsometric2x2NormalProvider());
  }

  /**
   * Configures this orientation with the requested reference orientation and
   * hypsometric normal provider.
   *
   * @param aReferenceDirectionX the x component of the reference orientation
   * of this orientation.
   * @param aReferenceDirectionY the y component of the reference orientation
   * of this orientation.
   * @param aHypsometricNormalProvider the hypsometric normal provider used by
   * this orientation to obtain the normal.
   */
  public TLcdHypsometricOrientation(double aReferenceDirectionX, double aReferenceDirectionY,
                                    ILcdHypsometricNormalProvider aHypsometricNormalProvider) {
    // The reference direction is normalised to unit length, so (0, 2) acts as (0, 1); (0, 0) gives
    // NaN components and NaN results.
    final double norm = Math.sqrt(aReferenceDirectionX * aReferenceDirectionX + aReferenceDirectionY * aReferenceDirectionY);
    referenceDirectionX = aReferenceDirectionX / norm;
    referenceDirectionY = aReferenceDirectionY / norm;
    normalProvider = aHypsometricNormalProvider;
  }

  /**
   * Returns the x component of the reference orientation of this orientation.
   *
   * @return the x component of the reference orientation of this orientation.
   */
  public double getReferenceDirectionX() {
    return referenceDirectionX;
  }

  /**
   * Returns the y component of the reference orientation of this orientation.
   *
   * @return the y component of the reference orientation of this orientation.
   */
  public double getReferenceDirectionY() {
    return referenceDirectionY;
  }

  /**
   * Returns the hypsometric normal provider used by this hypsometric
   * orientation.
   *
   * @return the hypsometric normal provider used by this hypsometric
   * orientation.
   */
  public ILcdHypsometricNormalProvider getHypsometricNormalProvider() {
    return normalProvider;
  }

  @Override
  public Rectangle getFootPrint() {
    return normalProvider.getFootPrint();
  }

  @Override
  public double getMinimumValue() {
    return -1.0;
  }

  @Override
  public double getMaximumValue() {
    return 1.0;
  }

  @Override
  public double computeValue(ILcdMatrixView aMatrixView, int aX, int aY, double aElevationScale) {
    // normalBuffer is shared between calls, so one instance must not be used from several threads
    // at once.
    normalProvider.computeNormal(aMatrixView, aX, aY, aElevationScale, normalBuffer);
    double normal_x = normalBuffer[0];
    double normal_y = normalBuffer[1];
    // Only the horizontal part of the normal is used, normalised to unit length, so the value is
    // the cosine of the angle between the slope direction and the reference. Flat terrain has x =
    // y = 0 and yields NaN.
    double norm = Math.sqrt(normal_x * normal_x + normal_y * normal_y);
    // For example, reference (0, 1) and horizontal normal (1, 1) give 1 / sqrt(2), about 0.707.
    return (referenceDirectionX * normal_x + referenceDirectionY * normal_y) / norm;
  }

}
