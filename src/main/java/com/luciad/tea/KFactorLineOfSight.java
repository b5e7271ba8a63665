package com.luciad.tea;

import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.transformation.ILcdModelModelTransformation;

/**
 * Determines whether two points are visible, taking a k-factor into account.
 * The k-factor takes into account the refraction of radiowaves through atmosphere.
 * It represents a scaling factor of the effective mean radius of the Earth.
 */
class KFactorLineOfSight extends DefaultPoint2PointIntervisibility {

  /**
   * Constructs a new LineOfSight.
   *
   * @param aFromPoint                    point on the line, from which the line of sight is calculated. Belongs to
   *                                      <code>aFromPointReference</code>.
   * @param aFromPointReference           the reference of <code>aFromPoint</code>.
   * @param aFromPointHeightAboveGround   the height of the point above the ground.
   * @param aToPoint                      point on the line, to which the line of sight is calculated. Belongs to
   *                                      <code>aToPointReference</code>.
   * @param aToPointReference             the reference of <code>aToPoint</code>.
   * @param aToPointHeightAboveGround     the height of the point above the ground.
   * @param aTerrainElevationProvider     the ground elevation used for the line of sight calculation.
   * @param aModelReference               the model reference in which the line of sight will be determined.
   * @param aModel2ModelTransformation    the transformation from the aTerrainElevationProvider model reference to aModelReference.
   * @param aStepInMeters                 distance in meters between two samples on the line.
   * @param aKFactor                      the k-factor, scaling the effective radius of the earth.
   */
  public KFactorLineOfSight ( ILcdPoint aFromPoint, ILcdGeoReference aFromPointReference, double aFromPointHeightAboveGround, ILcdPoint aToPoint, ILcdGeoReference aToPointReference, double aToPointHeightAboveGround, ALcdTerrainElevationProvider aTerrainElevationProvider, ILcdModelReference aModelReference, ILcdModelModelTransformation aModel2ModelTransformation, double aStepInMeters, double aKFactor ) {
    // The superclass is built first, so fCalculator must already exist when the k-factor is
    // applied to it.
    super ( aFromPoint, aFromPointReference, aFromPointHeightAboveGround, aToPoint, aToPointReference, aToPointHeightAboveGround, aTerrainElevationProvider, aModelReference, aModel2ModelTransformation, aStepInMeters );
    setKFactor ( aKFactor );
  }

  /**
   * Sets the k-factor.
   * @param aKFactor the k-factor.
   */
  public void setKFactor ( double aKFactor ) {
    // The k-factor is stored on the superclass's calculator, so calling this again after
    // construction changes all later visibility computations on this object.
    fCalculator.setKFactor ( aKFactor );
  }
}
