package com.luciad.tea;

import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.util.ILcdOnPointFunction;
import com.luciad.util.TLcdOutOfBoundsException;

/**
 * AbstractP2PVisibility implements ILcdP2PPropagationFunction and provides scanning behavior. Subclasses
 * supply the radar geometry through {@link #computeGeometry(double, ILcdPoint, ILcdGeoReference, double, double)
 *  computeGeometry}.
 */
abstract class AbstractP2PVisibility implements ILcdP2PPropagationFunction {
  /**
   * One scanner per instance holds per-call state, so concurrent computeVisibility calls on the
   * same object interfere.
   */
  private final VisibilityScanner scanner = new VisibilityScanner();

  private ALcdTerrainElevationProvider terrainProvider;
  private double kFactor;

  /**
   * Constructs an abstract {@code ILcdP2PPropagationFunction} with the given terrain provider and scaling factor.
   * @param aTerrainElevationProvider the terrain provider to obtain terrain elevation
   * @param aKFactor the scaling factor for the radius of the earth.
   */
  public AbstractP2PVisibility(ALcdTerrainElevationProvider aTerrainElevationProvider, double aKFactor) {
    if (aTerrainElevationProvider == null) {
      throw new NullPointerException("The elevation provider cannot be null.");
    }

    // The K factor divides angular distances and scales the radius, so zero or negative values are
    // rejected up front.
    if (aKFactor <= 0) {
      throw new IllegalArgumentException("Calculating a radar coverage is only possible for a strictly positive K-factor.");
    }

    terrainProvider = aTerrainElevationProvider;
    kFactor = aKFactor;
  }
  
