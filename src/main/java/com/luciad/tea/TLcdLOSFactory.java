package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

/**
 * <p>
 * Factory to create a line-of-sight coverage.
 * </p>
 *
 * <p>
 * The factory supports creation of different types of line-of-sight coverage. A range of
 * methods is provided to create both standard and extended coverages.
 * </p>
 *
 * @see ILcdRaster
 * @see ILcdPoint
 * @see ILcdLineOfSightCoverage
 */

public class TLcdLOSFactory {

  /**
   * A single calculator instance is shared by every call on this factory, so matrix and raster
   * creation both go through the same object.
   */
  private TLcdLOSCoverageFactory coverageFactory = new TLcdLOSCoverageFactory();
  /**
   * One logger per class; it reports the cases where a coverage cannot be built and null is
   * returned.
   */
  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger( TLcdLOSFactory.class.getName() );

  /**
   * Creates a <code>ILcdLineOfSightCoverage</code>.
   *
   * @param center_point
   *          The center of the coverage.
   * @param antenna_height_above_ground_meters
   *          The height of the antenna above the ground.
   * @param start_angle_degrees
   *          The angle in degrees at which the coverage starts around the center.
   * @param arc_angle_degrees
   *          The angle in degrees of the coverage.
   * @param angle_step_degrees
   *          The angle in degrees between two radials of the coverage.
   * @param radius_max_meters
   *          The maximum distance between the center point of the coverage and the inner point.
   *          This parameter is in meters.
   * @param min_vert_angle_degrees
   *          The minimum vertical angle.
   * @param max_vert_angle_degrees
   *          The maximum vertical angle.
   * @param raster
   *          An array of rasters on which the coverage will be built.
   *
   * @return the created line-of-sight coverage, or <code>null</code> if it could not be created.
   */
  public ILcdLineOfSightCoverage createLOSCoverage(ILcdPoint center_point,
                                                   double antenna_height_above_ground_meters,
                                                   double start_angle_degrees,
                                                   double arc_angle_degrees,
                                                   double angle_step_degrees,
                                                   double radius_max_meters,
                                                   double min_vert_angle_degrees,
                                                   double max_vert_angle_degrees,
                                                   ILcdRaster[] raster) {


    // The raster array is always treated as WGS84 here, so the caller cannot state another
    // reference for it in this overload.
    ReferencedRasterElevationProvider terrain_elevation_provider =
        new ReferencedRasterElevationProvider(raster, (ILcdModelReference) RadarCoverageCalculator.WGS84_REFERENCE);
    // The pixel density at the center point serves both as the target density and as the sample
    // density in the call below, so resolution follows the terrain data at the antenna site.
    double density = terrain_elevation_provider.getPixelDensityAt(center_point, RadarCoverageCalculator.WGS84_REFERENCE);

    // The center point, the matrix and the result raster all use WGS84, the fill mode is MAXIMUM
    // and terrain heights are taken above ground level; these defaults fix the output of this
    // simple overload.
    return createLOSCoverage(center_point,
                             RadarCoverageCalculator.WGS84_REFERENCE,
                             antenna_height_above_ground_meters,
                             start_angle_degrees,
                             arc_angle_degrees,
                             angle_step_degrees,
                             radius_max_meters,
                             min_vert_angle_degrees,
                             max_vert_angle_degrees,
                             terrain_elevation_provider,
                             RadarCoverageCalculator.WGS84_REFERENCE,
                             density,
                             density,
                             TLcdCoverageFillMode.MAXIMUM,
                             TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL);
  }

