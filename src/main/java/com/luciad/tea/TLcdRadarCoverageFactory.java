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
 * <p>Factory class that offers high level methods to create various types of coverages that are supported by the Tactical Edge&trade;
 * package.</p>
 * <p>Note that to create line-of-sight raster coverages it is possible to either provide a target {@link com.luciad.reference.ILcdGeoReference} for
 * the resulting {@link com.luciad.format.raster.ILcdRaster}, or a desired pixel density. By default, the target
 * {@link com.luciad.reference.ILcdGeoReference} of the resulting {@link com.luciad.format.raster.ILcdRaster} is WGS84 lat/lon.
 * When using a target geo reference, make sure the geo reference is 2D and transformable to the WGS84 datum.</p>
 * TODO: add overviews of different radar coverage calculations
 * TODO: document use of coordinate reference systems (ILcdGeoReference) and units of measurement (meter, degrees, free units)
 * TODO: document the supported height modes (above general geoid, above ground level, above terrain)
 * TODO: document the elevation provider, use of ALcdTerrainElevationProvider, the default elevation provider based on rasters, ...
 */
public class TLcdRadarCoverageFactory {

  /**
   * Shared by all instances. It is only used for warnings: when the arc bounds cannot be computed
   * and when the radial fraction is out of range.
   */
  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdRadarCoverageFactory.class.getName());
  private TLcdLOSCoverageFactory losCoverageFactory;


  /**
   * Creates a new <code>TLcdRadarCoverageFactory</code> instance.
   */
  public TLcdRadarCoverageFactory() {
    // One LOS coverage factory per instance. It is reused for every matrix and raster this
    // instance builds.
    this.losCoverageFactory = new TLcdLOSCoverageFactory();
  }

  /**
   * <p>Returns a new {@link ILcdLineOfSightCoverage} instance that was
   * calculated using the specified parameters.</p>
   * An {@link ILcdLineOfSightCoverage} offers extended functionality: it provides
   * a navigable surface structure of line-of-sight values.
   * @param aCenter                the geographic point around which the line-of-sight coverage is calculated.
   * @param aHeightAboveGround   the height in meters above ground level at the aCenter point.
   * @param aStartAngle            the start angle (azimuth) in degrees from which the calculation is done.
   * @param aArcAngle              the coverage angle relative to the start angle, also expressed in degrees.
   * @param aAngleStepSize              the angle step size or delta-angle in degrees for the coverage calculation.
   * @param aMaxRadius             the radius or distance from the aCenter point in meters within which the coverage is calculated.
   * @param aMinVerticalAngle      minimum vertical angle of the beam (in degrees) - downward (negative) angles are valid
   * @param aMaxVerticalAngle      maximum vertical angle of the beam (in degrees)
   * @param aRasters               an array of rasters that represents the terrain elevation.
   * @param aKFactor    the atmospheric correction factor. See {@link TLcdEarthRepresentationMode} for more details.
   * @return a new instance of {@link ILcdLineOfSightCoverage}, or <code>null</code> if it could not be calculated.
   */
  public ILcdLineOfSightCoverage createRadarCoverage(ILcdPoint aCenter,
                                                     double aHeightAboveGround,
                                                     double aStartAngle,
                                                     double aArcAngle,
                                                     double aAngleStepSize,
                                                     double aMaxRadius,
                                                     double aMinVerticalAngle,
                                                     double aMaxVerticalAngle,
                                                     ILcdRaster[] aRasters,
                                                     double aKFactor) {

    // calculate the existing elevation rasters' pixel density
    ReferencedRasterElevationProvider terrain_elevation_provider = new ReferencedRasterElevationProvider(aRasters,(ILcdModelReference) RadarCoverageCalculator.WGS84_REFERENCE);
    // The density is measured at the center point only. It serves both as the target pixel density
    // and as the sample density, so finer raster resolution elsewhere in the sector does not raise
    // it.
    double density = terrain_elevation_provider.getPixelDensityAt(aCenter,RadarCoverageCalculator.WGS84_REFERENCE);
    // Delegates to the overload that takes an explicit angle step. The target reference is fixed
    // to WGS84, the fill mode to MAXIMUM and the height mode to above ground level.
    return createRadarCoverage(aCenter,
                                 RadarCoverageCalculator.WGS84_REFERENCE,
                                 aHeightAboveGround,
                                 aStartAngle,
                                 aArcAngle,
                                 aAngleStepSize,
                                 aMaxRadius,
                                 aMinVerticalAngle,
                                 aMaxVerticalAngle,
                                 terrain_elevation_provider,
                                 RadarCoverageCalculator.WGS84_REFERENCE,
                                 density,
                                 density,
                                  TLcdCoverageFillMode.MAXIMUM,
                                  TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL,
                                 aKFactor);
  }


  /**
   * Returns a new {@link ILcdExtendedLineOfSightCoverage} instance that was
   * calculated using the specified parameters.
   * An {@link ILcdExtendedLineOfSightCoverage} offers extended functionality: it
   * provides a navigable surface structure of line-of-sight values and it additionally
   * provides an {@link ILcdRaster} instance.
   * @param aCenter                  the center of coverage.
   * @param aCenterPointReference    the center point's geo reference
   * @param aHeightAboveGround     the height in meters above ground level (AGL) at the calculation point.
   * @param aStartAngle              the start angle (azimuth) in degrees from which the calculation is done.
   * @param aArcAngle                the coverage angle relative to the start angle, in degrees.
   * @param aMaxRadius               the radius or distance from the center point in meters within which the coverage is calculated.
   * @param aMinVerticalAngle        minimum vertical angle of the beam (in degrees) - downward (negative) angles are valid
   * @param aMaxVerticalAngle        maximum vertical angle of the beam (in degrees)
   * @param aRasters                 a set of rasters used to determine elevation "topologically" or "geometrically". When multiple
   *                                 elevation datasets or rasters are used, the order in the array is in function of their decreased visibility
   *                                 priority or height (opaqueness), meaning that each successive element of the array has less visibility
   *                                 priority than the previous one. In another words, the first element of the array is the opaquest one in
   *                                 rendering.
   * @param aRastersReference        a 2D {@link ILcdGeoReference} which
   *                                 describes the coordinate system used for locating the points of the specified elevation rasters.
   * @param aTargetReference         a 2D {@link ILcdGeoReference} which describes the coordinate system used in the returned coverage.
   * @param aFillMode                the {@link TLcdCoverageFillMode} that must be used for the resulting {@link ILcdRaster}.
   * @param aAltitudeMode            the mode of interpretation of the specified height above ground level parameter.
   * @param aKFactor    the atmospheric correction factor value. See {@link TLcdEarthRepresentationMode} for more details.
   * @return a new instance of {@link ILcdExtendedLineOfSightCoverage}, or <code>null</code> if the coverage could not be calculated.
   */
  public ILcdExtendedLineOfSightCoverage createRadarCoverage(ILcdPoint aCenter,
                                                             ILcdGeoReference aCenterPointReference,
                                                             double aHeightAboveGround,
                                                             double aStartAngle,
                                                             double aArcAngle,
                                                             double aMaxRadius,
                                                             double aMinVerticalAngle,
                                                             double aMaxVerticalAngle,
                                                             ILcdRaster[] aRasters,
                                                             ILcdGeoReference aRastersReference,
                                                             ILcdGeoReference aTargetReference,
                                                             TLcdCoverageFillMode aFillMode,
                                                             TLcdCoverageAltitudeMode aAltitudeMode,
                                                             double aKFactor) {

    // calculate the existing elevation rasters' pixel density
    ReferencedRasterElevationProvider terrain_elevation_provider = new ReferencedRasterElevationProvider(aRasters, (ILcdModelReference) aRastersReference);
    // The density is measured at the center, given in the center point's reference. Again it
    // serves as both the pixel density and the sample density.
    double density = terrain_elevation_provider.getPixelDensityAt(aCenter,aCenterPointReference);
    // Delegates to the radial-fraction overload with a fraction of min(70000 / aMaxRadius, 1), so
    // aMaxRadius times the fraction never exceeds 70000. A radius of 35000 gives a fraction of 1.
    // A radius of 140000 gives 0.5, and the angle step is then derived as if at 70000.
    return createRadarCoverage(aCenter,
                                 aCenterPointReference,
                                 aHeightAboveGround,
                                 aStartAngle,
                                 aArcAngle,
                                 aMaxRadius,
                                 aMinVerticalAngle,
                                 aMaxVerticalAngle,
                                 terrain_elevation_provider,
                                 aTargetReference,
                                 density,
                                 density,
                                 Math.min(70000/aMaxRadius, 1),
                                 aFillMode,
                                 aAltitudeMode,
                                 aKFactor);
  }

  /**
   * Returns a new {@link ILcdExtendedLineOfSightCoverage} instance that was
   * calculated using the specified parameters.
   * @param aCenter                  the center of coverage.
   * @param aCenterPointReference    the center point's geo reference
   * @param aHeightAboveGround     the height in meters above ground level at the calculation point.
   * @param aStartAngle              the start angle (azimuth) in degrees from which the calculation is done.
   * @param aArcAngle                the coverage angle relative to the start angle.
   * @param aMaxRadius               the radius or distance from the center point within which the coverage is calculated.
   * @param aMinVerticalAngle        minimum vertical angle of the beam (in degrees) - downward (negative) angles are valid
   * @param aMaxVerticalAngle        maximum vertical angle of the beam (in degrees)
   * @param aTerrainElevationProvider a provider for retrieving terrain elevations, based on either geometric or topological models.
   *                                 The provider can be built on cached information or can consult the raw elevation information for each input point.
   * @param aTargetReference         a 2D {@link ILcdGeoReference} describing
   *                                 the coordinate system which is used to describe the position and angles of the delivered LOS values.
   * @param aTargetPixelDensity      the density, as a number of pixels per (square) meter, of the target {@link ILcdRaster}.
   * @param aSampleDensity          the density, as a number of samples per (square) meter, of the line-of-sight data.
   * @param aRadialFraction          the fraction of a radius that has to be used for the delta angle calculation
   * @param aFillMode                the {@link TLcdCoverageFillMode} that is used for the target raster
   * @param aAltitudeMode            the mode of interpretation of the specified elevation
   * @param aKFactor    the atmospheric correction factor. See {@link TLcdEarthRepresentationMode} for more details.
   * @return a new instance of {@link ILcdLineOfSightCoverage}, or <code>null</code> if the coverage could not be calculated.
   */
  public ILcdExtendedLineOfSightCoverage createRadarCoverage(ILcdPoint aCenter,
                                                             ILcdGeoReference aCenterPointReference,
                                                             double aHeightAboveGround,
                                                             double aStartAngle,
                                                             double aArcAngle,
                                                             double aMaxRadius,
                                                             double aMinVerticalAngle,
                                                             double aMaxVerticalAngle,
                                                             ALcdTerrainElevationProvider aTerrainElevationProvider,
                                                             ILcdGeoReference aTargetReference,
                                                             double aTargetPixelDensity,
                                                             double aSampleDensity,
                                                             double aRadialFraction,
                                                             TLcdCoverageFillMode aFillMode,
                                                             TLcdCoverageAltitudeMode aAltitudeMode,
                                                             double aKFactor) {

    // Bounds of the sector given by radius, start angle and arc, in target reference units. They
    // set the size of the sample grid below.
    ILcdBounds bounds;
    try {
      bounds = GeoReferenceProjector.computeArcBounds(
              aCenter,
              aCenterPointReference,
              aTargetReference,
              aMaxRadius,
              aStartAngle,
              aArcAngle);
    } catch (TLcdNoBoundsException e) {
      // A sector that cannot be projected is logged and reported to the caller as null rather than
      // as an exception.
      sLogger.warn("Could not compute bounds for resulting line-of-sight raster, is out of bounds");
      return null;
    }

    // The density is per square unit, so its square root gives samples per unit along each axis.
    // Example: width 20000 and density 0.0001 give sqrt 0.01, so 200 columns. The ceil keeps at
    // least one column for any positive width.
    int col_count = (int) Math.ceil(bounds.getWidth() * Math.sqrt(aSampleDensity));
    int row_count = (int) Math.ceil(bounds.getHeight() * Math.sqrt(aSampleDensity));

    // Filled by computePixelDistances. Only element 0 is read below, for both the angle step and
    // the radial step.
    double[] pixeldistances = new double[2];
    GeoReferenceProjector.computePixelDistances(
            aCenter,
            aCenterPointReference,
            aTargetReference,
            bounds,
            row_count,
            col_count,
            pixeldistances);

    // Clamp the radial fraction used for the arc angle step size
    double radial_fraction = aRadialFraction;
    // Out-of-range fractions are replaced by 1 on both sides, so a negative value becomes 1, not
    // 0.
    if (radial_fraction > 1) {
      sLogger.warn("The value for radial fraction should not be larger than 1, setting it equal to 1.");
      radial_fraction = 1;
    } else if (radial_fraction <= 0) {
      sLogger.warn("The value for radial fraction should be larger than 0, setting it equal to 1.");
      radial_fraction = 1;
    }
    // 2D: Approximate delta angle in degrees based on arc length fraction at distance max radius and
    // pixel distance
    // Consider using an optimization pixeliterator if the amount of data becomes too big.
    double angle_step = ((pixeldistances[0] / (aMaxRadius*radial_fraction)) * (180 / Math.PI));

    // The radius step is a fixed fraction of the pixel distance.
    double m = 0.41421d;
    // The radial step is 0.41421 of a pixel distance, so each pixel width is crossed by more than
    // two samples. A 100 m pixel gives a step of about 41.4 m.
    double radial_step_meters = m * pixeldistances[0];

    // The angle step passed here is one pixel distance taken as an arc length at aMaxRadius times
    // the fraction, converted to degrees. Example: pixel 100, radius 50000 and fraction 1 give
    // 0.002 rad, about 0.115 degrees. Halving the fraction doubles the step.
    return createRadarCoverage(aCenter,
                                 aCenterPointReference,
                                 aHeightAboveGround,
                                 aStartAngle,
                                 aArcAngle,
                                 angle_step,
                                 aMaxRadius,
                                 radial_step_meters,
                                 aMinVerticalAngle,
                                 aMaxVerticalAngle,
                                 aTerrainElevationProvider,
                                 aTargetReference,
                                 aTargetPixelDensity,
                                 aFillMode,
                                 aAltitudeMode,
                                 aKFactor);
  }

  /**
   * Returns a new {@link ILcdExtendedLineOfSightCoverage} instance that was
   * calculated using the specified parameters.
   * @param aCenter                  the center of coverage.
   * @param aCenterPointReference    the center point's geo reference
   * @param aHeightAboveGround     the height in meters above ground level at the calculation point.
   * @param aStartAngle              the start angle (azimuth) in degrees from which the calculation is done.
   * @param aArcAngle                the coverage angle relative to the start angle, in degrees.
   * @param aAngleStepSize           the static angle step size or delta-angle in degrees for the coverage calculation.
   * @param aMaxRadius               the radius or distance from the center point within which the coverage is calculated.
   * @param aMinVerticalAngle        minimum vertical angle of the beam (in degrees) - downward (negative) angles are valid
   * @param aMaxVerticalAngle        maximum vertical angle of the beam (in degrees)
   * @param aTerrainElevationProvider a provider for retrieving terrain elevations, based on either geometric or topological models.
   *                                 The provider can be built on cached information or can consult the raw elevation information for each input point.
   * @param aTargetReference         a 2D {@link ILcdGeoReference} describing
   *                                 the coordinate system which is used to describe the position and angles of the delivered LOS values.
   * @param aTargetPixelDensity      the density, as a number of pixels per (square) meter, of the target {@link ILcdRaster}.
   * @param aSampleDensity          the density, as a number of samples per (square) meter, of the line-of-sight data.
   * @param aFillMode                the {@link TLcdCoverageFillMode} that is used for the target raster.
   * @param aAltitudeMode            the mode of interpretation of the specified elevation
   * @param aKFactor    the atmospheric correction factor. See {@link TLcdEarthRepresentationMode} for more details.
   * @return a new instance of {@link ILcdLineOfSightCoverage}, or <code>null</code> if the coverage could not be calculated.
   */
  public ILcdExtendedLineOfSightCoverage createRadarCoverage(ILcdPoint aCenter,
                                                             ILcdGeoReference aCenterPointReference,
                                                             double aHeightAboveGround,
                                                             double aStartAngle,
                                                             double aArcAngle,
                                                             double aAngleStepSize,
                                                             double aMaxRadius,
                                                             double aMinVerticalAngle,
                                                             double aMaxVerticalAngle,
                                                             ALcdTerrainElevationProvider aTerrainElevationProvider,
                                                             ILcdGeoReference aTargetReference,
                                                             double aTargetPixelDensity,
                                                             double aSampleDensity,
                                                             TLcdCoverageFillMode aFillMode,
                                                             TLcdCoverageAltitudeMode aAltitudeMode,
                                                             double aKFactor) {

    ILcdBounds bounds;
    try {
      bounds = GeoReferenceProjector.computeArcBounds(
              aCenter,
              aCenterPointReference,
              aTargetReference,
              aMaxRadius,
              aStartAngle,
              aArcAngle);
    } catch (TLcdNoBoundsException e) {
      sLogger.warn("Could not compute bounds for resulting line-of-sight raster, is out of bounds");
      return null;
    }

    // Same grid sizing as the radial-fraction overload. Here the grid only determines the pixel
    // distance for the radial step, since the caller supplies the angle step.
    int column_count = (int) Math.ceil(bounds.getWidth() * Math.sqrt(aSampleDensity));
    int row_count = (int) Math.ceil(bounds.getHeight() * Math.sqrt(aSampleDensity));

    // Only element 0 is read, for the radial step.
    double[] pixeldistances = new double[2];
    GeoReferenceProjector.computePixelDistances(
            aCenter,
            aCenterPointReference,
            aTargetReference,
            bounds,
            row_count,
            column_count,
            pixeldistances);

    // The radius step is a fixed fraction of the pixel distance.
    double m = 0.41421d;
    // Same radial step rule as the radial-fraction overload, 0.41421 of a pixel distance.
    double radial_step_meters = m * pixeldistances[0];

    // Forwards the caller's angle step unchanged, together with the derived radial step.
    return createRadarCoverage(aCenter,
                                 aCenterPointReference,
                                 aHeightAboveGround,
                                 aStartAngle,
                                 aArcAngle,
                                 aAngleStepSize,
                                 aMaxRadius,
                                 radial_step_meters,
                                 aMinVerticalAngle,
                                 aMaxVerticalAngle,
                                 aTerrainElevationProvider,
                                 aTargetReference,
                                 aTargetPixelDensity,
                                 aFillMode,
                                 aAltitudeMode,
                                 aKFactor);
  }

  /**
   * Returns a new {@link ILcdExtendedLineOfSightCoverage} instance that was
   * calculated using the specified parameters. For the resulting line-of-sight
   * coverage, interpretations for angular values are according to the measurement unit
   * of the target {@link ILcdRaster}. Elevations are interpreted according to the
   * given elevation mode parameter.
   * @param aCenterPoint              the center of coverage.
   * @param aCenterPointReference    the center point's geo reference
   * @param aHeightAboveGround      the height in meters above ground level at the calculation point.
   * @param aAngleStart               the start angle in degrees from which the calculation is done.
   * @param aAngleArc                 the calculation angle relative to the start angle.
   * @param aAngleStep                the angle step or delta angle in degrees that is used for the calculation. Note
   *                                  that a target raster is built of size or number of columns which is related to this
   *                                  angle step size.
   * @param aRadiusMax                the radius or distance from the center point within which the coverage is calculated.
   * @param aRadiusStep               the radius step or delta radial distance that is used for the coverage calculations.
   * @param aMinVerticalAngle        minimum vertical angle of the beam (in degrees) - downward (negative) angles are valid
   * @param aMaxVerticalAngle        maximum vertical angle of the beam (in degrees)
   * @param aTerrainElevationProvider a provider for retrieving terrain elevations, based on either topological or geometric elevation models.
   *                                 The provider can be built on cached information or can consult the raw elevation information for each input point.
   * @param aTargetReference         a 2D {@link ILcdGeoReference} describing
   *                                 the coordinate system which is used to describe the position and angles of the delivered LOS values.
   * @param aTargetPixelDensity      the density, as a number of pixels per (square) meter, of the target {@link ILcdRaster}.
   * @param aFillMode                the {@link TLcdCoverageFillMode} that is used for the Target {@link ILcdRaster}
   * @param aAltitudeMode            the mode of interpretation of the specified elevation
   * @param aKFactor                 the atmospheric correction factor value. See {@link TLcdEarthRepresentationMode} for more details.
   * @return a new instance of {@link ILcdLineOfSightCoverage}, or <code>null</code> if the coverage could not be calculated.
   */
  public ILcdExtendedLineOfSightCoverage createRadarCoverage(ILcdPoint aCenterPoint,
                                                             ILcdGeoReference aCenterPointReference,
                                                             double aHeightAboveGround,
                                                             double aAngleStart,
                                                             double aAngleArc,
                                                             double aAngleStep,
                                                             double aRadiusMax,
                                                             double aRadiusStep,
                                                             double aMinVerticalAngle,
                                                             double aMaxVerticalAngle,
                                                             ALcdTerrainElevationProvider aTerrainElevationProvider,
                                                             ILcdGeoReference aTargetReference,
                                                             double aTargetPixelDensity,
                                                             TLcdCoverageFillMode aFillMode,
                                                             TLcdCoverageAltitudeMode aAltitudeMode,
                                                             double aKFactor) {

    // 1/ Calculate the coverage model:
    TLcdLOSRadarPropagationFunction propagation_function = new TLcdLOSRadarPropagationFunction(
            TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS,
            aTerrainElevationProvider,
            aAltitudeMode,
            aMinVerticalAngle,
            aMaxVerticalAngle,
            aKFactor);

    // Set general altitude mode for coverage to height above geoid:
    double height_above_geoid = TLinTeaElevationUtil.retrieveAltitudeAboveGeoid(
            aHeightAboveGround,
            TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL,
            aTerrainElevationProvider.retrieveElevationAt(aCenterPoint, aCenterPointReference),
            aTerrainElevationProvider.getAltitudeMode(),
            aCenterPoint,
            aCenterPointReference);

    // The observer height was converted to above-geoid using the terrain elevation at the center.
    // In that conversion aHeightAboveGround is always read as above ground level; aAltitudeMode
    // only reaches the propagation function. The coverage therefore stores the geoid height with
    // ABOVE_GEOID mode.
    TLcdLOSCoverage los_coverage = new TLcdLOSCoverage(aCenterPoint,
                                                       aCenterPointReference,
                                                       height_above_geoid,
                                                       TLcdCoverageAltitudeMode.ABOVE_GEOID,
                                                       aRadiusMax,
                                                       aRadiusStep,
                                                       aAngleStart,
                                                       aAngleArc,
                                                       aAngleStep);

    // Use the center point's reference if it is geodetic, otherwise use the default WGS84 reference
    ILcdGeoReference aMatrixReference = RadarCoverageCalculator.WGS84_REFERENCE;
    // The matrix is computed in a geodetic reference: the center point's own reference if it is
    // geodetic, WGS84 otherwise. Projection to aTargetReference happens only when the raster is
    // built.
    if (aCenterPointReference instanceof ILcdGeodeticReference) {
      aMatrixReference = aCenterPointReference;
    }

    // A null matrix skips the raster step, and the method returns null.
    ILcdLOSCoverageMatrix matrix = losCoverageFactory.createLOSCoverageMatrix(propagation_function, los_coverage, aMatrixReference);
    if (matrix != null) {
      // 2/ Calculate the raster:
      ILcdRaster raster = losCoverageFactory.createLOSCoverageRaster(matrix,
                                                                     new LOSCoverageValueProcessor(),
                                                                     aTargetReference,
                                                                     aTargetPixelDensity,
                                                                     aFillMode);
      // The result keeps the caller's above-ground height, not the geoid height used for the
      // calculation. Angles and radii are taken from the matrix.
      if (raster != null) {
        // 3/ Set the raster to the lineOfSightCoverage:
        ExtendedLosCoverage extended_los_coverage = new ExtendedLosCoverage(
                matrix.getCenterPoint(),
                matrix.getCenterPointReference(),
                matrix.getAngleStart(),
                matrix.getAngleArc(),
                matrix.getAngleStep(),
                aHeightAboveGround,
                matrix.getRadiusMax(),
                matrix.getRadiusStep(),
                aMinVerticalAngle,
                aMaxVerticalAngle);
        // Only coverages that have a raster are returned. If raster creation fails, the method
        // falls through to null.
        extended_los_coverage.setRaster(raster);

        return extended_los_coverage;
      }
    }

    // Reached when either the matrix or the raster could not be created.
    return null;
  }
}
