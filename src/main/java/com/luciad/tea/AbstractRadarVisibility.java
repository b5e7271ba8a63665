package com.luciad.tea;

import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.ILcdOnPointFunction;
import com.luciad.util.TLcdOutOfBoundsException;

/**
 * Abstract base class for all radar line-of-sight visibility computation.
 * Subclasses provide specific effective Earth models to compensate for atmospheric refraction.
 */
abstract class AbstractRadarVisibility implements ILcdP2PPropagationFunction {

  /**
   * One tracker instance is reused for every call, so computeVisibility keeps per-call state in
   * fields and is not safe to call from several threads on the same object.
   */
  private final HorizonTracker horizonTracker = new HorizonTracker();
  private ALcdTerrainElevationProvider elevationProvider;
  /**
   * Must stay strictly positive; it divides every central angle in HorizonTracker, so zero would
   * make the angles infinite.
   */
  private double kFactor;
  /**
   * Metres beyond the end point up to which the terrain is still scanned, so terrain just behind
   * the target can still hide it.
   */
  private double skyDistance;

  /**
   * Creates a new radar visibility computer.
   * @param aTerrainElevationProvider the terrain to use in the visbility computations.
   * @param aKFactor the k-factor to use to compensate the Earth for atmospheric refraction.
   * @param aSkyDistance the distance at which to place the "virtual" obstacle for the radar signal.
   */
  public AbstractRadarVisibility(ALcdTerrainElevationProvider aTerrainElevationProvider, double aKFactor, double aSkyDistance) {
    //Validate the parameters.
    if (aTerrainElevationProvider == null) {
      throw new NullPointerException("The elevation provider cannot be null.");
    }
    // Zero or a negative factor would give a zero or negative scaled radius and a division by zero
    // in the angle computations.
    if (aKFactor <= 0.0) {
      throw new IllegalArgumentException("Calculating a radar coverage is only possible for a strictly positive K-factor.");
    }

    //Store the provided values.
    this.elevationProvider = aTerrainElevationProvider;
    this.kFactor = aKFactor;
    this.skyDistance = aSkyDistance;
  }

  // Implementation of ILcdP2PPropagationFunction.

