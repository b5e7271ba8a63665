package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.view.gxy.ILcdGXYView;

/**
 * Creates various {@link ILcdPoint2PointIntervisibility} implementations.
 * This {@link ILcdPoint2PointIntervisibility} interface provides an interface for point to point
 * calculating.
 *
 */
public class TLcdP2PFactory {

  /**
   * Shared stateless instance, passed where a model-model transformation argument is required.
   */
  private static final IdentityModelTransformation defaultTransformation = new IdentityModelTransformation();

  /**
   * Each factory has its own coverage factory. Status listeners on that inner factory are not
   * exposed through this class.
   */
  private TLcdP2PCoverageFactory coverageFactory = new TLcdP2PCoverageFactory();

  /**
   * Creates a line of sight between the location {@code aFromPoint} and location {@code aToPoint}.
   * {@code aFromPointHeightAboveGround} is the height of the {@code aFromPoint} above the ground level(in meters).
   * {@code aToPointHeightAboveGround} is the height of the {@code aToPoint} above the ground level(in meters).
   *
   * @param aFromPoint                 the start location of the line of sight.
   * @param aToPoint                   the end location of the line of sight.
   * @param aFromPointHeightAboveGround height of {@code aFromPoint} in meters above ground level.
   * @param aToPointHeightAboveGround   height of {@code aToPoint} in meters above ground level.
   * @param aRasters               the map of raster grids.
   * @return visibility of the line of sight by value.
   */
  public ILcdPoint2PointIntervisibility createPoint2PointIntervisibility(ILcdPoint aFromPoint,
                                                                         ILcdPoint aToPoint,
                                                                         double aFromPointHeightAboveGround,
                                                                         double aToPointHeightAboveGround,
                                                                         ILcdRaster[] aRasters) {
    // Assumes both points and the rasters are in the shared WGS84 reference. The casts to
    // ILcdModelReference require that object to implement that interface, otherwise a
    // ClassCastException is thrown.
    return this.createPoint2PointIntervisibility(aFromPoint, RadarCoverageCalculator.WGS84_REFERENCE, aFromPointHeightAboveGround,
                                                 aToPoint, RadarCoverageCalculator.WGS84_REFERENCE, aToPointHeightAboveGround,
                                                 (ILcdModelReference) RadarCoverageCalculator.WGS84_REFERENCE, aRasters, (ILcdModelReference) RadarCoverageCalculator.WGS84_REFERENCE);
  }

  /**
   * Creates a line of sight between the location {@code aFirstPoint} and location {@code aSecondPoint}.
   *
   * @param aFirstPoint               the start location of the line of sight.
   * @param aFirstPointReference      the start location reference.
   * @param aFirstPointHeightAboveGround the height of {@code aFirstPoint} above the ground level(in meters).
   * @param aSecondPoint              the end location of the line of sight.
   * @param aSecondPointReference     the end location reference.
   * @param aSecondPointHeightAboveGround the height of {@code aSecondPoint} above the ground level(in meters).
   * @param aTargetReference          the resulting reference of the computation.
   * @param aRasters              the map of raster grids.
   * @param aRastersReference     the grids reference.
   * @return visibility of the line of sight by value.
   */
  public ILcdPoint2PointIntervisibility createPoint2PointIntervisibility(ILcdPoint aFirstPoint,
                                                                         ILcdGeoReference aFirstPointReference,
                                                                         double aFirstPointHeightAboveGround,
                                                                         ILcdPoint aSecondPoint,
                                                                         ILcdGeoReference aSecondPointReference,
                                                                         double aSecondPointHeightAboveGround,
                                                                         ILcdModelReference aTargetReference,
                                                                         ILcdRaster[] aRasters,
                                                                         ILcdModelReference aRastersReference
  ) {
    // The step is 1% of the distance between the two points, so the line gets about 100 samples
    // whatever its length. The great-circle distance between the points converted to lon/lat is
    // multiplied by 111196.67197381073, the metres per degree used here. Example: points
    // 0.5 apart give 0.01 * 0.5 * 111196.67, about 556 m per step. If the two points coincide, the
    // step is 0.
    return new DefaultPoint2PointIntervisibility(aFirstPoint,
                                                 aFirstPointReference, aFirstPointHeightAboveGround,
                                                 aSecondPoint,
                                                 aSecondPointReference, aSecondPointHeightAboveGround,
                                                 new ReferencedRasterElevationProvider(aRasters, aRastersReference),
                                                 aTargetReference, new TLcdGeoReference2GeoReference(),
                                                 .01 * TLcdSphereUtil.greatCircleDistance(TLcdRadarP2PFactory.toLonLat(aFirstPoint, aFirstPointReference),
                                                                                          TLcdRadarP2PFactory.toLonLat(aSecondPoint, aSecondPointReference)) * EarthMath.METERS_PER_DEGREE);
  }