  /**
   * <p>
   * Creates a <code>ILcdExtendedLineOfSightCoverage</code>.
   * </p>
   *
   * <p>The pixel density at the center point is used both as target pixel density and as sample density.</p>
   *
   * @param center_point
   *          The center of the coverage.
   * @param center_point_reference
   *          The reference of the <code>center_point</code> of the
   *          coverage that is to be created.
   * @param antenna_height_above_ground_meters
   *          The height of the antenna above the ground.
   * @param start_angle_degrees
   *          The angle in degrees at which the coverage starts around the center.
   * @param arc_angle_degrees
   *          The angle in degrees of the coverage.
   * @param radius_max_meters
   *          The maximum distance between the center point of the coverage and the inner point.
   *          This parameter is in meters.
   * @param min_vert_angle_degrees
   *          The minimum vertical angle.
   * @param max_vert_angle_degrees
   *          The maximum vertical angle.
   * @param raster
   *          An array of rasters on which the coverage will be built.
   * @param raster_geo_reference
   *          The reference of the rasters.
   * @param target_reference
   *          The reference in which the data of the matrix should be fitted.
   * @param fill_mode Defines the method used when several values for a single cell are available.
   * @param altitude_mode The altitude mode of the terrain elevation.
   *
   * @return the created line-of-sight coverage, or <code>null</code> if it could not be created.
   */
  @SuppressWarnings("Duplicates")
  public ILcdExtendedLineOfSightCoverage createLOSCoverage(ILcdPoint center_point,
                                               ILcdGeoReference center_point_reference,
                                               double antenna_height_above_ground_meters,
                                               double start_angle_degrees,
                                               double arc_angle_degrees,
                                               double radius_max_meters,
                                               double min_vert_angle_degrees,
                                               double max_vert_angle_degrees,
                                               ILcdRaster[] raster,
                                               ILcdGeoReference raster_geo_reference,
                                               ILcdGeoReference target_reference,
                                               TLcdCoverageFillMode fill_mode,
                                               TLcdCoverageAltitudeMode altitude_mode) {

    // The raster reference is cast to a model reference, so a geo reference that is not also a
    // model reference fails here with a ClassCastException.
    ReferencedRasterElevationProvider terrain_elevation_provider =
        new ReferencedRasterElevationProvider(raster, (ILcdModelReference) raster_geo_reference);
    // The density is measured in the reference of the center point, not in the raster reference.
    double density = terrain_elevation_provider.getPixelDensityAt(center_point, center_point_reference);

    // The radial fraction is 70000 divided by the radius, capped at 1; a 140 km radius gives 0.5
    // and any radius up to 70 km gives 1. A smaller fraction widens the computed angle step in the
    // next overload. A zero radius gives infinity, which the cap turns into 1.
    return createLOSCoverage(center_point,
                             center_point_reference,
                             antenna_height_above_ground_meters,
                             start_angle_degrees,
                             arc_angle_degrees,
                             radius_max_meters,
                             min_vert_angle_degrees,
                             max_vert_angle_degrees,
                             terrain_elevation_provider,
                             target_reference,
                             density,
                             density,
                             Math.min(70000d / radius_max_meters, 1),
                             fill_mode,
                             altitude_mode);
  }

