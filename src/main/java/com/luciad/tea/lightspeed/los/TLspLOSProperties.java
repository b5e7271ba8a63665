package com.luciad.tea.lightspeed.los;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.internal.tea.AngleUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeocentricReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdLonLatPoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.tea.TLcdCoverageAltitudeMode;

/**
 * A <code>TLspLOSProperties</code> object encapsulates LOS calculator properties
 *
 * @see com.luciad.tea.lightspeed.los.TLspLOSCalculator
 */
public class TLspLOSProperties {

  /**
   * Only angleArc and angleStart are normalized when set. The other numbers are stored as given,
   * and a grid with zero columns or rows is rejected later by the sampler.
   */
  private double angleArc;
  private double angleStart;
  private double angleStep;

  private double radius;
  private double radiusStep;

  private ILcdPoint centerPoint;
  private TLcdCoverageAltitudeMode centerPointAltitudeMode;
  private ILcdGeoReference centerPointReference;

  private double minVerticalAngle;
  private double maxVerticalAngle;
  private double maxRadarTiltAngle;
  private double maxRadarTiltAzimuth;

  /**
   * The default is 4/3, about 1.333.
   */
  private double kFactor;

  /**
   * Builds a new TLspLOSProperties object using default values
   */
  public TLspLOSProperties() {
    // Defaults go through the setters, so the arc and start normalization also applies to them.
    // With these values the grid has 360 / 3 = 120 columns and 10000 / 100 = 100 rows, which is
    // 12000 cells.
    setAngleArc(360.0);
    setAngleStart(0.0);
    setAngleStep(3.0);
    setRadius(10000.0);
    setRadiusStep(100.0);
    // The default center is longitude 0, latitude 0 in a geodetic reference with altitude above
    // the ellipsoid.
    setCenterPoint(new TLcdLonLatPoint(0, 0));
    setCenterPointReference(new TLcdGeodeticReference());
    setCenterPointAltitudeMode(TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID);
    setMinVerticalAngle(60.0);
    setMaxVerticalAngle(120.0);
    setMaxRadarTiltAngle(0.0);
    setMaxRadarTiltAzimuth(0.0);
    setKFactor(4.0 / 3.0);
  }

  /**
   * Builds a new TLspLOSProperties object with the given properties
   *
   * @param aProperties The LOS properties to copy
   */
  public TLspLOSProperties(TLspLOSProperties aProperties) {
    // Fields are copied directly without normalizing again. The source must have a non-null center
    // point and reference, because both are cloned. Cloning means later edits to the copy's point
    // do not reach the source. The altitude mode is shared, not cloned.
    angleArc = aProperties.angleArc;
    angleStart = aProperties.angleStart;
    angleStep = aProperties.angleStep;
    radius = aProperties.radius;
    radiusStep = aProperties.radiusStep;
    centerPoint = (ILcdPoint) aProperties.centerPoint.clone();
    centerPointReference = (ILcdGeoReference) aProperties.centerPointReference.clone();
    centerPointAltitudeMode = aProperties.getCenterPointAltitudeMode();
    minVerticalAngle = aProperties.minVerticalAngle;
    maxVerticalAngle = aProperties.maxVerticalAngle;
    maxRadarTiltAngle = aProperties.maxRadarTiltAngle;
    maxRadarTiltAzimuth = aProperties.maxRadarTiltAzimuth;
    kFactor = aProperties.kFactor;
  }

  /**
   * The angle arc in degrees (0-360) represents the symmetric angle around the center of the computation.
   *
   * @return The angle arc in degrees (0-360) represents the symmetric angle around the center of the computation.
   */
  public double getAngleArc() {
    return angleArc;
  }

  /**
   * The angle arc in degrees (0-360) represents the symmetric angle around the center of the computation.
   *
   * @param aAngleArc The angle arc in degrees (0-360) represents the symmetric angle around the center of the computation.
   */
  public void setAngleArc(double aAngleArc) {
    // Stored normalized, so the getter may return a different value than was passed in.
    angleArc = AngleUtil.normalizeArc(aAngleArc);
  }

  /**
   * The start angle used in the computation.
   *
   * @return The start angle used in the computation.
   */
  public double getAngleStart() {
    return angleStart;
  }

  /**
   * The start angle used in the computation.
   *
   * @param aAngleStart The start angle used in the computation.
   */
  public void setAngleStart(double aAngleStart) {
    // Stored normalized, so the getter may return a different value than was passed in.
    angleStart = AngleUtil.normalizeAngle(aAngleStart);
  }