  /**
   * Creates a line of sight between the location {@code aFromPoint} and location {@code aToPoint}.
   * {@code aFromPointHeightAboveGround} is the height of the {@code aFromPoint} above the ground level(in meters).
   * {@code aToPointHeightAboveGround} is the height of the {@code aToPoint} above the ground level(in meters).
   * <p>
   * As model space the grids of the passed GXY view are used.
   *
   * @param aFromPoint                 the start location of the line of sight.
   * @param aToPoint                   the end location of the line of sight.
   * @param aFromPointHeightAboveGround height of {@code aFromPoint} in meters above ground level.
   * @param aToPointHeightAboveGround   height of {@code aToPoint} in meters above ground level.
   * @param aGXYView               the gxy view whose grids will be used.
   * @return visibility of the line of sight by value.
   */
  public ILcdPoint2PointIntervisibility createPoint2PointIntervisibility(ILcdPoint aFromPoint,
                                                                         ILcdPoint aToPoint,
                                                                         double aFromPointHeightAboveGround,
                                                                         double aToPointHeightAboveGround,
                                                                         ILcdGXYView aGXYView) {
    // Same 1% step rule as above, but elevations come from the view's rasters and the identity
    // transformation is used.
    return new DefaultPoint2PointIntervisibility(
        aFromPoint, RadarCoverageCalculator.WGS84_REFERENCE, aFromPointHeightAboveGround,
        aToPoint, RadarCoverageCalculator.WGS84_REFERENCE, aToPointHeightAboveGround,
        new ViewElevationRasters(aGXYView),
        (ILcdModelReference) RadarCoverageCalculator.WGS84_REFERENCE, defaultTransformation,
        .01 * TLcdSphereUtil.greatCircleDistance(aFromPoint, aToPoint) * EarthMath.METERS_PER_DEGREE);
  }


  /**
   * Creates a line of sight between the location {@code aFirstPoint} and location {@code aSecondPoint}.
   *
   * @param aFirstPoint                 the start location of the line of sight.
   * @param aFirstPointReference        the start location reference.
   * @param aFirstPointHeightAboveGround the height of {@code aFirstPoint} above the ground level.
   * @param aSecondPoint                the end location of the line of sight.
   * @param aSecondPointReference       the end location reference.
   * @param aSecondPointHeightAboveGround the height of {@code aSecondPoint} above the ground level.
   * @param aTerrainElevationProvider   the terrain elevation provider.
   * @param aTargetReference            the resulting reference of the computation.
   * @param aModelModelTransformation   a model-model transformation; not used.
   * @param aStepInMeters               the distance in meters between two adjacent sampling points.
   * @return visibility of the line of sight by value.
   */

  public ILcdExtendedPoint2PointIntervisibility createPoint2PointIntervisibility(ILcdPoint aFirstPoint,
                                                                                 ILcdGeoReference aFirstPointReference,
                                                                                 double aFirstPointHeightAboveGround,
                                                                                 ILcdPoint aSecondPoint,
                                                                                 ILcdGeoReference aSecondPointReference,
                                                                                 double aSecondPointHeightAboveGround,
                                                                                 ALcdTerrainElevationProvider aTerrainElevationProvider,
                                                                                 ILcdModelReference aTargetReference,
                                                                                 ILcdModelModelTransformation aModelModelTransformation,
                                                                                 double aStepInMeters) {

    // Fixed-radius spherical earth with a k-factor of 1.0, so no atmospheric refraction scaling is
    // applied.
    TLcdP2PRadarPropagationFunction p2p_propagation_function = new TLcdP2PRadarPropagationFunction( TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS,
                                                                                                    aTerrainElevationProvider,
                                                                                                    1.0 );

    // Both heights are interpreted relative to the terrain (ABOVE_GROUND_LEVEL), so no geoid
    // warning can be raised here. The model-model transformation argument is ignored.
    TLcdP2PCoverage p2p_coverage = new TLcdP2PCoverage( aFirstPoint,
                                                        aFirstPointReference,
                                                        aFirstPointHeightAboveGround,
                                                        TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL,
                                                        aSecondPoint,
                                                        aSecondPointReference,
                                                        aSecondPointHeightAboveGround,
                                                        TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL,
                                                        aStepInMeters );
    // The cast requires aTargetReference to also be an ILcdGeoReference, otherwise a
    // ClassCastException is thrown.
    return coverageFactory.createPoint2PointIntervisibility(p2p_propagation_function, p2p_coverage, (ILcdGeoReference) aTargetReference, aTerrainElevationProvider);
  }


}
