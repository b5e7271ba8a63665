package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * Point-to-point radar visibility against the sky background over a spherical earth with a fixed radius, enlarged by
 * the k-factor.
 */
class FixedRadiusSkyBackgroundPropagation extends AbstractRadarVisibility {

  public FixedRadiusSkyBackgroundPropagation(ALcdTerrainElevationProvider aTerrainElevationProvider, double aKFactor, double aSkyDistance) {
    super(aTerrainElevationProvider, aKFactor, aSkyDistance);
  }

  @Override
  EffectiveEarth createEarth(double aAzimuth, ILcdPoint aPoint1, ILcdGeoReference aReference, double aKFactor, double aPoint1Altitude) {
    // The azimuth, first point and reference are ignored, so every direction sees the same
    // enlarged sphere of fixed radius.
    return createEffectiveEarth(EarthMath.EARTH_RADIUS, aKFactor, aPoint1Altitude);
  }
}
