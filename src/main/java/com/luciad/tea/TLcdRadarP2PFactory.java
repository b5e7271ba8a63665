package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.view.gxy.ILcdGXYView;

/**
 * <p>Factory class that offers methods to create point-to-point intervisibility calculations supported by the Tactical Edge&trade; package.</p>
 * <p>A point-to-point coverage calculator calculates intervisibility between two points within some elevation surface.</p>
 * TODO: add overviews of different radar coverage calculations
 * TODO: document use of coordinate reference systems (ILcdGeoReference) and units of measurement (meter, degrees, free units)
 * TODO: document the supported height modes (above general geoid, above ground level, above terrain)
 * TODO: document the elevation provider, use of ALcdTerrainElevationProvider, the default elevation provider based on rasters, ...
 */
public class TLcdRadarP2PFactory {

  /**
   * One instance is shared by all factories. It is passed as the model-model transformation
   * whenever elevations come from a GXY view.
   */
  private static final IdentityModelTransformation gxyViewModelTransformation = new IdentityModelTransformation();

  private TLcdP2PCoverageFactory p2pCoverageFactory;


  /**
   * Creates a new <code>TLcdRadarP2PFactory</code> instance, which uses WGS84 as default coordinate reference system.
   */
  public TLcdRadarP2PFactory() {
    super();
    // Per-instance point-to-point factory, reused by every call.
    p2pCoverageFactory = new TLcdP2PCoverageFactory();
  }


  /**
   * Creates a new ILcdPoint2PointIntervisibility, based on the provided point-to-point allocation
   * parameters, the elevation dataset and the observation preference parameter.
   * The two points are expected to be provided in WGS84 coordinates.
   * @param aFromPoint     the first point, whose geographic coordinates are expressed in WGS84 coordinates.
   * @param aToPoint       the second point, whose geographic coordinates are expressed in WGS84 coordinates.
   * @param aFromPointHeightAboveGround the height above ground of the first point (in meters).
   * @param aToPointHeightAboveGround the height above ground of the second point (in meters).
   * @param aRasters       a set of rasters used to determine topological elevation or geometrical elevation. When multiple rasters are employed to
   *                       represent different datasets, the order in the array is in function of their decreased visibility priority or height (alpha for opacity).
   *                       This order means that each successive element in the array has less visibility priority than the previous one.
   *                       In another words, the first element of the raster array is the one with the highest visibility priority.
   * @param aKFactor       the atmospheric correction factor. See {@link TLcdEarthRepresentationMode} for more details.
   * @return a new instance of {@link ILcdPoint2PointIntervisibility}, containing the point-to-point intervisibility calculation information.
   */
  public ILcdPoint2PointIntervisibility createPoint2PointIntervisibility(ILcdPoint aFromPoint,
                                                                         ILcdPoint aToPoint,
                                                                         double aFromPointHeightAboveGround,
                                                                         double aToPointHeightAboveGround,
                                                                         ILcdRaster[] aRasters,
                                                                         double aKFactor) {
    // Points, rasters and target are all WGS84. The casts require the WGS84 reference object to
    // implement ILcdModelReference; otherwise a ClassCastException is thrown.
    return createPoint2PointIntervisibility(aFromPoint,
                                              RadarCoverageCalculator.WGS84_REFERENCE,
                                              aFromPointHeightAboveGround,
                                              aToPoint,
                                              RadarCoverageCalculator.WGS84_REFERENCE,
                                              aToPointHeightAboveGround,
                                              (ILcdModelReference) RadarCoverageCalculator.WGS84_REFERENCE,
                                              aRasters,
                                              (ILcdModelReference) RadarCoverageCalculator.WGS84_REFERENCE,
                                              aKFactor);
  }