  /**
   * The angle step in degrees (&gt;0). Smaller steps imply finer results, but take more time to compute. The actual altitude matrix
   * dimension depends on the angle step and the arc specified.  The number of columns of the generated coverage grid is
   * computed as 'int(angleArc/angleStep)'.
   *
   * @return The angle step in degrees (&gt;0).
   */
  public double getAngleStep() {
    return angleStep;
  }

  /**
   * The angle step in degrees (&gt;0). Smaller steps imply finer results, but take more time to compute. The actual altitude matrix
   * dimension depends on the angle step and the arc specified.  The number of columns of the generated coverage grid is
   * computed as 'int(angleArc/angleStep)'.
   *
   * @param aAngleStep The angle step in degrees (&gt;0).
   */
  public void setAngleStep(double aAngleStep) {
    // Column count is int(angleArc / angleStep). For example, 360 / 7 gives 51. A step larger than
    // the arc, such as arc 2 and step 3, gives 0 columns, which the sampler rejects.
    angleStep = aAngleStep;
  }

  /**
   * The radius used in the computation in meters (&gt;0). This defines the radius of 'line of sights' emanating radially from the origin.
   *
   * @return The radius used in the computation in meters (&gt;0).
   */
  public double getRadius() {
    return radius;
  }

  /**
   * The radius used in the computation in meters (&gt;0). This defines the radius of 'line of sights' emanating radially from the origin.
   *
   * @param aRadius The radius used in the computation in meters (&gt;0).
   */
  public void setRadius(double aRadius) {
    // Row count is int(radius / radiusStep), so a radius smaller than the step gives zero rows.
    radius = aRadius;
  }

  /**
   * The radius step in meters (&gt;0). Smaller steps imply finer results, but take more time to compute. The actual altitude matrix
   * dimension depends on the radius step and the arc specified.  The number of rows of the generated coverage grid is
   * computed as 'int(radius/radiusStep)'.
   *
   * @return The radius step in meters (&gt;0)
   */
  public double getRadiusStep() {
    return radiusStep;
  }

  /**
   * The radius step in meters (&gt;0). Smaller steps imply finer results, but take more time to compute. The actual altitude matrix
   * dimension depends on the radius step and the arc specified.  The number of rows of the generated coverage grid is
   * computed as 'int(radius/radiusStep)'.
   *
   * @param aRadiusStep The radius step in meters (&gt;0)
   */
  public void setRadiusStep(double aRadiusStep) {
    // For example, 10000 / 300 truncates to 33 rows. A negative step gives a negative count, which
    // is also rejected.
    radiusStep = aRadiusStep;
  }

  /**
   * Gets the center point used in the computation. It is expressed in radians or degrees depending on the coordinate reference.
   *
   * @return The center point used in the computation.
   */
  public ILcdPoint getCenterPoint() {
    return centerPoint;
  }

  /**
   * Sets the center point used in the computation. It is expressed in radians or degrees depending on the coordinate reference.
   *
   * @param aCenterPoint The center point used in the computation.
   */
  public void setCenterPoint(ILcdPoint aCenterPoint) {
    // The point is kept by reference, not copied. Later changes to it change these properties,
    // including equals and hashCode.
    centerPoint = aCenterPoint;
  }

  /**
   * Returns the height of the center point. For a geocentric center point reference, the point is first converted
   * to longitude, latitude and height on the ellipsoid of that reference.
   *
   * @return The height of the center point
   */
  public double getCenterPointAltitude() {
    // In a geocentric reference Z is a Cartesian coordinate, not a height, so the point is first
    // converted to longitude, latitude and height.
    if (getCenterPointReference() instanceof ILcdGeocentricReference) {
      ILcdEllipsoid ellipsoid = getCenterPointReference().getGeodeticDatum().getEllipsoid();
      TLcdLonLatHeightPoint llhPoint = new TLcdLonLatHeightPoint();
      ellipsoid.geoc2llhSFCT(getCenterPoint(), llhPoint);
      return llhPoint.getZ();
    } else {
      return getCenterPoint().getZ();
    }
  }