  @Override
  public TLcdVisibilityStatus computeVisibility(ILcdP2PCoverage aP2PCoverage, ILcdGeoReference aComputationReference) {
    //Validate the parameters.
    if (aP2PCoverage == null) {
      throw new NullPointerException("The point-to-point coverage cannot be null.");
    }
    if (aComputationReference == null) {
      throw new NullPointerException("The computation reference cannot be null.");
    }
    // Coordinate type 1 is the only type accepted here; the great-circle maths below works on
    // longitude/latitude degrees.
    if (aComputationReference.getCoordinateType() != 1) {
      throw new IllegalArgumentException("Only geodetic references are supported in the point-to-point computations.");
    }

    //Retrieve the elevation of the start point.
    double start_point_elevation = elevationProvider.retrieveElevationAt(aP2PCoverage.getStartPoint(), aP2PCoverage.getStartPointReference());
    // Missing terrain under the start point gives UNCERTAIN before any altitude is derived from
    // it.
    if (!elevationProvider.isValidElevation(start_point_elevation)) {
      return TLcdVisibilityStatus.UNCERTAIN;
    }

    //Retrieve the altitude of the start point.
    double start_point_height = TLinTeaElevationUtil.retrieveAltitude(aP2PCoverage.getStartPointAltitude(), aP2PCoverage.getStartPointAltitudeMode(),
                                                                      start_point_elevation, elevationProvider.getAltitudeMode(),
                                                                      aP2PCoverage.getStartPoint(), aP2PCoverage.getStartPointReference(),
                                                                      elevationProvider.getAltitudeMode());

    // A start point lower than the terrain directly under it cannot see anything, so no scan is
    // needed.
    if (start_point_elevation > start_point_height) {
      //The start of the segment is below the terrain.
      return TLcdVisibilityStatus.INVISIBLE;
    }

    //Retrieve the elevation of the end point.
    double end_point_elevation = elevationProvider.retrieveElevationAt(aP2PCoverage.getEndPoint(), aP2PCoverage.getEndPointReference());
    if (!elevationProvider.isValidElevation(end_point_elevation)) {
      return TLcdVisibilityStatus.UNCERTAIN;
    }

    //Retrieve the altitude of the end point.
    double end_point_height = TLinTeaElevationUtil.retrieveAltitude(aP2PCoverage.getEndPointAltitude(), aP2PCoverage.getEndPointAltitudeMode(),
                                                                    end_point_elevation, elevationProvider.getAltitudeMode(),
                                                                    aP2PCoverage.getEndPoint(), aP2PCoverage.getEndPointReference(),
                                                                    elevationProvider.getAltitudeMode());

    // The same check as for the start point: a buried target is never visible, whatever lies
    // between.
    if (end_point_elevation > end_point_height) {
      //The end of the segment is below the terrain.
      return TLcdVisibilityStatus.INVISIBLE;
    }

    ILcdPoint model_point1;
    ILcdPoint model_point2;
    try {
      //Project the points to the computation reference.
      model_point1 = GeoReferenceProjector.projectPoint(aP2PCoverage.getStartPoint(), aP2PCoverage.getStartPointReference(), aComputationReference);
      model_point2 = GeoReferenceProjector.projectPoint(aP2PCoverage.getEndPoint(), aP2PCoverage.getEndPointReference(), aComputationReference);
    }
    catch (TLcdOutOfBoundsException ex) {
      // A projection failure is rethrown as IllegalArgumentException, so callers see one exception
      // type for bad input.
      throw new IllegalArgumentException("The properties object does not contain all required properties.");
    }

    // Both heights are converted to ABOVE_ELLIPSOID because the horizon geometry measures radii
    // from the ellipsoid.
    double model_point1_height = TLinTeaElevationUtil.retrieveAltitude(start_point_height, elevationProvider.getAltitudeMode(),
                                                                       aP2PCoverage.getStartPoint(), aP2PCoverage.getStartPointReference(),
                                                                       TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID,
                                                                       model_point1, aComputationReference);
    double model_point2_height = TLinTeaElevationUtil.retrieveAltitude(end_point_height, elevationProvider.getAltitudeMode(),
                                                                       aP2PCoverage.getEndPoint(), aP2PCoverage.getEndPointReference(),
                                                                       TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID,
                                                                       model_point2, aComputationReference);

    //See if the end point is visible from the start point.
    horizonTracker.start(model_point1, model_point1_height, model_point2, model_point2_height, aComputationReference);

    // Only a VISIBLE start needs scanning; the scan can only lower the status, to INVISIBLE or
    // UNCERTAIN.
    if (horizonTracker.getStatus() == TLcdVisibilityStatus.VISIBLE) {
      //The end point of the ray was visible from the start point.

      //Calculate the sky point to add to the elevation points that have to be verified.
      //It is a fixed number of meters away from the second point.
      double total_distance_degrees = TLcdSphereUtil.greatCircleDistance(model_point1, model_point2);
      // Uses the radius of the Earth model built in start(), so distances agree with the scanner's
      // radius below.
      double total_distance_meters = EarthMath.degreesToMeters(total_distance_degrees, horizonTracker.earth.radius);
      ILcd3DEditablePoint sky_point = model_point2.cloneAs3DEditablePoint();
      // A fraction above 1 extends the great circle past the end point; for example 10000 m apart
      // with a sky distance of 500 m gives 10500 / 10000 = 1.05. Two coincident points make this a
      // division by zero.
      TLcdSphereUtil.greatCirclePointSFCT(model_point1, model_point2,
                                          (total_distance_meters + skyDistance) / total_distance_meters,
                                          sky_point);

      // The sky point is only checked for valid elevation data; a hole there gives UNCERTAIN
      // without scanning.
      double height_sky_point = elevationProvider.retrieveElevationAt(sky_point, aComputationReference);
      if (!elevationProvider.isValidElevation(height_sky_point)) {
        return TLcdVisibilityStatus.UNCERTAIN;
      }

      //Let the horizon tracker scan the segment. All tests are done by the horizon tracker.
      SphericalSegmentScanner segment_scanner = new SphericalSegmentScanner(horizonTracker.earth.radius);
      // The scan runs from the start point to the sky point, not to the end point, and stops early
      // when the tracker returns false.
      segment_scanner.scanSegment(aP2PCoverage.getStepSize(), model_point1, sky_point, horizonTracker);
    }
    // Returns whatever the tracker ended with: VISIBLE, or the result of the scan.
    return horizonTracker.getStatus();
  }

  /**
   * Creates an effective Earth model that allows calculating the visibility of an object in the air.
   * @param aAzimuth        the azimuth in degrees from the start point to the end point.
   * @param aPoint1         the start point of the projected line.
   * @param aReference      the reference in which the model point is represented.
   * @param aKFactor        the K-factor that compensates for the atmospheric refraction.
   * @param aPoint1Altitude the altitude above the ellipsoid of the start point.
   * @return the resulting effective Earth model.
   */
  abstract EffectiveEarth createEarth(double aAzimuth, ILcdPoint aPoint1, ILcdGeoReference aReference,
                                      double aKFactor, double aPoint1Altitude);

  /**
   * Converts given radius, k-factor and height above ellipsoid to an effective Earth model.
   * @param aEarthRadius          the radius of the regular Earth.
   * @param aKFactor              the k-factor used to compensate for the atmospheric refraction.
   * @param aHeightAboveEllipsoid the height above the ellipsoid, for which the effective height should be added.
   * @return the effective Earth model for the given parameters.
   */
  EffectiveEarth createEffectiveEarth(double aEarthRadius, double aKFactor, double aHeightAboveEllipsoid) {
    //Construct the effective Earth object.
    EffectiveEarth map_entry = new EffectiveEarth();
    // radius is the plain Earth radius, used to convert degrees to metres.
    map_entry.radius = aEarthRadius;
    // The k-factor enlarges the Earth so that rays can be drawn straight; for example 6371000 m
    // with k = 4/3 gives about 8494667 m.
    map_entry.scaledRadius = aEarthRadius * aKFactor;
    // The observer's radius in the enlarged model, the origin of the horizon line.
    map_entry.effectiveRadius = map_entry.scaledRadius + aHeightAboveEllipsoid;
    return map_entry;
  }