  /**
   * <p>Creates a new {@link ILcdPoint2PointIntervisibility}, based on the provided point-to-point allocation parameters, the elevation dataset and
   * the observation preference parameter.</p>
   * <p>Points are expressed in the specified ILcdGeoReference coordinates.</p>
   * @param aFromPoint               The first point, whose geographic coordinates are expressed in the specified
   *                                 ILcdGeoReference.
   * @param aFromPointReference      The geo reference with which the first point's coordinates are expressed.
   * @param aFromPointHeightAboveGround             The first point height above ground (in meters)
   * @param aToPoint                 The second point, whose geographic coordinates are expressed in the specified
   *                                 ILcdGeoReference.
   * @param aToPointReference        The geo reference with which the second point's coordinates are expressed.
   * @param aToPointHeightAboveGround               The second point height above ground (in meters)
   * @param aTargetReference         The geo reference in which the resulting raster and coverage information will be delivered.
   * @param aRasters                 A set of rasters used to determine topological elevation or geometrical elevation. When multiple rasters are
   *                                 employed to represent different datasets, the order in the array is in function of their decreased
   *                                 visibility priority or height (alpha for opacity). This order means that each successive element in the
   *                                 array has less visibility priority than the previous one. In another words, the first element of the raster
   *                                 array is the one with the highest visibility priority.
   * @param aRastersReference        A 2D {@link ILcdGeoReference} which describes the coordinate system used for locating the points
   *                                 of the specified elevation rasters.
   * @param aKFactor                 The atmospheric correction factor. See {@link TLcdEarthRepresentationMode} for more details.
   * @return A new instance of {@link ILcdPoint2PointIntervisibility}, containing the point-to-point intervisibility calculation information.
   */
  public ILcdPoint2PointIntervisibility createPoint2PointIntervisibility(
      ILcdPoint aFromPoint,
      ILcdGeoReference aFromPointReference,
      double aFromPointHeightAboveGround,
      ILcdPoint aToPoint,
      ILcdGeoReference aToPointReference,
      double aToPointHeightAboveGround,
      ILcdModelReference aTargetReference,
      ILcdRaster[] aRasters,
      ILcdModelReference aRastersReference,
      double aKFactor) {
    // The sampling step is one hundredth of the great-circle distance scaled by
    // 111196.67197381073. The distance is computed from the points converted to WGS84 lon/lat
    // degrees. Example: a distance of 0.5 gives 0.005 * 111196.67, about 556 m. Identical
    // points give a step of 0. A new reference-to-reference transformation is created on each
    // call.
    return createPoint2PointIntervisibility(aFromPoint,
                                              aFromPointReference,
                                              aFromPointHeightAboveGround,
                                              aToPoint,
                                              aToPointReference,
                                              aToPointHeightAboveGround,
                                              new ReferencedRasterElevationProvider(aRasters, aRastersReference),
                                              aTargetReference,
                                              new TLcdGeoReference2GeoReference(),
                                              0.01 * TLcdSphereUtil.greatCircleDistance(toLonLat(aFromPoint, aFromPointReference),
                                                                                        toLonLat(aToPoint, aToPointReference)) * EarthMath.METERS_PER_DEGREE,
                                              aKFactor);
  }

  /**
   * <p>Creates a new {@link ILcdPoint2PointIntervisibility}, based on the provided point-to-point allocation parameters, the elevation dataset and
   * the observation preference parameter delivered by the specified GXY view.</p>
   * <p>The two points are expected to be provided in WGS84 coordinates.</p>
   *
   * @param aFromPoint     the first point, whose geographic coordinates are expressed in WGS84 coordinates.
   * @param aToPoint       the second point, whose geographic coordinates are expressed in WGS84 coordinates.
   * @param aFromPointHeightAboveGround the height above ground of the first point (in meters).
   * @param aToPointHeightAboveGround the height above ground of the second point (in meters).
   * @param aGXYView       a view with rendered elevation data. The content is used to retrieve elevation information.
   * @param aKFactor       the atmospheric correction factor. See {@link TLcdEarthRepresentationMode} for more details.
   *
   * @return a new instance of {@link ILcdPoint2PointIntervisibility}, containing the point-to-point intervisibility calculation information.
   */
  public ILcdPoint2PointIntervisibility createPoint2PointIntervisibility(ILcdPoint aFromPoint,
                                                                         ILcdPoint aToPoint,
                                                                         double aFromPointHeightAboveGround,
                                                                         double aToPointHeightAboveGround,
                                                                         ILcdGXYView aGXYView,
                                                                         double aKFactor) {
    // Elevations come from the view's content rather than from rasters, with the shared
    // transformation. The step follows the same rule as the raster overload.
    return createPoint2PointIntervisibility(aFromPoint,
                                              RadarCoverageCalculator.WGS84_REFERENCE,
                                              aFromPointHeightAboveGround,
                                              aToPoint,
                                              RadarCoverageCalculator.WGS84_REFERENCE,
                                              aToPointHeightAboveGround,
                                              new ViewElevationRasters(aGXYView),
                                              (ILcdModelReference) RadarCoverageCalculator.WGS84_REFERENCE,
                                              gxyViewModelTransformation,
                                              0.01 * TLcdSphereUtil.greatCircleDistance(aFromPoint, aToPoint) * EarthMath.METERS_PER_DEGREE,
                                              aKFactor);
  }