  /**
   * Returns the altitude mode of the center point. The altitude mode describes how to deal with the altitude. The altitude is
   * relative to the ellipsoid, terrain or mean sea level. The computation is always done relative to the ellipsoid (for calculations),
   * so this altitude mode is used to interpret the input values. By default the altitude mode of the point is
   * {@link com.luciad.tea.TLcdCoverageAltitudeMode#ABOVE_ELLIPSOID}.
   *
   * @return the altitude mode of the center point
   */
  public TLcdCoverageAltitudeMode getCenterPointAltitudeMode() {
    return centerPointAltitudeMode;
  }

  /**
   * Sets the altitude mode of the center point. The altitude mode describes how to deal with the altitude. The altitude is
   * relative to the ellipsoid, terrain or mean sea level. The computation is always done relative to the ellipsoid (for calculations),
   * so this altitude mode is used to interpret the input values. By default the altitude mode of the point is
   * {@link com.luciad.tea.TLcdCoverageAltitudeMode#ABOVE_ELLIPSOID}.
   *
   * @param aCenterPointAltitudeMode The altitude mode of the center point
   */
  public void setCenterPointAltitudeMode(TLcdCoverageAltitudeMode aCenterPointAltitudeMode) {
    centerPointAltitudeMode = aCenterPointAltitudeMode;
  }

  /**
   * Gets the reference in which the center point is specified. By default the center point is expressed in geodetic coordinates.
   *
   * @return The reference in which the center point is specified.
   */
  public ILcdGeoReference getCenterPointReference() {
    return centerPointReference;
  }

  /**
   * Sets the reference in which the center point is specified. By default the center point is expressed in geodetic coordinates.
   *
   * @param aCenterPointReference The reference in which the center point is specified.
   */
  public void setCenterPointReference(ILcdGeoReference aCenterPointReference) {
    // Must match the coordinates of the center point. getCenterPointAltitude chooses its
    // conversion from this reference's type.
    centerPointReference = aCenterPointReference;
  }

  /**
   * Gets the minimum vertical angle used for the computation of plane of sights. This only applies to radars.
   *
   * @return The minimum vertical angle used for the computation of plane of sights.
   */
  public double getMinVerticalAngle() {
    return minVerticalAngle;
  }

  /**
   * Sets the minimum vertical angle used for the computation of plane of sights. This only applies to radars.
   *
   * @param aMinVerticalAngle The minimum vertical angle used for the computation of plane of sights.
   */
  public void setMinVerticalAngle(double aMinVerticalAngle) {
    minVerticalAngle = aMinVerticalAngle;
  }

  /**
   * Gets the maximum vertical angle used for the computation of line of sights. This only applies to radars.
   *
   * @return The maximum vertical angle used for the computation of line of sights.
   */
  public double getMaxVerticalAngle() {
    return maxVerticalAngle;
  }

  /**
   * Sets the maximum vertical angle used for the computation of line of sights. This only applies to radars.
   *
   * @param aMaxVerticalAngle The maximum vertical angle used for the computation of line of sights.
   */
  public void setMaxVerticalAngle(double aMaxVerticalAngle) {
    maxVerticalAngle = aMaxVerticalAngle;
  }

  /**
   * Gets the maximum tilt angle of the radar (with respect to the perpendicular to the spherical/ellipsoidal datum at the center point).
   *
   * @return The maximum tilt angle of the radar
   */
  public double getMaxRadarTiltAngle() {
    return maxRadarTiltAngle;
  }

  /**
   * Sets the maximum tilt angle of the radar (with respect to the perpendicular to the spherical/ellipsoidal datum at the center point).
   *
   * @param aMaxRadarTiltAngle The maximum tilt angle of the radar.
   */
  public void setMaxRadarTiltAngle(double aMaxRadarTiltAngle) {
    maxRadarTiltAngle = aMaxRadarTiltAngle;
  }

  /**
   * Gets the azimuth of the plane of the tilt angle. An angle of 0 means it lies in the NS plane.
   *
   * @return The azimuth of the plane of the tilt angle.
   */
  public double getMaxRadarTiltAzimuth() {
    return maxRadarTiltAzimuth;
  }

  /**
   * Sets the azimuth of the plane of the tilt angle. An angle of 0 means it lies in the NS plane.
   *
   * @param aMaxRadarTiltAzimuth The azimuth of the plane of the tilt angle. An angle of 0 means it lies in the NS plane.
   */
  public void setMaxRadarTiltAzimuth(double aMaxRadarTiltAzimuth) {
    maxRadarTiltAzimuth = aMaxRadarTiltAzimuth;
  }

  /**
   * Gets the 'k' factor used in the propagation model.
   *
   * @return The 'k' factor used in the propagation model.
   */
  public double getKFactor() {
    return kFactor;
  }

