/*
 * Tests polar bounds whose x is an angle in degrees and whose y is a radius: widths are made
 * positive and wrapped so the location stays within -180..180 and the width within 0..360,
 * containment works across the +-180 seam, and unions grow the shorter way round the circle. The
 * 3D bounds of a positional observer follow the same rules with a depth added.
 */
package com.luciad.tea.viewshed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;

import org.junit.Test;

public class PolarBounds2DTest {

  static void assertBounds( double aTheta, double aRadius, double aWidth, double aHeight, ILcdBounds aBounds ) {
    assertEquals( aTheta, aBounds.getLocation().getX(), 1e-9 );
    assertEquals( aRadius, aBounds.getLocation().getY(), 1e-9 );
    assertEquals( aWidth, aBounds.getWidth(), 1e-9 );
    assertEquals( aHeight, aBounds.getHeight(), 1e-9 );
  }

  @Test
  public void widthsWrapAt180() {
    // A negative width flips the bounds: 10 with -30 becomes -20 with width 30.
    assertBounds( -20, 0, 30, 1, new PolarBounds2D( 10, 0, -30, 1 ) );
    // -170 minus 30 is -200, which wraps to 160.
    assertBounds( 160, 0, 30, 1, new PolarBounds2D( -170, 0, -30, 1 ) );
    // Width 400 is capped at a full 360, starting at -180.
    assertBounds( -180, 0, 360, 1, new PolarBounds2D( 90, 0, 400, 1 ) );
    assertBounds( -170, 5, 0, 0, new PolarBounds2D( 190, 5, 0, 0 ) );

    PolarBounds2D seam = new PolarBounds2D( 170, 0, 30, 1 );
    assertTrue( seam.contains2D( 175, 0.5 ) );
    assertTrue( seam.contains2D( -175, 0.5 ) );
    assertTrue( seam.contains2D( -165, 0.5 ) );
    // The seam bounds run from 170 through 180 to -160, so -155 is outside.
    assertFalse( seam.contains2D( -155, 0.5 ) );
    assertFalse( seam.contains2D( 165, 0.5 ) );
    assertFalse( seam.contains2D( 175, -0.5 ) );
    assertTrue( seam.interacts2D( -175.5, 3, 1, 1 ) );
    assertFalse( seam.interacts2D( -150, 0, 1, 1 ) );
  }

  @Test
  public void unionsTakeTheShorterWayRound() {
    PolarBounds2D bounds = new PolarBounds2D( 10, 0, 0, 0 );
    bounds.setToIncludePoint2D( 30, 2 );
    assertBounds( 10, 0, 20, 2, bounds );
    bounds = new PolarBounds2D( 170, 1, 0, 0 );
    bounds.setToIncludePoint2D( -170, 0 );
    bounds.setToIncludePoint2D( 175, 2 );
    assertBounds( 170, 0, 20, 2, bounds );
    bounds.setToIncludePoint2D( 100, 1 );
    // Reaching 100 going west costs a width of 90 (100 to 190), far less than going east, so the
    // location moves to 100.
    assertBounds( 100, 0, 90, 2, bounds );

    // The accelerated bounds of a positional observer: the same rules, with a depth
    ILcd3DEditableBounds bounds3D = new PositionalTransform().createEditableBounds3D( new TLcdXYZPoint( -175, 1, 50 ) );
    bounds3D.setToIncludePoint3D( new TLcdXYZPoint( 178, -2, 20 ) );
    // Going from 178 east to -175 is only 7 degrees; y spans -2..1, height 3, and z spans 20..50,
    // depth 30.
    assertBounds( 178, -2, 7, 3, bounds3D );
    assertEquals( 20, bounds3D.getLocation().getZ(), 0 );
    assertEquals( 30, bounds3D.getDepth(), 0 );
    assertTrue( bounds3D.contains2D( 179, 0 ) );
    assertTrue( bounds3D.interacts2D( new PolarBounds2D( -177, 0, 0.5, 0.5 ) ) );
  }
}