  /**
   * <p>Creates a new {@link ILcdPoint2PointIntervisibility}, based on the provided point-to-point allocation parameters, the elevation dataset and
   * the observation preference parameter.</p>
   * <p>Points are expressed in the specified ILcdGeoReference coordinates.</p>
   *
   * @param aFirstPoint               The first point, whose geographic coordinates are expressed in the specified
   *                                 ILcdGeoReference.
   * @param aFirstPointReference      The geo reference with which the first point's coordinates are expressed.
   * @param aFirstPointHeightAboveGround             The first point height above ground (in meters)
   * @param aSecondPoint                 The second point, whose geographic coordinates are expressed in the specified
   *                                 ILcdGeoReference.
   * @param aSecondPointReference        The geo reference with which the second point's coordinates are expressed.
   * @param aSecondPointHeightAboveGround               The second point height above ground (in meters)
   * @param aTerrainElevationProvider A provider for retrieving terrain elevations, based on geometric or topological elevation models. The
   *                                 provider can be based on cached information or can consult the raw elevation information for each input
   *                                 point.
   * @param aTargetReference         The geo reference in which the resulting elevation and coverage information will be delivered.
   * @param aModelModelTransformation A transformation instance that transforms point coordinates to the
   *                                 provider's reference (in the case of elevation rasters, their model reference).
   * @param aStepInMeters            Distance (in meters) between sampled points on the ray between the 'from' and 'to' points.
   * @param aKFactor                 The atmospheric correction factor. See {@link TLcdEarthRepresentationMode} for more details.
   * @return A new instance of {@link ILcdPoint2PointIntervisibility}, containing the point-to-point intervisibility calculation information.
   */
  public ILcdExtendedPoint2PointIntervisibility createPoint2PointIntervisibility(
      ILcdPoint aFirstPoint,
      ILcdGeoReference aFirstPointReference,
      double aFirstPointHeightAboveGround,
      ILcdPoint aSecondPoint,
      ILcdGeoReference aSecondPointReference,
      double aSecondPointHeightAboveGround,
      ALcdTerrainElevationProvider aTerrainElevationProvider,
      ILcdModelReference aTargetReference,
      ILcdModelModelTransformation aModelModelTransformation,
      double aStepInMeters,
      double aKFactor) {
    // The earth is modelled as a sphere of fixed radius, corrected with aKFactor.
    TLcdP2PRadarPropagationFunction p2p_propagation_function = new TLcdP2PRadarPropagationFunction(
            TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS,
            aTerrainElevationProvider,
            aKFactor);

    // Both heights are always read as above ground level. Each endpoint keeps its own reference.
    TLcdP2PCoverage p2p_coverage = new TLcdP2PCoverage(
            aFirstPoint,
            aFirstPointReference,
            aFirstPointHeightAboveGround,
            TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL,
            aSecondPoint,
            aSecondPointReference,
            aSecondPointHeightAboveGround,
            TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL,
            aStepInMeters);

    // aTargetReference must also implement ILcdGeoReference, or the cast throws a
    // ClassCastException. The provider is passed along again to the coverage factory.
    return p2pCoverageFactory.createPoint2PointIntervisibility(p2p_propagation_function, p2p_coverage, (ILcdGeoReference) aTargetReference, aTerrainElevationProvider);
  }

  static ILcdPoint toLonLat(ILcdPoint aPoint, ILcdGeoReference aReference) {
    try {
      return GeoReferenceProjector.projectPoint(aPoint, aReference, new TLcdGeodeticReference());
    } catch (TLcdOutOfBoundsException e) {
      return aPoint;
    }
  }
}