  /**
   * Sets the 'k' factor used in the propagation model.
   *
   * @param aKFactor The 'k' factor used in the propagation model.
   */
  public void setKFactor(double aKFactor) {
    kFactor = aKFactor;
  }

  /**
   * Compares the specified object with this <code>TLspLOSProperties</code> object for equality.
   *
   * @param o the other object to be compared.
   * @return Returns <code>true</code> if this <code>TLspLOSProperties</code> object is equal to the specified other object, <code>false</code> otherwise.
   */
  @Override
  public boolean equals(Object o) {
    // Only objects of exactly this class can be equal. Double.compare treats NaN as equal to NaN
    // and 0.0 as different from -0.0. A null center point, altitude mode or reference here throws
    // NullPointerException.
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    TLspLOSProperties that = (TLspLOSProperties) o;

    if (Double.compare(that.angleArc, angleArc) != 0) return false;
    if (Double.compare(that.angleStart, angleStart) != 0) return false;
    if (Double.compare(that.angleStep, angleStep) != 0) return false;
    if (Double.compare(that.kFactor, kFactor) != 0) return false;
    if (Double.compare(that.maxRadarTiltAngle, maxRadarTiltAngle) != 0) return false;
    if (Double.compare(that.maxRadarTiltAzimuth, maxRadarTiltAzimuth) != 0) return false;
    if (Double.compare(that.maxVerticalAngle, maxVerticalAngle) != 0) return false;
    if (Double.compare(that.minVerticalAngle, minVerticalAngle) != 0) return false;
    if (Double.compare(that.radius, radius) != 0) return false;
    if (Double.compare(that.radiusStep, radiusStep) != 0) return false;
    if (!centerPoint.equals(that.centerPoint)) return false;
    if (!centerPointAltitudeMode.equals(that.centerPointAltitudeMode)) return false;
    if (!centerPointReference.equals(that.centerPointReference)) return false;

    return true;
  }

  /**
   * Returns the hash code for this <code>TLspLOSProperties</code> object.
   *
   * @return The hash code for this <code>TLspLOSProperties</code> object.
   */
  @Override
  public int hashCode() {
    // Because -0.0 != +0.0 is false in Java, both zeros hash to 0. This stays consistent with
    // equals, which only requires equal objects to share a hash. The order in which fields are
    // combined affects the value but not correctness.
    long temp;
    temp = angleArc != +0.0d ? Double.doubleToLongBits(angleArc) : 0L;
    int result = (int) (temp ^ (temp >>> 32));
    temp = angleStart != +0.0d ? Double.doubleToLongBits(angleStart) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = angleStep != +0.0d ? Double.doubleToLongBits(angleStep) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = radius != +0.0d ? Double.doubleToLongBits(radius) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = radiusStep != +0.0d ? Double.doubleToLongBits(radiusStep) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + centerPoint.hashCode();
    result = 31 * result + centerPointAltitudeMode.hashCode();
    result = 31 * result + centerPointReference.hashCode();
    temp = minVerticalAngle != +0.0d ? Double.doubleToLongBits(minVerticalAngle) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = maxVerticalAngle != +0.0d ? Double.doubleToLongBits(maxVerticalAngle) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = maxRadarTiltAngle != +0.0d ? Double.doubleToLongBits(maxRadarTiltAngle) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = maxRadarTiltAzimuth != +0.0d ? Double.doubleToLongBits(maxRadarTiltAzimuth) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = kFactor != +0.0d ? Double.doubleToLongBits(kFactor) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public String toString() {
    // Lists every field, for logging and debugging.
    return "TLspLOSProperties{" +
           "AngleArc=" + angleArc +
           ", AngleStart=" + angleStart +
           ", AngleStep=" + angleStep +
           ", Radius=" + radius +
           ", RadiusStep=" + radiusStep +
           ", CenterPoint=" + centerPoint +
           ", CenterPointAltitudeMode=" + centerPointAltitudeMode +
           ", CenterPointReference=" + centerPointReference +
           ", MinVerticalAngle=" + minVerticalAngle +
           ", MaxVerticalAngle=" + maxVerticalAngle +
           ", MaxRadarTiltAngle=" + maxRadarTiltAngle +
           ", MaxRadarTiltAzimuth=" + maxRadarTiltAzimuth +
           ", KFactor=" + kFactor +
           '}';
  }
}
