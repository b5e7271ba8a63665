/*
 * Works like the plain radar propagation function but builds sky-background variants, which also
 * take a sky distance. The earth representation mode picks the delegate once in the constructor,
 * and each visibility request is then forwarded to it.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

/**
 * P2P Radar Propagation implementation with sky background.
 */

public class TLcdP2PRadarPropagationFunctionSkyBackground implements ILcdP2PPropagationFunction {

  private ILcdP2PPropagationFunction propagationFunction;

  /**
   * The k-factor and sky distance are handed to the delegate unchanged. A mode other than the two
   * spherical ones, or null, throws IllegalArgumentException.
   */
  public TLcdP2PRadarPropagationFunctionSkyBackground( TLcdEarthRepresentationMode aEarthRepresentationMode, ALcdTerrainElevationProvider aTerrainElevationProvider, double aKFactor, double aSkyDistance ) {

    if ( TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS.equals( aEarthRepresentationMode ) ) {
      propagationFunction = new FixedRadiusSkyBackgroundPropagation( aTerrainElevationProvider, aKFactor, aSkyDistance );
    } else if ( TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS.equals( aEarthRepresentationMode ) ) {
      propagationFunction = new EulerRadiusSkyBackgroundPropagation( aTerrainElevationProvider, aKFactor, aSkyDistance );
    } else {
      throw new IllegalArgumentException( "Invalid earth representation mode used." );
    }
  }

  /**
   * The result is computed entirely by the delegate chosen at construction.
   */
  @Override
  public TLcdVisibilityStatus computeVisibility( ILcdP2PCoverage aP2PCoverage, ILcdGeoReference aComputationReference ) {
    return propagationFunction.computeVisibility( aP2PCoverage, aComputationReference );
  }
}