  /**
   * <p>
   * Creates a <code>ILcdExtendedLineOfSightCoverage</code>.
   * </p>
   *
   * <p>The angle step and the radius step are derived from the distance between neighbouring pixels
   * in the <code>target_reference</code>, sampled with <code>sample_density</code>.</p>
   *
   * @param center_point
   *          The center of the coverage.
   * @param center_point_reference
   *          The reference of the <code>center_point</code> of the
   *          coverage that is to be created.
   * @param antenna_height_above_ground_meters
   *          The height of the antenna above the ground.
   * @param start_angle_degrees
   *          The angle in degrees at which the coverage starts around the center.
   * @param arc_angle_degrees
   *          The angle in degrees of the coverage.
   * @param radius_max_meters
   *          The maximum distance between the center point of the coverage and the inner point.
   *          This parameter is in meters.
   * @param min_vert_angle_degrees
   *          The minimum vertical angle.
   * @param max_vert_angle_degrees
   *          The maximum vertical angle.
   * @param terrain_elevation_provider
   *          The provider of the terrain elevation.
   * @param target_reference
   *          The reference in which the data of the matrix should be fitted.
   * @param target_reference_density
   *          The pixel density of the resulting raster.
   * @param sample_density
   *          The density used to sample the bounds of the coverage.
   * @param radial_fraction Values larger than 1 or smaller than 0 are replaced by 1.
   * @param fill_mode Defines the method used when several values for a single cell are available.
   * @param altitude_mode The altitude mode of the terrain elevation.
   *
   * @return the created line-of-sight coverage, or <code>null</code> if it could not be created.
   */
  @SuppressWarnings("Duplicates")
  public ILcdExtendedLineOfSightCoverage createLOSCoverage(ILcdPoint center_point,
                                               ILcdGeoReference center_point_reference,
                                               double antenna_height_above_ground_meters,
                                               double start_angle_degrees,
                                               double arc_angle_degrees,
                                               double radius_max_meters,
                                               double min_vert_angle_degrees,
                                               double max_vert_angle_degrees,
                                               ALcdTerrainElevationProvider terrain_elevation_provider,
                                               ILcdGeoReference target_reference,
                                               double target_reference_density,
                                               double sample_density,
                                               double radial_fraction,
                                               TLcdCoverageFillMode fill_mode,
                                               TLcdCoverageAltitudeMode altitude_mode) {
    // The bounds are those of the arc in the target reference; they decide the grid size that sets
    // the step sizes.
    ILcdBounds bounds;
    try {
      bounds = GeoReferenceProjector.computeArcBounds(center_point, center_point_reference, target_reference,
                                                      radius_max_meters, start_angle_degrees, arc_angle_degrees);
    } catch (TLcdNoBoundsException e) {
      // When the arc cannot be projected into the target reference, no coverage is built and
      // callers get null instead of an exception.
      sLogger.warn("Could not compute bounds for resulting line-of-sight raster, is out of bounds");
      return null;
    }

    // The sample density counts pixels per unit area, so its square root gives pixels per unit
    // length. For example, a width of 2 with density 10000 gives ceil(2 * 100) = 200 columns.
    int column_count = (int) Math.ceil(bounds.getWidth() * Math.sqrt(sample_density));
    int row_count = (int) Math.ceil(bounds.getHeight() * Math.sqrt(sample_density));

    double[] pixeldistances = new double[2];
    // pixeldistances is filled in place; only index 0 is read below, as the distance between
    // neighbouring pixels.
    GeoReferenceProjector.computePixelDistances(center_point, center_point_reference, target_reference, bounds, row_count, column_count, pixeldistances);

    // A fraction above 1 or below 0 is replaced by 1. Zero passes through unchanged and makes the
    // angle step below infinite.
    double radial_fraction_corrected = radial_fraction;
    if (radial_fraction > 1) {
      sLogger.warn("The value for radial fraction should not be larger than 1, setting it equal to 1.");
      radial_fraction_corrected = 1;
    } else if (radial_fraction < 0) {
      sLogger.warn("The value for radial fraction should be larger than 0, setting it equal to 1.");
      radial_fraction_corrected = 1;
    }

    // radians to degrees
    double angle_step_size_degrees = (pixeldistances[0] / (radius_max_meters * radial_fraction_corrected)) * 57.29577951308232;

    // (sqrt(2) - 1) times the pixel distance
    double radius_step_meters = pixeldistances[0] * 0.41421d;

    return createLOSCoverage(center_point,
                             center_point_reference,
                             antenna_height_above_ground_meters,
                             start_angle_degrees,
                             arc_angle_degrees,
                             angle_step_size_degrees,
                             radius_max_meters,
                             radius_step_meters,
                             min_vert_angle_degrees,
                             max_vert_angle_degrees,
                             terrain_elevation_provider,
                             target_reference,
                             target_reference_density,
                             fill_mode,
                             altitude_mode);
  }

