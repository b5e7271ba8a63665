package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.TLcdStatusEventSupport;

/**
 * Factory that provides visibility calculations
 *
 */

public class TLcdP2PCoverageFactory {


  /**
   * One event support per factory, passed to every intervisibility it creates. Listeners added
   * here receive events from all of them, including ones created before the listener was added.
   */
  private TLcdStatusEventSupport fStatusEventSupport;

  public TLcdP2PCoverageFactory() {
    fStatusEventSupport = new TLcdStatusEventSupport();
  }


  /**
   * Removes a listener to any events that are fired from the provided visibility components.
   *
   * @param aStatusListener The listener to be removed.
   */
  public void removeStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.removeStatusListener( aStatusListener );
  }

  /**
   * Adds a listener to any events that are fired from the provided visibility components
   *
   * @param aStatusListener The listener to be added.
   */
  public void addStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.addStatusListener( aStatusListener );
  }

  /**
   * No arguments are checked here. They are passed straight to CoverageIntervisibility together
   * with this factory's shared event support.
   */
  public ILcdExtendedPoint2PointIntervisibility createPoint2PointIntervisibility( ILcdP2PPropagationFunction aP2PPropagationFunction,
                                                                                  ILcdP2PCoverage aP2PCoverage,
                                                                                  ILcdGeoReference aTargetReference,
                                                                                  ALcdTerrainElevationProvider aTerrainElevationProvider ) {

    return new CoverageIntervisibility( aP2PPropagationFunction, aP2PCoverage, aTargetReference, aTerrainElevationProvider, fStatusEventSupport );
  }

}
