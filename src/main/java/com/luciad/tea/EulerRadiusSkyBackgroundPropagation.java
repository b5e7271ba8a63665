package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * Point-to-point radar visibility against the sky background over a spherical earth whose radius is the ellipsoid's
 * Euler radius at the start point in the direction of the end point, enlarged by the k-factor.
 */
class EulerRadiusSkyBackgroundPropagation extends AbstractRadarVisibility {

  public EulerRadiusSkyBackgroundPropagation(ALcdTerrainElevationProvider aTerrainElevationProvider, double aKFactor, double aSkyDistance) {
    super(aTerrainElevationProvider, aKFactor, aSkyDistance);
  }

  @Override
  EffectiveEarth createEarth(double aAzimuth, ILcdPoint aPoint1, ILcdGeoReference aReference, double aKFactor, double aPoint1Altitude) {
    // This is the same Euler radius as in EulerRadiusRadarPropagation, at the first point and for
    // this azimuth, so both kinds of propagation see the same earth.
    return createEffectiveEarth(EulerRadiusRadarPropagation.eulerRadius(aAzimuth, aPoint1, aReference), aKFactor, aPoint1Altitude);
  }
}