  /**
   * Computes the visibility status in the line-of-sight between the points defined by the given {@code ILcdP2PCoverage}.
   * @param aP2PCoverage the p2p coverage defining the start point and end point.
   * @param aComputationReference the reference in which the visibility must be computed.
   * @return the visibility status of the line-of-sight between the start and end points.
   */
  @Override
  public TLcdVisibilityStatus computeVisibility(ILcdP2PCoverage aP2PCoverage, ILcdGeoReference aComputationReference) {

    if (aP2PCoverage == null) {
      throw new NullPointerException("The point-to-point coverage cannot be null.");
    }

    if (aComputationReference == null) {
      throw new NullPointerException("The computation reference cannot be null.");
    }

    //Coordinate type 1 denotes a geodetic reference.
    if (aComputationReference.getCoordinateType() != 1) {
      throw new IllegalArgumentException("Only geodetic references are supported in the point-to-point computations.");
    }

    //Check availability of a valid elevation value for the start point
    double start_point_elevation = terrainProvider.retrieveElevationAt(aP2PCoverage.getStartPoint(), aP2PCoverage.getStartPointReference());
    if (!terrainProvider.isValidElevation(start_point_elevation)) {
      // Missing start elevation yields UNCERTAIN, not an exception as in the coverage
      // initialization.
      return TLcdVisibilityStatus.UNCERTAIN;
    }

    //Try to convert the starting point's altitude to the elevation provider.
    double start_point_height = TLinTeaElevationUtil.retrieveAltitude(
            aP2PCoverage.getStartPointAltitude(),
            aP2PCoverage.getStartPointAltitudeMode(), start_point_elevation, terrainProvider.getAltitudeMode(),
            aP2PCoverage.getStartPoint(),
            aP2PCoverage.getStartPointReference(), terrainProvider.getAltitudeMode()
    );

    //Check if the starting point is not below the terrain
    if (start_point_elevation > start_point_height) {
      return TLcdVisibilityStatus.INVISIBLE;
    }

    //Check availability of a valid elevation value for the end point
    double end_point_elevation = terrainProvider.retrieveElevationAt(aP2PCoverage.getEndPoint(), aP2PCoverage.getEndPointReference());
    if (!terrainProvider.isValidElevation(end_point_elevation)) {
      return TLcdVisibilityStatus.UNCERTAIN;
    }

    //Try to convert the end point's altitude to the terrain provider.
    double end_point_height = TLinTeaElevationUtil.retrieveAltitude(
            aP2PCoverage.getEndPointAltitude(),
            aP2PCoverage.getEndPointAltitudeMode(), end_point_elevation, terrainProvider.getAltitudeMode(),
            aP2PCoverage.getEndPoint(),
            aP2PCoverage.getEndPointReference(), terrainProvider.getAltitudeMode()
    );

    //Check if the ending point is not below the terrain
    if (end_point_elevation > end_point_height) {
      return TLcdVisibilityStatus.INVISIBLE;
    }

    //Transform the start and end points to the computation reference.
    ILcdPoint model_point1;
    ILcdPoint model_point2;
    try {
      model_point1 = GeoReferenceProjector.projectPoint(aP2PCoverage.getStartPoint(),
                                                        aP2PCoverage.getStartPointReference(), aComputationReference);
      model_point2 = GeoReferenceProjector.projectPoint(aP2PCoverage.getEndPoint(),
                                                        aP2PCoverage.getEndPointReference(), aComputationReference);
    } catch (TLcdOutOfBoundsException ex) {
      // Raised when either endpoint cannot be projected to the computation reference.
      throw new IllegalArgumentException("The properties object does not contain all required properties.");
    }

    //Retrieve the start and end points' altitude above the ellipsoid
    //because this altitude is needed for the next steps.
    double model_point1_height = TLinTeaElevationUtil.retrieveAltitude(
            start_point_height, terrainProvider.getAltitudeMode(), aP2PCoverage.getStartPoint(),
            aP2PCoverage.getStartPointReference(),
            TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID, model_point1, aComputationReference);

    double model_point2_height = TLinTeaElevationUtil.retrieveAltitude(
            end_point_height, terrainProvider.getAltitudeMode(), aP2PCoverage.getEndPoint(),
            aP2PCoverage.getEndPointReference(),
            TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID, model_point2, aComputationReference);

    // Resets the status to VISIBLE, discarding any result from a previous call.
    scanner.setupSegment(model_point1, model_point1_height, model_point2, model_point2_height, aComputationReference);

    // The segment is scanned only while visible; scanning stops once a point returns false from
    // applyOnPoint.
    if (scanner.getStatus() == TLcdVisibilityStatus.VISIBLE) {
      // The scan uses the unscaled Earth radius, while visibility checks use the K-scaled one.
      SphericalSegmentScanner segment_scanner = new SphericalSegmentScanner(scanner.geometry.radius);
      segment_scanner.scanSegment(aP2PCoverage.getStepSize(), model_point1, model_point2, scanner);
    }

    return scanner.getStatus();
  }

  //////////////////////////////////////
  //// Abstract and static inner class contract
  //////////////////////////////////////

  /**
   * Must be capable of supplying the radius and apex radius.
   * @param aAzimuth in degrees
   * @param aPointToSearch the start point of the segment
   * @param aEntryPointRef the reference of the start point
   * @param aKFactor K factor to scale the radius
   * @param aHeightAboveEllipsoid height above ellipsoid
   * @return a RadarGeometry object describing the radar propagation function's radius and apex radius for
   * the sector centered on the given input azimuth.
   */
  abstract RadarGeometry computeGeometry(double aAzimuth, ILcdPoint aPointToSearch, ILcdGeoReference aEntryPointRef, double aKFactor, double aHeightAboveEllipsoid);

