/*
 * Builds line-of-sight coverage on a sphere of radius EarthMath.EARTH_RADIUS. computeCoverage
 * fills one azimuth table from the coverage's maximum radius and radius step, the k-factor and the
 * height above the ellipsoid. getAzimuthTable then hands that same table out for any azimuth, so
 * computeCoverage must run first; until then it returns null.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * Terrain dependent line-of-sight propagation on a sphere with a fixed earth radius. As the radius
 * does not depend on the azimuth, one table serves every azimuth.
 */
class FixedRadiusRadarPropagation extends RadarPropagationBase {

  private final TLcdLOSOptions fLOSOptions;
  /**
   * Replaced on each computeCoverage call, so a second computation overwrites the table the first
   * one built.
   */
  private AzimuthTable fTable;

  public FixedRadiusRadarPropagation( ALcdTerrainElevationProvider aTerrainElevationProvider, TLcdCoverageAltitudeMode aAltitudeMode,
                                      double aMinVerticalAngle, double aMaxVerticalAngle, double aMaxRadarTiltAngle,
                                      double aMaxRadarTiltAzimuth, double aKFactor, TLcdLOSOptions aLOSOption ) {
    super( aTerrainElevationProvider, aAltitudeMode, aMinVerticalAngle, aMaxVerticalAngle, aMaxRadarTiltAngle, aMaxRadarTiltAzimuth, aKFactor );
    fLOSOptions = aLOSOption;
  }

  @Override
  public ILcdLOSCoverageMatrix createLOSCoverageMatrix( ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference ) {
    // Passes the LOS options given to the constructor, the same ones the azimuth table is built
    // with.
    return new LosSphericalCoverage( aLOSCoverage, aMatrixReference, -32767.0, fLOSOptions );
  }

  @Override
  public TLcdEarthRepresentationMode getEarthRepresentationMode() {
    return TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS;
  }

  @Override
  void computeCoverage( ILcdLOSCoverage aLOSCoverage, ILcdPoint aModelPoint, ILcdGeoReference aModelPointReference,
                        double aHeightAboveEllipsoid, double aKFactor ) {
    fTable = createAzimuthTable( EarthMath.EARTH_RADIUS, aKFactor, aHeightAboveEllipsoid, aLOSCoverage.getRadiusMax(), aLOSCoverage.getRadiusStep(), fLOSOptions );
  }

  @Override
  AzimuthTable getAzimuthTable( double aAzimuth ) {
    return fTable;
  }
}
