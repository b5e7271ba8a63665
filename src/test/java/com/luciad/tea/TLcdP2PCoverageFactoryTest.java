/*
 * Tests TLcdP2PCoverageFactory point-to-point intervisibility across the ridge fixture.
 * intervisibility() always starts from a point 100 m above the ground at latitude 0.5, and lets
 * the caller set the target's longitude, height and altitude mode. The plain radar function and
 * its sky-background variant are both checked: a target on the far side of the ridge is certainly
 * unseen, one on the near side is certainly seen, and one off the terrain gets an uncertain
 * answer. The factory's status listener records events, which are counted per answer.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.shape2D.TLcdLonLatPoint;
import com.luciad.util.TLcdStatusEvent;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

public class TLcdP2PCoverageFactoryTest {

  private static final ILcdGeoReference WGS84 = new TLcdGeodeticReference();
  private static final ALcdTerrainElevationProvider RIDGE = TerrainFixture.provider( TerrainFixture.ridge() );

  private static ILcdExtendedPoint2PointIntervisibility intervisibility( TLcdP2PCoverageFactory aFactory, ILcdP2PPropagationFunction aFunction,
                                                                         double aFromLon, double aToLon, double aToHeight, TLcdCoverageAltitudeMode aToMode ) {
    // Both ends lie on latitude 0.5, so the line runs east and west across the ridge.
    TLcdP2PCoverage coverage = new TLcdP2PCoverage( new TLcdLonLatPoint( aFromLon, 0.5 ), WGS84, 100, TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL,
                                                    new TLcdLonLatPoint( aToLon, 0.5 ), WGS84, aToHeight, aToMode, 100 );
    return aFactory.createPoint2PointIntervisibility( aFunction, coverage, WGS84, RIDGE );
  }

  @Test
  public void ridgeSeparatesPointsForBothFunctionsAndEarthModels() {
    TLcdP2PCoverageFactory factory = new TLcdP2PCoverageFactory();
    List<TLcdStatusEvent> events = new ArrayList<>();
    // Collects every status event from all the queries in the loop below.
    factory.addStatusListener( events::add );
    for ( TLcdEarthRepresentationMode mode : new TLcdEarthRepresentationMode[]{ TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS,
                                                                                TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS } ) {
      ILcdP2PPropagationFunction[] functions = { new TLcdP2PRadarPropagationFunction( mode, RIDGE, 4.0 / 3.0 ),
                                                 new TLcdP2PRadarPropagationFunctionSkyBackground( mode, RIDGE, 4.0 / 3.0, 1000 ) };
      for ( ILcdP2PPropagationFunction function : functions ) {
        // 0.1 to 0.9 crosses the ridge, 0.1 to 0.3 stays on the near side, and 1.5 is beyond the
        // terrain.
        ILcdExtendedPoint2PointIntervisibility across = intervisibility( factory, function, 0.1, 0.9, 100, TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL );
        ILcdExtendedPoint2PointIntervisibility sameSide = intervisibility( factory, function, 0.1, 0.3, 100, TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL );
        ILcdExtendedPoint2PointIntervisibility offTerrain = intervisibility( factory, function, 0.1, 1.5, 100, TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL );
        // Names the mode and function so a failure shows which combination broke.
        String name = mode + " " + function.getClass().getSimpleName();
        assertFalse( name, across.isIntervisible() );
        assertTrue( name, across.isIntervisibilityCertain() );
        assertTrue( name, sameSide.isIntervisible() );
        assertTrue( name, sameSide.isIntervisibilityCertain() );
        // No elevation under the end point: the answer is uncertain.
        assertFalse( name, offTerrain.isIntervisible() );
        assertFalse( name, offTerrain.isIntervisibilityCertain() );
      }
    }
    // Each answer is computed once, announced by a start and an end event.
    assertEquals( 2 * 2 * 3 * 2, events.size() );
  }

  @Test
  public void skyBackgroundAndBuriedPoints() {
    TLcdP2PCoverageFactory factory = new TLcdP2PCoverageFactory();
    TLcdEarthRepresentationMode mode = TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS;
    // Both functions here use a k-factor of 1, unlike the 4/3 of the first test.
    ILcdP2PPropagationFunction plain = new TLcdP2PRadarPropagationFunction( mode, RIDGE, 1 );
    ILcdP2PPropagationFunction sky = new TLcdP2PRadarPropagationFunctionSkyBackground( mode, RIDGE, 1, 5000 );
    // The ridge lies within 5 km behind the target: seen, but not against the sky.
    assertTrue( intervisibility( factory, plain, 0.1, 0.46, 100, TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL ).isIntervisible() );
    assertFalse( intervisibility( factory, sky, 0.1, 0.46, 100, TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL ).isIntervisible() );
    // A target 500 m above the ellipsoid inside the 1000 m ridge is not seen, whatever lies between.
    for ( ILcdP2PPropagationFunction function : new ILcdP2PPropagationFunction[]{ plain, sky } ) {
      // From 0.45 to 0.5, with the target's height now measured above the ellipsoid, not above the
      // ground.
      ILcdExtendedPoint2PointIntervisibility buried = intervisibility( factory, function, 0.45, 0.5, 500, TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID );
      assertFalse( buried.isIntervisible() );
      // Unlike the off-terrain case, this negative answer is certain.
      assertTrue( buried.isIntervisibilityCertain() );
    }
  }
}
