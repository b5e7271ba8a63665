package com.luciad.tea.hypsometry;

import com.luciad.shape.ILcdMatrixView;

import java.awt.Rectangle;

/**
 * An hypsometric value provider that calculates the orientation with respect to
 * a given reference orientation as the angle between the reference orientation
 * and the projection of the normal on the unit circle, obtained with a
 * hypsometric normal provider, The range of the values is <code>(0,2pi)</code>.
 */
public class TLcdHypsometricOrientationAngle implements ILcdHypsometricValueProvider {

  private double referenceDirectionX;
  private double referenceDirectionY;
  private double referenceAngle;
  private ILcdHypsometricNormalProvider normalProvider;

  // Buffer to prevent creation of double array each time the normal is needed.
  private double[] normalBuffer = new double[3];

  /**
   * Creates a new orientation angle value provider, with an arbitrarily chosen
   * default orientation <code>(0,1)</code> and a
   * <code>TLcdHypsometric2x2NormalProvider</code>.
   *
   * @see TLcdHypsometric2x2NormalProvider
   */
  public TLcdHypsometricOrientationAngle() {
    this(0.0, 1.0);
  }

  /**
   * Configures this orientation angle with the requested reference orientation
   * and a <code>TLcdHypsometric2x2NormalProvider</code>.
   *
   * @param aReferenceDirectionX the x component of the reference orientation of
   * this orientation.
   * @param aReferenceDirectionY the y component of the reference orientation of
   * this orientation.
   * @see TLcdHypsometric2x2NormalProvider
   */
  public TLcdHypsometricOrientationAngle(double aReferenceDirectionX, double aReferenceDirectionY) {
    this(aReferenceDirectionX, aReferenceDirectionY, new TLcdHypsometric2x2NormalProvider());
  }

  /**
   * Configures this orientation angle with the requested reference orientation
   * and hypsometric normal provider.
   *
   * @param aReferenceDirectionX the x component of the reference orientation of
   * this orientation.
   * @param aReferenceDirectionY the y component of the reference orientation of
   * this orientation.
   * @param aHypsometricNormalProvider the hypsometric normal provider used by this
   * orientation to obtain the normal.
   */
  public TLcdHypsometricOrientationAngle(double aReferenceDirectionX, double aReferenceDirectionY,
                                         ILcdHypsometricNormalProvider aHypsometricNormalProvider) {
    // Unlike TLcdHypsometricOrientation, the direction is stored unnormalised; only its angle
    // matters here.
    referenceDirectionX = aReferenceDirectionX;
    referenceDirectionY = aReferenceDirectionY;
    // atan2 gives the reference angle in [-pi, pi]. For example, (0, 1) gives pi/2.
    referenceAngle = Math.atan2(aReferenceDirectionY, aReferenceDirectionX);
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
   * orientation angle.
   *
   * @return the hypsometric normal provider used by this hypsometric
   * orientation angle.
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
    return 0;
  }

  @Override
  public double getMaximumValue() {
    return 2.0 * Math.PI;
  }

  @Override
  public double computeValue(ILcdMatrixView aMatrixView, int aX, int aY, double aElevationScale) {
    // normalBuffer is reused between calls, so this instance is not for concurrent use. A flat
    // normal gives atan2(0, 0) = 0, so it is reported as the reference's opposite offset.
    normalProvider.computeNormal(aMatrixView, aX, aY, aElevationScale, normalBuffer);
    // The difference of two atan2 values lies in (-2pi, 2pi). Adding 2pi once to negatives maps it
    // into [0, 2pi). For example, a normal at 0 with reference pi/2 gives -pi/2 + 2pi = 3pi/2.
    double azimuth = Math.atan2(normalBuffer[1], normalBuffer[0]) - referenceAngle;
    if (azimuth < 0.0) {
      azimuth += 2.0 * Math.PI;
    }
    return azimuth;
  }

}
