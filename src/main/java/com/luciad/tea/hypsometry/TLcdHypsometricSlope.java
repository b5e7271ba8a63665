package com.luciad.tea.hypsometry;

import com.luciad.shape.ILcdMatrixView;

import java.awt.Rectangle;

/**
 * This class represents a hypsometric value provider to calculate the (cosine of the) slope of the
 * terrain surface. The slope will be given with respect to a reference direction, usually the
 * Z-axis (up-axis), but it can be any direction.
 * <p/>
 * Note that the cosine is computed rather than the actual slope angle; see
 * {@link TLcdHypsometricSlopeAngle} for the angle itself.
 * <p/>
 * The slope is calculated using the normal per post (for each post location), so no intermediate
 * raster of normals is needed.
 */
public class TLcdHypsometricSlope implements ILcdHypsometricValueProvider {

  private double referenceDirectionX;
  private double referenceDirectionY;
  private double referenceDirectionZ;
  private TLcdHypsometricNormalizedNormalProvider normalProvider;
  private double[] normal;

  /**
   * Constructs a new hypsometric slope value provider for the slope with repect to the Z-axis.
   */
  public TLcdHypsometricSlope() {
    this( 0, 0, 1 );
  }

  /**
   * Constructs a new hypsometric slope value provider for the slope with repect to the reference
   * direction (x, y, z).
   * @param aReferenceDirectionX the X-component of the reference direction
   * @param aReferenceDirectionY the Y-component of the reference direction
   * @param aReferenceDirectionZ the Z-component of the reference direction
   */
  public TLcdHypsometricSlope( double aReferenceDirectionX, double aReferenceDirectionY, double aReferenceDirectionZ ) {
    this( aReferenceDirectionX, aReferenceDirectionY, aReferenceDirectionZ, new TLcdHypsometric2x2NormalProvider() );
  }

  /**
   * Constructs a new hypsometric slope value provider for the slope with repect to the reference
   * direction (x, y, z) using the given hypsometric normal provider to compute the normals.
   * @param aReferenceDirectionX      the X-component of the reference direction
   * @param aReferenceDirectionY      the Y-component of the reference direction
   * @param aReferenceDirectionZ      the Z-component of the reference direction
   * @param aHypsometricNormalProvider the hypsometric normal provider to compute the normals
   */
  public TLcdHypsometricSlope( double aReferenceDirectionX,
                               double aReferenceDirectionY,
                               double aReferenceDirectionZ,
                               ILcdHypsometricNormalProvider aHypsometricNormalProvider ) {
    // Scratch array reused by every computeValue call, so one instance must not compute values on
    // two threads at once.
    normal = new double[]{0, 0, 0};
    // A zero reference direction gives norm 0 and turns every component into NaN, making every
    // computed value NaN.
    double norm = Math.sqrt( aReferenceDirectionX * aReferenceDirectionX + aReferenceDirectionY * aReferenceDirectionY + aReferenceDirectionZ * aReferenceDirectionZ );
    // Normalising makes the dot product with the unit normal a true cosine, for example (0, 0, 2)
    // becomes (0, 0, 1).
    referenceDirectionX = aReferenceDirectionX / norm;
    referenceDirectionY = aReferenceDirectionY / norm;
    referenceDirectionZ = aReferenceDirectionZ / norm;

    normalProvider = new TLcdHypsometricNormalizedNormalProvider( aHypsometricNormalProvider );
  }

  /**
   * Returns the X-component of the reference direction to compute the slope with respect to.
   * @return the X-component of the reference direction.
   */
  public double getReferenceDirectionX() {
    return referenceDirectionX;
  }

  /**
   * Returns the Y-component of the reference direction to compute the slope with respect to.
   * @return the Y-component of the reference direction.
   */
  public double getReferenceDirectionY() {
    return referenceDirectionY;
  }

  /**
   * Returns the Z-component of the reference direction to compute the slope with respect to.
   * @return the Z-component of the reference direction.
   */
  public double getReferenceDirectionZ() {
    return referenceDirectionZ;
  }

  /**
   * Returns the hypsometric normal provider to compute the normals, that are needed to compute the
   * slope value.
   * @return the hypsometric normal provider. 
   */
  public ILcdHypsometricNormalProvider getHypsometricNormalProvider() {
    return normalProvider.getHypsometricNormalProvider();
  }

  public Rectangle getFootPrint() {
    return normalProvider.getFootPrint();
  }

  /**
   * Range matches the clamped cosine in computeValue; the tile decoder uses these bounds to map
   * values onto integer pixel values.
   */
  public double getMinimumValue() {
    return 0.0;
  }

  public double getMaximumValue() {
    return 1.0;
  }

  public double computeValue( ILcdMatrixView aMatrixView, int aX, int aY, double aElevationScale ) {
    normalProvider.computeNormal( aMatrixView, aX, aY, aElevationScale, normal );

    // Cosine of the angle between the unit normal and the unit reference direction; flat terrain
    // with reference (0, 0, 1) gives 1.
    double cos_slope = referenceDirectionX * normal[0] + referenceDirectionY * normal[1] + referenceDirectionZ * normal[2];

    // Surfaces facing away from the reference direction are clamped to 0, keeping results within
    // the declared range of 0 to 1.
    if ( cos_slope < 0.0 ) {
      cos_slope = 0.0;
    }
    return cos_slope;
  }
}
