package com.luciad.tea;

import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.transformation.ILcdModelModelTransformation;

/**
 * Determines whether two points, each at a height above the ground, see each other over the terrain of the given
 * elevation provider, on a spherical earth of fixed radius. The answer comes from a radar propagation function run
 * for a point-to-point coverage of the two points, as {@link TLcdP2PFactory} joins them; the k-factor is 1 unless
 * set otherwise on the calculator.
 */
class DefaultPoint2PointIntervisibility implements ILcdPoint2PointIntervisibility {

  final Calculator fCalculator;

  /**
   * @param aFromPoint                  the point from which the line of sight is calculated, in aFromPointReference.
   * @param aFromPointReference         the reference of aFromPoint.
   * @param aFromPointHeightAboveGround the height of aFromPoint above the ground.
   * @param aToPoint                    the point to which the line of sight is calculated, in aToPointReference.
   * @param aToPointReference           the reference of aToPoint.
   * @param aToPointHeightAboveGround   the height of aToPoint above the ground.
   * @param aTerrainElevationProvider   the ground elevation used for the line of sight calculation.
   * @param aModelReference             the geodetic reference in which the line of sight is determined.
   * @param aModel2ModelTransformation  the transformation from the provider's reference to aModelReference; not used,
   *                                    the propagation function projects the points itself.
   * @param aStepInMeters               distance in meters between two samples on the line.
   */
  public DefaultPoint2PointIntervisibility(ILcdPoint aFromPoint, ILcdGeoReference aFromPointReference, double aFromPointHeightAboveGround,
                                           ILcdPoint aToPoint, ILcdGeoReference aToPointReference, double aToPointHeightAboveGround,
                                           ALcdTerrainElevationProvider aTerrainElevationProvider, ILcdModelReference aModelReference,
                                           ILcdModelModelTransformation aModel2ModelTransformation, double aStepInMeters) {
    // The model reference must also be an ILcdGeoReference, otherwise this throws
    // ClassCastException. Both heights are taken as above ground level, and the step becomes the
    // sample spacing of the coverage.
    fCalculator = new Calculator(new TLcdP2PCoverage(aFromPoint, aFromPointReference, aFromPointHeightAboveGround, TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL,
                                                     aToPoint, aToPointReference, aToPointHeightAboveGround, TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL,
                                                     aStepInMeters),
                                 (ILcdGeoReference) aModelReference, aTerrainElevationProvider);
  }

  @Override
  public ILcdPoint getFromPoint() {
    // Each getter reads the calculator's current intervisibility, so a k-factor change affects
    // every later answer, including the points and heights.
    return fCalculator.fIntervisibility.getFromPoint();
  }

  @Override
  public ILcdPoint getToPoint() {
    return fCalculator.fIntervisibility.getToPoint();
  }

  @Override
  public double getFromPointHeightAboveGround() {
    return fCalculator.fIntervisibility.getFromPointHeightAboveGround();
  }

  @Override
  public double getToPointHeightAboveGround() {
    return fCalculator.fIntervisibility.getToPointHeightAboveGround();
  }

  @Override
  public boolean isIntervisible() {
    return fCalculator.fIntervisibility.isIntervisible();
  }

  @Override
  public boolean isIntervisibilityCertain() {
    return fCalculator.fIntervisibility.isIntervisibilityCertain();
  }

  /**
   * Joins the coverage with a fixed-radius radar propagation function of the current k-factor, through a
   * point-to-point coverage factory.
   */
  static class Calculator {
    private final TLcdP2PCoverageFactory fFactory = new TLcdP2PCoverageFactory();
    private final TLcdP2PCoverage fCoverage;
    private final ILcdGeoReference fReference;
    private final ALcdTerrainElevationProvider fTerrainElevationProvider;
    /**
     * Never null after construction; it is replaced on every setKFactor call.
     */
    private ILcdExtendedPoint2PointIntervisibility fIntervisibility;

    Calculator(TLcdP2PCoverage aCoverage, ILcdGeoReference aReference, ALcdTerrainElevationProvider aTerrainElevationProvider) {
      fCoverage = aCoverage;
      fReference = aReference;
      fTerrainElevationProvider = aTerrainElevationProvider;
      // Setting the k-factor here makes sure an intervisibility exists before any question is
      // asked.
      setKFactor(1.0);
    }

    /**
     * Sets the k-factor for all later answers.
     * @param aKFactor the scaling factor of the earth's radius, strictly positive.
     */
    void setKFactor(double aKFactor) {
      // The previous intervisibility is replaced, so answers given after this call come from a
      // function with the new k-factor, and any status computed earlier is not reused.
      fIntervisibility = fFactory.createPoint2PointIntervisibility(
          new TLcdP2PRadarPropagationFunction(TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS, fTerrainElevationProvider, aKFactor),
          fCoverage, fReference, fTerrainElevationProvider);
    }
  }
}