  /**
   * Helper class for keeping track of a radius, scaled radius and effective radius combination.
   */
  static class EffectiveEarth {
    /**
     * Plain value holder filled by createEffectiveEarth; the fields are not validated.
     */
    double radius;
    double scaledRadius;
    double effectiveRadius;
  }

  /**
   * The horizon tracker, that checks whether or not a point is invisible behind the horizon.
   */
  private class HorizonTracker implements ILcdOnPointFunction {

    /**
     * Contains the (public) current status of the horizon tracker.
     */
    private TLcdVisibilityStatus status;
    /**
     * Contains the slope of the horizon, expressed for segment from the radar station to a point
     * that is considered a part of the horizon.
     */
    private double slope;
    /**
     * Contains the start point of the current ray being considered.
     */
    private ILcdPoint fPoint;

    /**
     * Contains the effective Earth model, that is used for this scan.
     */
    private EffectiveEarth earth;
    /**
     * Contains the reference in which all relevant points are represented.
     */
    private ILcdGeoReference reference;

    /**
     * Starts a new horizon scan.
     * @param aPoint1                   the start point of the new polyline to scan.
     * @param aPoint1HeightAboveEllipsoid the altitude of the start point above the ellipsoid.
     * @param aPoint2                   the end point of the new polyline to scan.
     * @param aPoint2HeightAboveEllipsoid the altitude of the end point above the ellipsoid.
     * @param aPointReference           the reference in which all points and distances are represented.
     */
    public void start(ILcdPoint aPoint1, double aPoint1HeightAboveEllipsoid,
                      ILcdPoint aPoint2, double aPoint2HeightAboveEllipsoid,
                      ILcdGeoReference aPointReference) {
      //Store the parameters.
      this.fPoint = aPoint1;
      this.reference = aPointReference;

      //Create the effective Earth for the current azimuth.
      final double azimuth = TLcdSphereUtil.forwardAzimuth2D(aPoint1, aPoint2) * 57.29577951308232;
      // Built once per ray, so every sampled point on the ray uses the same curvature.
      this.earth = createEarth(azimuth, fPoint, reference, kFactor, aPoint1HeightAboveEllipsoid);

      //Compute the slope of the line from the start point to the end point.
      double alpha = TLcdSphereUtil.greatCircleDistance(aPoint1, aPoint2) * 0.017453292519943295 / kFactor;
      // x is the horizontal offset and z the vertical position of the target in a plane through
      // the Earth centre and the observer.
      double x = (earth.scaledRadius + aPoint2HeightAboveEllipsoid) * Math.sin(alpha);
      double z = (earth.scaledRadius + aPoint2HeightAboveEllipsoid) * Math.cos(alpha);
      // Slope of the straight ray from observer to target. If the target is at the observer's
      // position, x is zero and the slope becomes infinite or NaN.
      slope = (z - earth.effectiveRadius) / x;

      //Reset the status of this horizon tracker object.
      setStatus(TLcdVisibilityStatus.VISIBLE);
    }

    /**
     * Returns the current status of this horizon tracker.
     * @return for the last data submitted to this horizon tracker:
     * <ul>
     * <li><code>VISIBLE</code>: every point in this ray is considered visible.</li>
     * <li><code>INVISIBLE</code>: at least one point in the ray is not considered visible.</li>
     * <li><code>UNCERTAIN</code>: the invisibility of one or more points cannot be determined.</li>
     * </ul>
     */
    public TLcdVisibilityStatus getStatus() {
      return status;
    }

    /**
     * Sets the status for this horizon tracker.
     * @param aVisibilityStatus the new visibility status.
     */
    public void setStatus(TLcdVisibilityStatus aVisibilityStatus) {
      this.status = aVisibilityStatus;
    }

    //Implementation of ILcdOnPointFunction.

    @Override
    public boolean applyOnPoint(ILcdPoint aPoint) {
      // check the obstacles
      double height = TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid(elevationProvider, aPoint, reference);
      // An UNCERTAIN status is kept while scanning continues, so a later obstruction can still
      // turn it into INVISIBLE.
      if (!elevationProvider.isValidElevation(height)) {
        //No elevation data was available.
        setStatus(TLcdVisibilityStatus.UNCERTAIN);
      }
      else {
        //Test if the new point is above the horizon of the most recent point.
        double alpha = TLcdSphereUtil.greatCircleDistance(fPoint, aPoint) * 0.017453292519943295 / kFactor;
        double x = (earth.scaledRadius + height) * Math.sin(alpha);
        double z = (earth.scaledRadius + height) * Math.cos(alpha);
        // Terrain above the observer-to-target line hides the target. Points at or below the line
        // leave the status unchanged.
        if (z > slope * x + earth.effectiveRadius) {
          setStatus(TLcdVisibilityStatus.INVISIBLE);
        }
      }

      //Return whether the point should be scanned further.
      return getStatus() != TLcdVisibilityStatus.INVISIBLE;
    }
  }
}