  /**
   * This method can be used to create a radar geometry of the given radar propagation function. An entry
   * includes the radius, the scaled radius and the apex radius of the function. No angles are stored.
   * @param aEarthRadius the radius of the earth.
   * @param aKFactor K factor to scale the radius
   * @param aHeightAboveEllipsoid height above ellipsoid
   * @return a RadarGeometry object describing the radar propagation function's radius and apex radius.
   */
  RadarGeometry createGeometry(double aEarthRadius, double aKFactor, double aHeightAboveEllipsoid) {
    RadarGeometry map_entry = new RadarGeometry();
    map_entry.radius = aEarthRadius;
    map_entry.scaledRadius = aEarthRadius * aKFactor;
    map_entry.apexRadius = map_entry.scaledRadius + aHeightAboveEllipsoid;
    return map_entry;

  }

  /**
   * POJO, describing a RadarGeometry for a given radar propagation function.
   */
  static class RadarGeometry {

    /** The unscaled radius of the earth */ double radius;

    /** scaledRadius Radius, multiplied with the K value. */
    double scaledRadius;

    /** apexRadius Apex of the slope of a straight radius above the scaledRadius. */
    double apexRadius;
  }

  ///////////////////////////
  //INNER CLASS:
  ///////////////////////////
  private class VisibilityScanner implements ILcdOnPointFunction {
    private ILcdPoint fPoint;
    private ILcdGeoReference reference;
    private TLcdVisibilityStatus status;

    private RadarGeometry geometry;
    private double slope;


    public void setupSegment(ILcdPoint aPoint1, double aPoint1HeightAboveEllipsoid, ILcdPoint aPoint2, double aPoint2HeightAboveEllipsoid, ILcdGeoReference aPointReference) {
      this.fPoint = aPoint1;
      this.reference = aPointReference;

      // compute the radar function geometry; the azimuth is converted from radians to degrees
      double azimuth = TLcdSphereUtil.forwardAzimuth2D(aPoint1, aPoint2) * 57.29577951308232;
      geometry = AbstractP2PVisibility.this.computeGeometry(azimuth, fPoint, reference, AbstractP2PVisibility.this.kFactor, aPoint1HeightAboveEllipsoid);

      // determine the projected location of the last point
      double alpha = TLcdSphereUtil.greatCircleDistance(aPoint1, aPoint2) * 0.017453292519943295 / AbstractP2PVisibility.this.kFactor;
      double x = (geometry.scaledRadius + aPoint2HeightAboveEllipsoid) * Math.sin(alpha);
      double z = (geometry.scaledRadius + aPoint2HeightAboveEllipsoid) * Math.cos(alpha);

      // compute the slope from the projected radar location to the last point.
      slope = (z - geometry.apexRadius) / x;

      setStatus(TLcdVisibilityStatus.VISIBLE);
    }


    @Override
    public boolean applyOnPoint(ILcdPoint aPoint) {

      // check the terrain
      double height = TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid(
              AbstractP2PVisibility.this.terrainProvider, aPoint, reference);

      //Without a valid terrain height the result is uncertain.
      if (!AbstractP2PVisibility.this.terrainProvider.isValidElevation(height)) {
        // UNCERTAIN does not stop the scan; a later blocked point can still turn it into
        // INVISIBLE.
        setStatus(TLcdVisibilityStatus.UNCERTAIN);
      } else {
        // determine the position of the point when projected onto the arc of the radar range
        double alpha = TLcdSphereUtil.greatCircleDistance(fPoint, aPoint) * 0.017453292519943295 / AbstractP2PVisibility.this.kFactor;
        double x = (geometry.scaledRadius + height) * Math.sin(alpha);
        double z = (geometry.scaledRadius + height) * Math.cos(alpha);
        // check if the test point is blocked
        if (z > (slope * x + geometry.apexRadius)) {
          setStatus(TLcdVisibilityStatus.INVISIBLE);
        }
      }

      // Returning false stops the scanner as soon as the line is known to be blocked.
      return (getStatus() != TLcdVisibilityStatus.INVISIBLE);
    }

    public TLcdVisibilityStatus getStatus() {
      return status;
    }

    public void setStatus(TLcdVisibilityStatus aVisibilityStatus) {
      status = aVisibilityStatus;
    }
  }

}