  /**
   * <p>
   * Creates a <code>ILcdExtendedLineOfSightCoverage</code>.
   * </p>
   *
   * <p>The radius step is derived from the distance between neighbouring pixels
   * in the <code>target_reference</code>, sampled with <code>sample_density</code>.</p>
   *
   * @param center_point
   *          The center of the coverage.
   * @param center_point_reference
   *          The reference of the <code>center_point</code> of the
   *          coverage that is to be created.
   * @param antenna_height_above_ground_meters
   *          The height of the antenna above the ground.
   * @param start_angle_degrees
   *          The angle in degrees at which the coverage starts around the center.
   * @param arc_angle_degrees
   *          The angle in degrees of the coverage.
   * @param angle_step_degrees
   *          The angle in degrees between two radials of the coverage.
   * @param radius_max_meters
   *          The maximum distance between the center point of the coverage and the inner point.
   *          This parameter is in meters.
   * @param min_vert_angle_degrees
   *          The minimum vertical angle.
   * @param max_vert_angle_degrees
   *          The maximum vertical angle.
   * @param terrain_elevation_provider
   *          The provider of the terrain elevation.
   * @param target_reference
   *          The reference in which the data of the matrix should be fitted.
   * @param target_reference_density
   *          The pixel density of the resulting raster.
   * @param sample_density
   *          The density used to sample the bounds of the coverage.
   * @param fill_mode Defines the method used when several values for a single cell are available.
   * @param altitude_mode The altitude mode of the terrain elevation.
   *
   * @return the created line-of-sight coverage, or <code>null</code> if it could not be created.
   */
  @SuppressWarnings("Duplicates")
  public ILcdExtendedLineOfSightCoverage createLOSCoverage(ILcdPoint center_point,
                                               ILcdGeoReference center_point_reference,
                                               double antenna_height_above_ground_meters,
                                               double start_angle_degrees,
                                               double arc_angle_degrees,
                                               double angle_step_degrees,
                                               double radius_max_meters,
                                               double min_vert_angle_degrees,
                                               double max_vert_angle_degrees,
                                               ALcdTerrainElevationProvider terrain_elevation_provider,
                                               ILcdGeoReference target_reference,
                                               double target_reference_density,
                                               double sample_density,
                                               TLcdCoverageFillMode fill_mode,
                                               TLcdCoverageAltitudeMode altitude_mode) {
    // These bounds and grid size are computed only to derive the radius step; the caller supplies
    // the angle step.
    ILcdBounds bounds;
    try {
      bounds = GeoReferenceProjector.computeArcBounds(center_point, center_point_reference, target_reference,
                                                      radius_max_meters, start_angle_degrees, arc_angle_degrees);
    } catch (TLcdNoBoundsException e) {
      sLogger.warn("Could not compute bounds for resulting line-of-sight raster, is out of bounds");
      return null;
    }

    int column_count = (int) Math.ceil(bounds.getWidth() * Math.sqrt(sample_density));
    int row_count = (int) Math.ceil(bounds.getHeight() * Math.sqrt(sample_density));

    double[] pixeldistances = new double[2];
    // Only the pixel distance at index 0 is used; index 1 is ignored in this overload.
    GeoReferenceProjector.computePixelDistances(center_point, center_point_reference, target_reference, bounds, row_count, column_count, pixeldistances);

    // (sqrt(2) - 1) times the pixel distance
    double radius_step_meters = pixeldistances[0] * 0.41421d;

    return createLOSCoverage(center_point,
                             center_point_reference,
                             antenna_height_above_ground_meters,
                             start_angle_degrees,
                             arc_angle_degrees,
                             angle_step_degrees,
                             radius_max_meters,
                             radius_step_meters,
                             min_vert_angle_degrees,
                             max_vert_angle_degrees,
                             terrain_elevation_provider,
                             target_reference,
                             target_reference_density,
                             fill_mode,
                             altitude_mode);
  }

