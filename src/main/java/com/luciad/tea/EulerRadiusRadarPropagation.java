package com.luciad.tea;

import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * Point-to-point radar propagation over a spherical earth whose radius is the ellipsoid's Euler radius at the start
 * point in the direction of the end point, enlarged by the k-factor.
 */
class EulerRadiusRadarPropagation extends AbstractP2PVisibility {

  public EulerRadiusRadarPropagation(ALcdTerrainElevationProvider aTerrainElevationProvider, double aKFactor) {
    super(aTerrainElevationProvider, aKFactor);
  }

  @Override
  RadarGeometry computeGeometry(double aAzimuth, ILcdPoint aPointToSearch, ILcdGeoReference aEntryPointRef, double aKFactor, double aHeightAboveEllipsoid) {
    // The radius depends on the azimuth and on the point's latitude, so the geometry is computed
    // again for every call.
    return createGeometry(eulerRadius(aAzimuth, aPointToSearch, aEntryPointRef), aKFactor, aHeightAboveEllipsoid);
  }

  /**
   * Returns the ellipsoid's Euler radius at the given point, for the given azimuth in degrees.
   */
  static double eulerRadius(double aAzimuth, ILcdPoint aPoint, ILcdGeoReference aPointReference) {
    // The latitude is taken in the point's own reference, whose datum also supplies the ellipsoid.
    double latitude = GeoReferenceProjector.computeLatitude(aPoint, aPointReference);
    // Only the azimuth is converted here, from degrees to radians; e.g. 90 degrees becomes about
    // 1.5708. The latitude is passed on as computed.
    return aPointReference.getGeodeticDatum().getEllipsoid().radiusEuler(latitude, aAzimuth * 0.017453292519943295);
  }
}
