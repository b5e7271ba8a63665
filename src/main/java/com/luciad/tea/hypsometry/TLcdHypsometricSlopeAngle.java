package com.luciad.tea.hypsometry;

import com.luciad.shape.ILcdMatrixView;

import java.awt.Rectangle;

/**
 * This class represents a hypsometric value provider to calculate the slope angle of the terrain
 * surface. The angle will be given with respect to a reference direction, usually the Z-axis
 * (up-axis), but it can be any direction.
 * <p/>
 * The slope is calculated using the normal per post (for each post location), so no intermediate
 * raster of normals is needed.
 *
 * @see TLcdHypsometricTileFactory
 */
public class TLcdHypsometricSlopeAngle implements ILcdHypsometricValueProvider {

  private double referenceDirectionX;
  private double referenceDirectionY;
  private double referenceDirectionZ;
  private TLcdHypsometricNormalizedNormalProvider normalProvider;
  private double[] normal;

  /**
   * Constructs a new hypsometric slope angle value provider for the slope angle with repect to the
   * Z-axis.
   */
  public TLcdHypsometricSlopeAngle() {
    this( 0, 0, 1 );
  }

  /**
   * Constructs a new hypsometric slope angle value provider for the slope angle with repect to the
   * reference direction (x, y, z).
   *
   * @param aReferenceDirectionX the X-component of the reference direction
   * @param aReferenceDirectionY the Y-component of the reference direction
   * @param aReferenceDirectionZ the Z-component of the reference direction
   */
  public TLcdHypsometricSlopeAngle( double aReferenceDirectionX, double aReferenceDirectionY, double aReferenceDirectionZ ) {
    this( aReferenceDirectionX, aReferenceDirectionY, aReferenceDirectionZ, new TLcdHypsometric2x2NormalProvider() );
  }

  /**
   * Constructs a new hypsometric slope angle value provider for the slope angle with repect to the
   * reference direction (x, y, z) using the given hypsometric normal provider to compute the
   * normals.
   *
   * @param aReferenceDirectionX       the X-component of the reference direction
   * @param aReferenceDirectionY       the Y-component of the reference direction
   * @param aReferenceDirectionZ       the Z-component of the reference direction
   * @param aHypsometricNormalProvider the hypsometric normal provider to compute the normals
   */
  public TLcdHypsometricSlopeAngle( double aReferenceDirectionX,
                                    double aReferenceDirectionY,
                                    double aReferenceDirectionZ,
                                    ILcdHypsometricNormalProvider aHypsometricNormalProvider ) {
    // Scratch array reused by every computeValue call, so one instance must not compute values on
    // two threads at once.
    normal = new double[]{0, 0, 0};
    // A zero reference direction gives norm 0 and turns every component into NaN, making every
    // computed angle NaN.
    double norm = Math.sqrt( aReferenceDirectionX * aReferenceDirectionX + aReferenceDirectionY * aReferenceDirectionY + aReferenceDirectionZ * aReferenceDirectionZ );
    // Normalising makes the dot product a true cosine, so acos receives a value no larger than 1
    // in magnitude.
    referenceDirectionX = aReferenceDirectionX / norm;
    referenceDirectionY = aReferenceDirectionY / norm;
    referenceDirectionZ = aReferenceDirectionZ / norm;

    normalProvider = new TLcdHypsometricNormalizedNormalProvider( aHypsometricNormalProvider );
  }

  /**
   * Returns the X-component of the reference direction to compute the slope angle with respect to.
   *
   * @return the X-component of the reference direction.
   */
  public double getReferenceDirectionX() {
    return referenceDirectionX;
  }

  /**
   * Returns the Y-component of the reference direction to compute the slope angle with respect to.
   *
   * @return the Y-component of the reference direction.
   */
  public double getReferenceDirectionY() {
    return referenceDirectionY;
  }

  /**
   * Returns the Z-component of the reference direction to compute the slope angle with respect to.
   *
   * @return the Z-component of the reference direction.
   */
  public double getReferenceDirectionZ() {
    return referenceDirectionZ;
  }

  /**
   * Returns the hypsometric normal provider to compute the normals, that are needed to compute the
   * slope angle value.
   *
   * @return the hypsometric normal provider.
   */
  public ILcdHypsometricNormalProvider getHypsometricNormalProvider() {
    return normalProvider.getHypsometricNormalProvider();
  }

  public Rectangle getFootPrint() {
    return normalProvider.getFootPrint();
  }

  public double getMinimumValue() {
    return 0.0;
  }

  /**
   * Range matches the clamped acos result; the tile decoder uses these bounds to map angles onto
   * integer pixel values.
   */
  public double getMaximumValue() {
    return Math.PI / 2.0;
  }

  public double computeValue( ILcdMatrixView aMatrixView, int aX, int aY, double aElevationScale ) {
    normalProvider.computeNormal( aMatrixView, aX, aY, aElevationScale, normal );

    double cos_slope = referenceDirectionX * normal[0] + referenceDirectionY * normal[1] + referenceDirectionZ * normal[2];

    // Clamping at 0 caps the angle at pi/2, the declared maximum, for surfaces facing away from
    // the reference direction.
    if ( cos_slope < 0.0 ) {
      cos_slope = 0.0;
    }
    // For example a cosine of 1 gives an angle of 0 and a cosine of 0.5 gives about 1.047 radians.
    return Math.acos( cos_slope );
  }
}
