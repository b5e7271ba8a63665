package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * Point-to-point radar propagation over a spherical earth with a fixed radius, enlarged by the k-factor.
 */
class FixedRadiusRadarPropagation2 extends AbstractP2PVisibility {

  public FixedRadiusRadarPropagation2(ALcdTerrainElevationProvider aTerrainElevationProvider, double aKFactor) {
    super(aTerrainElevationProvider, aKFactor);
  }

  @Override
  RadarGeometry computeGeometry(double aAzimuth, ILcdPoint aPointToSearch, ILcdGeoReference aEntryPointRef, double aKFactor, double aHeightAboveEllipsoid) {
    // The azimuth, point and reference are ignored. Only the fixed radius, the k-factor and the
    // height shape the geometry.
    return createGeometry(EarthMath.EARTH_RADIUS, aKFactor, aHeightAboveEllipsoid);
  }
}
