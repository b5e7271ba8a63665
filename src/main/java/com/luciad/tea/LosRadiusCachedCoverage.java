package com.luciad.tea;

import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;

class LosRadiusCachedCoverage extends RadialLOSCoverage {

  /**
   * One cached entry per thread, so coverages computed on several threads do not share or
   * overwrite each other's radius.
   */
  private ThreadLocal<RadiusCacheKey> radiusCache = new ThreadLocal<RadiusCacheKey>();

  /**
   * Creates a new coverage for a line of sight coverage.
   * @param aLOSCoverage     the line of sight coverage for which a coverage should be computed.
   * @param aMatrixReference the reference of the matrix of the resulting coverage.
   * @param aDefaultValue    the default value of the matrix.
   * @param aLOSOption       indicates how the elevation is rendered.
   */
  public LosRadiusCachedCoverage(ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference,
                                 double aDefaultValue, TLcdLOSOptions aLOSOption) {
    super(aLOSCoverage, aMatrixReference, aDefaultValue, aLOSOption);
  }

  void computeCellPoint(final int aColumnIndex, final int aRowIndex,
                        final double aDistance, final double aAzimuth,
                        final ILcd3DEditablePoint aTempModelPoint) {
    ILcdPoint point = getCenterPoint();
    ILcdGeoReference point_reference = getCenterPointReference();

    // Latitude of the centre, which together with the azimuth determines the ellipsoid radius.
    final double latitude = GeoReferenceProjector.computeLatitude(point, point_reference);

    // Create cachekey based on latitude and azimuth
    final RadiusCacheKey currentCache = new RadiusCacheKey(latitude, aAzimuth);
    final RadiusCacheKey storedCache = radiusCache.get();
    final double radius;
    // Only the last key is kept. Successive cells on the same azimuth reuse it; each change of
    // azimuth recomputes it.
    if ((storedCache != null && currentCache.equals(storedCache))) {
      // Use raius from cache
      radius = storedCache.getRadius();
    }
    else {
      // Calculate ellipsoid radius and store it in cache
      radius = point_reference.getGeodeticDatum().getEllipsoid().radiusEuler(latitude, aAzimuth * 0.017453292519943295);
      currentCache.setRadius(radius);
      radiusCache.set(currentCache);
    }
    // Converts the ground distance to an arc using the radius of curvature in that direction, not
    // a fixed sphere.
    TLcdSphereUtil.greatCirclePointSFCT(point, EarthMath.metersToDegrees(aDistance, radius), aAzimuth, aTempModelPoint);
  }

  /**
   * Cache key for the ellipsoid radius calculations. The <code>latitude</code> and <code>azimuth</code>
   * attributes determine the result of the calculation, <code>radius</code> is the actual value and not
   * part of the key.
   */
  private static class RadiusCacheKey {

    private final double latitude;
    private final double azimuth;
    /**
     * Precomputed because latitude and azimuth are final; radius is deliberately left out of both
     * hashCode and equals.
     */
    private final int hash;

    private double radius;

    private RadiusCacheKey(double latitude, double azimuth) {
      this.latitude = latitude;
      this.azimuth = azimuth;
      this.hash = computeHash();
    }

    public void setRadius(double radius) {
      this.radius = radius;
    }

    public double getRadius() {
      return radius;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof RadiusCacheKey)) return false;

      RadiusCacheKey cache = (RadiusCacheKey) o;

      // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, the same rules
      // the hash bits follow.
      if (Double.compare(cache.azimuth, azimuth) != 0) return false;
      if (Double.compare(cache.latitude, latitude) != 0) return false;

      return true;
    }

    private int computeHash() {
      long temp;
      temp = Double.doubleToLongBits(latitude);
      int result = (int) (temp ^ (temp >>> 32));
      temp = Double.doubleToLongBits(azimuth);
      result = 31 * result + (int) (temp ^ (temp >>> 32));
      return result;
    }

    @Override
    public int hashCode() {
      return hash;
    }
  }
}
