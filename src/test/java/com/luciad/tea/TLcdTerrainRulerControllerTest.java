package com.luciad.tea;

import com.luciad.projection.TLcdEquidistantCylindrical;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.reference.TLcdGridReference;
import com.luciad.view.gxy.TLcdGXYContext;
import com.luciad.view.gxy.TLcdGXYView;
import org.junit.Test;

import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class TLcdTerrainRulerControllerTest {

  private final TLcdTerrainRulerController fRuler = new TLcdTerrainRulerController();

  public TLcdTerrainRulerControllerTest() {
    fRuler.setTerrainElevationProvider( TerrainFixture.provider( TerrainFixture.hill() ) );
  }

  /**
   * Puts the ruler on the view and clicks from pixel (80, 200) to (320, 200) then double clicks.
   */
  private void measure( TLcdGXYView aView ) {
    aView.setGXYController( fRuler );
    // Two single clicks set the points, and the double click on the last one ends the measurement.
    int[][] clicks = { { 80, 1 }, { 320, 1 }, { 320, 2 } };
    for ( int[] click : clicks ) {
      aView.dispatchEvent( new MouseEvent( aView, MouseEvent.MOUSE_CLICKED, 0, 0, click[ 0 ], 200, click[ 1 ], false, MouseEvent.BUTTON1 ) );
    }
  }

  /**
   * J18: on a grid view, a measurement across the hill (lon 0.2 to 0.8 at lat 0.5) is longer with
   * terrain than without, in the geodetic, rhumb line and grid modes.
   */
  @Test
  public void measuresLongerOverTheHill() {
    // One degree of the equator on a sphere of radius 6378137 m, about 111.3 km.
    double metres_per_degree = 6378137 * Math.PI / 180;
    TLcdGXYView view = new TLcdGXYView( new TLcdGridReference( new TLcdEquidistantCylindrical() ) );
    view.setSize( 400, 400 );
    // At 400 pixels per degree, centred on (0.5, 0.5), x 80 to 320 spans longitude 0.2 to 0.8.
    view.setScale( 400 / metres_per_degree );
    view.setWorldOrigin( 0.5 * metres_per_degree, 0.5 * metres_per_degree );
    measure( view );
    for ( int mode = 0; mode < 3; mode++ ) {
      fRuler.setMeasuringMode( mode );
      double terrain = fRuler.getTotalDistance();
      fRuler.setUseTerrain( false );
      double plain = fRuler.getTotalDistance();
      fRuler.setUseTerrain( true );
      // Without terrain, each mode gives 0.6 degree within 0.1 %.
      assertEquals( 0.6 * metres_per_degree, plain, 0.001 * plain );
      // climbing 1000 m over 16.7 km and down again adds at least 60 m
      assertTrue( mode + ": " + terrain + " vs " + plain, terrain > plain + 60 && terrain < plain * 1.01 );
    }
  }

  /**
   * The grid mode needs a grid world reference: on a lon/lat view it gives NaN, and the scanner
   * lookup refuses it. Switching terrain on or off recomputes and fires one event per change.
   */
  @Test
  public void gridModeNeedsAGridViewAndTerrainSwitchFiresOnce() {
    TLcdGXYView view = TLcdGXYViewBasedTerrainElevationProviderTest.view( TerrainFixture.hill() );
    measure( view );
    double geodetic = fRuler.getTotalDistance();
    fRuler.setMeasuringMode( 2 );
    // Grid mode on a lon/lat view gives NaN rather than a value or an exception.
    assertTrue( Double.isNaN( fRuler.getTotalDistance() ) );
    try {
      fRuler.retrieveSegmentScanner( 2, new TLcdGeodeticReference(), new TLcdGXYContext( view, null ) );
      fail( "a lon/lat world reference has no grid scanner" );
    } catch ( IllegalArgumentException expected ) {
      // grid references only
    }
    fRuler.setMeasuringMode( 0 );
    List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
    fRuler.addPropertyChangeListener( events::add );
    fRuler.setUseTerrain( false );
    // Setting the same value again fires no second event.
    fRuler.setUseTerrain( false );
    assertEquals( 1, events.size() );
    assertEquals( Boolean.FALSE, events.get( 0 ).getNewValue() );
    assertTrue( fRuler.getTotalDistance() < geodetic );
    fRuler.setUseTerrain( true );
    assertEquals( 2, events.size() );
    // Switching the terrain back on recomputes to the earlier distance.
    assertEquals( geodetic, fRuler.getTotalDistance(), 1e-6 );
  }
}
