package com.luciad.tea;

import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TLcdContourFinderTest {

  @Test
  public void contoursAtLinearAndLogarithmicLevels() {
    // The hill sampled at 51 x 51 points over the terrain, 0.02 degrees apart.
    TLcdRasterMatrix matrix = new TLcdRasterMatrix( TerrainFixture.hill(), new TLcdLonLatBounds( 0, 0, 1, 1 ), 51, 51 );
    TLcdContourUtil util = new TLcdContourUtil();
    // Four linear levels from 200 to 800 are spaced (800 - 200) / 3 = 200 apart and include both
    // ends.
    assertArrayEquals( new double[]{200, 400, 600, 800}, util.getLinearLevels( matrix, 4, 200, 800 ), 1e-9 );
    // Logarithmic levels lie closer together towards the minimum: min - 1 + (max - min + 1)^(i / 3).
    double[] log_levels = util.getLogarithmicLevels( matrix, 4, 1, 999 );
    // With a minimum of 1 the offset min - 1 is 0, so the levels are 999^0, 999^(1/3), 999^(2/3)
    // and 999^1.
    assertArrayEquals( new double[]{1, Math.cbrt( 999 ), Math.cbrt( 999 * 999 ), 999}, log_levels, 1e-9 );

    TLcdContourFinder finder = new TLcdContourFinder();
    for ( boolean log : new boolean[]{false, true} ) {
      List<ILcdContour> contours = new ArrayList<>();
      // Here the larger bound is passed before the smaller one, the reverse of the order given to
      // getLinearLevels.
      int count = finder.applyOnAllContours( aObject -> contours.add( (ILcdContour) aObject ), matrix, 4, log, log ? 999 : 800, log ? 1 : 200 );
      assertEquals( contours.size(), count );
      double[] levels = log ? log_levels : new double[]{200, 400, 600, 800};
      // The contours arrive in ascending level order, one per level, and index i is matched
      // against levels[i].
      assertEquals( levels.length, count );
      for ( int i = 0; i < count; i++ ) {
        // Each level gives one ring around the matrix points at or above it.
        double level = levels[ i ];
        ILcdContour contour = contours.get( i );
        // Exact comparison: the contour must carry the computed level itself, not a rounded one.
        assertEquals( level, contour.getLevel(), 0 );
        ILcdPolygon polygon = contour.getProjectedPolygon();
        for ( int c = 0; c < 51; c++ ) {
          for ( int r = 0; r < 51; r++ ) {
            boolean high = matrix.getValue( c, r ) >= level;
            // Every matrix point is checked, so a ring that is too large or too small fails at the
            // first point on the wrong side.
            assertEquals( level + ": " + c + "," + r, high, polygon.contains2D( matrix.getX( c, r ), matrix.getY( c, r ) ) );
          }
        }
      }
    }
  }

  @Test
  public void givenLevelsAndOwnContourFactory() {
    // A 5 x 5 matrix, 0 everywhere but 10 in its middle, 1 unit apart.
    double[][] values = new double[ 5 ][ 5 ];
    values[ 2 ][ 2 ] = 10;
    double[] axis = {0, 1, 2, 3, 4};
    TLcdMatrix matrix = new TLcdMatrix( values, axis, axis );
    TLcdContourFinder finder = new TLcdContourFinder();
    finder.setContourFactory( new TLcdContourFactory() );
    List<Object> contours = new ArrayList<>();
    // The levels are given in descending order, and the contours come back in that same order.
    assertEquals( 2, finder.applyOnAllContours( contours::add, matrix, new double[]{5, 2.5} ) );
    ILcdContour half = (ILcdContour) contours.get( 0 ), quarter = (ILcdContour) contours.get( 1 );
    assertEquals( 5, half.getLevel(), 0 );
    assertEquals( 2.5, quarter.getLevel(), 0 );
    // The rings cross the edges around the middle where the level is reached: half way for 5, at
    // three quarters for 2.5.
    assertEquals( 1, half.getBounds().getWidth(), 1e-9 );
    assertEquals( 1.5, quarter.getBounds().getWidth(), 1e-9 );
    // The point 2.6 lies just beyond the crossing at 2.5.
    assertTrue( half.getProjectedPolygon().contains2D( 2, 2 ) && !half.getProjectedPolygon().contains2D( 2.6, 2 ) );

    // Another finder's contour factory is its own: this finder keeps using the one set on it.
    List<Object> others = new ArrayList<>();
    // This finder is thrown away at once; only its factory could record levels into others.
    new TLcdContourFinder().setContourFactory( ( aX, aY, aCount, aLevel ) -> {
      others.add( aLevel );
      return new TLcdContourFactory().createContour( aX, aY, aCount, aLevel );
    } );
    contours.clear();
    assertEquals( 2, finder.applyOnAllContours( contours::add, matrix, new double[]{5, 2.5} ) );
    assertTrue( others.isEmpty() );
  }
}