  /**
   * Factory method used to create the LOS matrix and the resulting coverage.
   * @param center_point the center of the coverage
   * @param center_point_reference the reference of the center point
   * @param antenna_height_above_ground_meters the height of the antenna above the ground
   * @param angle_start_degrees the start angle of the coverage
   * @param angle_arc_degrees the arc angle of the coverage
   * @param angle_step_degrees the angle between two radials
   * @param radius_max_meters the maximum radius
   * @param radius_step_meters the step along a radial
   * @param min_vert_angle_degrees the minimum vertical angle
   * @param max_vert_angle_degrees the maximum vertical angle
   * @param terrain_elevation_provider the provider of the terrain elevation
   * @param target_reference the reference of the resulting raster
   * @param target_density the pixel density of the resulting raster
   * @param fill_mode the fill mode of the resulting raster
   * @param altitude_mode the altitude mode of the terrain elevation
   * @return the created coverage, or <code>null</code> if no matrix or raster could be created
   */
  public ILcdExtendedLineOfSightCoverage createLOSCoverage(
      ILcdPoint center_point,
      ILcdGeoReference center_point_reference,
      double antenna_height_above_ground_meters,
      double angle_start_degrees,
      double angle_arc_degrees,
      double angle_step_degrees,
      double radius_max_meters,
      double radius_step_meters,
      double min_vert_angle_degrees,
      double max_vert_angle_degrees,
      ALcdTerrainElevationProvider terrain_elevation_provider,
      ILcdGeoReference target_reference,
      double target_density,
      TLcdCoverageFillMode fill_mode,
      TLcdCoverageAltitudeMode altitude_mode) {
    // The propagation always uses a spherical earth with a fixed radius and a k-factor of 1,
    // whatever the caller needs; the vertical angles are passed through as given.
    TLcdLOSRadarPropagationFunction propagation = new TLcdLOSRadarPropagationFunction(
        TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS,
        terrain_elevation_provider,
        altitude_mode,
        min_vert_angle_degrees, max_vert_angle_degrees,
        1.0d
                                                                  );

    // The antenna height is turned into a height above the geoid, using the terrain elevation
    // under the center point in the provider's own altitude mode. The coverage below is then
    // declared ABOVE_GEOID to match.
    double height_above_geoid = TLinTeaElevationUtil.retrieveAltitudeAboveGeoid(antenna_height_above_ground_meters,
            TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL,
            terrain_elevation_provider.retrieveElevationAt(center_point, center_point_reference),
            terrain_elevation_provider.getAltitudeMode(),
            center_point, center_point_reference );

    TLcdLOSCoverage los_coverage = new TLcdLOSCoverage(center_point,
                                                       center_point_reference,
                                                       height_above_geoid,
                                                       TLcdCoverageAltitudeMode.ABOVE_GEOID,
                                                       radius_max_meters,
                                                       radius_step_meters,
                                                       angle_start_degrees,
                                                       angle_arc_degrees,
                                                       angle_step_degrees);

    // The matrix is built in the center point's reference only when that reference is geodetic;
    // any other reference, such as a grid one, falls back to WGS84.
    ILcdGeoReference aMatrixReference = RadarCoverageCalculator.WGS84_REFERENCE;
    if (center_point_reference instanceof ILcdGeodeticReference) {
      aMatrixReference = center_point_reference;
    }

    ILcdLOSCoverageMatrix matrix = coverageFactory.createLOSCoverageMatrix(
        propagation,
        los_coverage,
        aMatrixReference
    );

    // A null matrix or null raster gives null, with nothing logged.
    if (matrix != null) {
      ILcdRaster raster = coverageFactory.createLOSCoverageRaster(
          matrix,
          new LOSCoverageValueProcessor(),
          target_reference,
          target_density,
          fill_mode
          );

      if (raster != null) {
        // The coverage geometry is read back from the matrix rather than from the arguments, so
        // any adjustment made during matrix creation carries into the result. The antenna height
        // is kept as given above ground, not the height above the geoid.
        ExtendedLosCoverage extended_los_coverage = new ExtendedLosCoverage(
            matrix.getCenterPoint(),
            matrix.getCenterPointReference(),
            matrix.getAngleStart(),
            matrix.getAngleArc(),
            matrix.getAngleStep(),
            antenna_height_above_ground_meters,
            matrix.getRadiusMax(),
            matrix.getRadiusStep(),
            min_vert_angle_degrees,
            max_vert_angle_degrees
        );
        extended_los_coverage.setRaster(raster);

        return extended_los_coverage;
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Creates a <code>ILcdLineOfSightCoverage</code>.
   *
   * <p>Uses an angle step size of 0.5 degree, a minimum vertical angle of 85 degrees and a maximum
   * vertical angle of 95 degrees.</p>
   *
   * @param center_point
   *          The center of the coverage.
   * @param antenna_height_above_ground_meters
   *          The height of the antenna above the ground.
   * @param start_angle_degrees
   *          The angle in degrees at which the coverage starts around the center.
   * @param arc_angle_degrees
   *          The angle in degrees of the coverage.
   * @param radius_max_meters
   *          The maximum distance between the center point of the coverage and the inner point.
   *          This parameter is in meters.
   * @param raster
   *          An array of rasters on which the coverage will be built.
   *
   * @return the created line-of-sight coverage, or <code>null</code> if it could not be created.
   */
  public ILcdLineOfSightCoverage createLOSCoverage(ILcdPoint center_point,
                                                   double antenna_height_above_ground_meters,
                                                   double start_angle_degrees,
                                                   double arc_angle_degrees,
                                                   double radius_max_meters,
                                                   ILcdRaster[] raster) {

    // The vertical angles of 85 and 95 degrees keep a band of 5 degrees on each side of 90.
    return createLOSCoverage(center_point,
                             antenna_height_above_ground_meters,
                             start_angle_degrees,
                             arc_angle_degrees,
                             0.5d, /* angle step size */
                             radius_max_meters,
                             85d, /* min vertical angle */
                             95d, /* max vertical angle */
                             raster);
  }
}
