/*
 * Adapts one of two radar propagation models to the point-to-point propagation interface. The
 * constructor picks the delegate from the earth representation mode, and every visibility
 * computation is forwarded to it unchanged.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

/**
 * P2P Radar Propagation implementation.
 */

public class TLcdP2PRadarPropagationFunction implements ILcdP2PPropagationFunction {

  private ILcdP2PPropagationFunction propagationFunction;

  /**
   * Only the two spherical modes are accepted. Any other mode, including null, falls through to
   * the IllegalArgumentException, because equals is called on the constant.
   */
  public TLcdP2PRadarPropagationFunction( TLcdEarthRepresentationMode aEarthRepresentationMode, ALcdTerrainElevationProvider aTerrainElevationProvider, double aKFactor ) {
    if ( TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS.equals( aEarthRepresentationMode ) ) {
        propagationFunction = new FixedRadiusRadarPropagation2( aTerrainElevationProvider, aKFactor );
    } else if ( TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS.equals( aEarthRepresentationMode ) ) {
        propagationFunction = new EulerRadiusRadarPropagation( aTerrainElevationProvider, aKFactor );
    } else {
        throw new IllegalArgumentException( "Invalid earth representation mode used." );
    }
  }

  /**
   * The delegate is fixed at construction, so every call uses the same model.
   */
  @Override
  public TLcdVisibilityStatus computeVisibility( ILcdP2PCoverage aP2PCoverage, ILcdGeoReference aComputationReference ) {
    return propagationFunction.computeVisibility( aP2PCoverage, aComputationReference );
  }

}
