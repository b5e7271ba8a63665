package com.luciad.tea.viewshed;

import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.TO_GEOCENTRIC;
import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.geocentric;
import static org.junit.Assert.assertEquals;

import com.luciad.reference.TLcdGeodeticReference;

import org.junit.Test;

public class TLcdConeOfSilenceViewshedTest {

  static final TLcdPositionalViewshedObserver OBSERVER = new TLcdPositionalViewshedObserver( geocentric( 0.5, 0.5, 100 ) );

  /**
   * The arguments are the start azimuth, the arc, and the minimum and maximum vertical angles, all
   * in degrees.
   */
  static TLcdConeOfSilenceViewshed cone( double aStart, double aArc, double aMinVertical, double aMaxVertical ) {
    return new TLcdConeOfSilenceViewshed( OBSERVER, aStart, aArc, aMinVertical, aMaxVertical, new TLcdGeodeticReference(), TO_GEOCENTRIC );
  }

  // The visibility of the point about 1.1 km from the observer at the given compass azimuth, aRise metres above it
  static double at( TLcdConeOfSilenceViewshed aCone, double aAzimuth, double aRise ) {
    double azimuth = Math.toRadians( aAzimuth );
    return aCone.getVisibility( geocentric( 0.5 + 0.01 * Math.sin( azimuth ), 0.5 + 0.01 * Math.cos( azimuth ), 100 + aRise ) );
  }

  @Test
  public void oneInsideArcAndVerticalRange() {
    // The arc runs counter-clockwise from north to west; vertical angles count from straight down
    // (0) over the horizon (90) to straight up (180).
    TLcdConeOfSilenceViewshed cone = cone( 0, 90, 80, 100 );
    assertEquals( 1, at( cone, 315, 0 ), 0 );
    // 100 m rise over 1.1 km is about 5 degrees above the horizon, giving 95.
    assertEquals( 1, at( cone, 280, 100 ), 0 );
    assertEquals( 0, at( cone, 45, 0 ), 0 );
    assertEquals( 0, at( cone, 180, 0 ), 0 );
    // 300 m over 1.1 km is about 15 degrees, giving 105 above or 75 below, both outside 80..100.
    assertEquals( 0, at( cone, 315, 300 ), 0 );
    assertEquals( 0, at( cone, 315, -300 ), 0 );
  }

  @Test
  public void arcAcrossNorthFullCircleAndChangedAngles() {
    // Counter-clockwise from 45 through north to 315.
    TLcdConeOfSilenceViewshed cone = cone( 45, 90, 0, 180 );
    assertEquals( 1, at( cone, 10, 0 ), 0 );
    // 5000 m over 1.1 km is about 77 degrees up, giving a vertical angle of 167.
    assertEquals( 1, at( cone, 350, 5000 ), 0 );
    assertEquals( 0, at( cone, 60, 0 ), 0 );
    assertEquals( 0, at( cone, 300, 0 ), 0 );
    cone.setAngleStart( 135 );
    assertEquals( 1, at( cone, 90, 0 ), 0 );
    assertEquals( 0, at( cone, 10, 0 ), 0 );
    cone.setAngleArc( 360 );
    assertEquals( 1, at( cone, 180, 0 ), 0 );
    // Only the cone straight above is left out
    cone.setMaxVerticalAngle( 150 );
    assertEquals( 0, cone.getVisibility( geocentric( 0.5, 0.5, 5000 ) ), 0 );
    // 1000 m over 1.1 km is about 42 degrees, giving 132, which is below 150.
    assertEquals( 1, at( cone, 200, 1000 ), 0 );
    cone.setMinVerticalAngle( 60 );
    // 90 - 42 = 48, which is below the minimum of 60.
    assertEquals( 0, at( cone, 200, -1000 ), 0 );
  }
}
