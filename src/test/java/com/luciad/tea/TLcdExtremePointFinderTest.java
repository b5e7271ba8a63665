package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.shape.shape3D.TLcdXYZPolygon;
import org.junit.Test;

import java.util.List;

import static com.luciad.tea.TLcdAltitudeMatrixViewFactoryTest.DESCRIPTOR;
import static com.luciad.tea.TLcdAltitudeMatrixViewFactoryTest.WGS84;
import static com.luciad.tea.TLcdExtremePointFinder.Type.HIGHEST_POINTS;
import static com.luciad.tea.TLcdExtremePointFinder.Type.LOWEST_POINTS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TLcdExtremePointFinderTest {

  /**
   * The centre of pixel aIndex of the terrain fixture.
   */
  static double px( int aIndex ) {
    // The fixture spans one degree with SIZE pixels, so pixel 0 is centred at 0.5 / SIZE.
    return ( aIndex + 0.5 ) / TerrainFixture.SIZE;
  }

  static double cone( double aLon, double aLat, int aCol, int aRow, double aHeight, double aRadius ) {
    // aHeight at the pixel's centre, falling linearly to 0 at aRadius degrees and below 0 beyond
    // it.
    return aHeight * ( 1 - Math.hypot( aLon - px( aCol ), aLat - px( aRow ) ) / aRadius );
  }

  /**
   * A 100 m plain with summits of 1000 m (A, at pixel 30, 50) and 900 m (A2, 0.12 degrees north of
   * A, joined to it by a 379 m saddle), a 600 m hill (B, at 70, 50) and a 0 m pit (at 70, 20).
   */
  static ILcdAltitudeMatrixView terrain() throws Exception {
    // The plain floor of 100 hides the cones' negative flanks. Subtracting a 100 m cone from the
    // plain leaves 0 at the pit's centre.
    ILcdRaster raster = TerrainFixture.raster( ( lon, lat ) ->
        Math.max( 100, Math.max( Math.max( cone( lon, lat, 30, 50, 1000, 0.1 ), cone( lon, lat, 30, 62, 900, 0.1 ) ), cone( lon, lat, 70, 50, 600, 0.1 ) ) )
        - Math.max( 0, cone( lon, lat, 70, 20, 100, 0.05 ) ) );
    // One cell per raster pixel, at the pixel's centre.
    return new TLcdAltitudeMatrixViewFactory().createAreaAltitudeMatrixView(
        new TLcdLonLatBounds( 0, 0, 1, 1 ), WGS84, TerrainFixture.provider( raster ), raster, WGS84, DESCRIPTOR, WGS84 );
  }

  static void assertPeaks( List aPeaks, double... aColRowHeight ) {
    // aColRowHeight holds one column, row, height triple per expected peak, in the order the peaks
    // are returned.
    assertEquals( aColRowHeight.length / 3, aPeaks.size() );
    for ( int i = 0; i < aPeaks.size(); i++ ) {
      ILcdPoint peak = (ILcdPoint) aPeaks.get( i );
      assertEquals( px( (int) aColRowHeight[ 3 * i ] ), peak.getX(), 1e-9 );
      assertEquals( px( (int) aColRowHeight[ 3 * i + 1 ] ), peak.getY(), 1e-9 );
      assertEquals( aColRowHeight[ 3 * i + 2 ], peak.getZ(), 0 );
    }
  }

  @Test
  public void highestAndLowestPoints() throws Exception {
    ILcdAltitudeMatrixView matrix = terrain();
    TLcdExtremePointFinder finder = new TLcdExtremePointFinder( matrix );
    double inf = Double.POSITIVE_INFINITY;

    // Small separations: the two summits of the massif are both reported.
    assertPeaks( finder.findExtremePoints( HIGHEST_POINTS, 2, 50, 5000 ), 30, 50, 1000, 30, 62, 900 );
    // A2 lies 13.3 km from A: a 15 km distance separation leaves it out, 12 km keeps it.
    assertPeaks( finder.findExtremePoints( HIGHEST_POINTS, 2, inf, 15000 ), 30, 50, 1000, 70, 50, 600 );
    // 0.12 degrees is about 0.12 x 111 km = 13.3 km.
    assertPeaks( finder.findExtremePoints( HIGHEST_POINTS, 2, inf, 12000 ), 30, 50, 1000, 30, 62, 900 );
    // Over a 379 m saddle: a 700 m value separation joins A2 to A, 500 m does not.
    assertPeaks( finder.findExtremePoints( HIGHEST_POINTS, 2, 700, inf ), 30, 50, 1000, 70, 50, 600 );
    // A2 rises 900 - 379 = 521 m above the saddle: a 700 m separation exceeds that and merges A2
    // into A, 500 m does not.
    assertPeaks( finder.findExtremePoints( HIGHEST_POINTS, 2, 500, inf ), 30, 50, 1000, 30, 62, 900 );

    assertPeaks( finder.findExtremePoints( LOWEST_POINTS, 1, 50, 5000 ), 70, 20, 0 );
  }

  @Test
  public void specialValuesMatrixChangesAndRefusedInput() throws Exception {
    TLcdExtremePointFinder finder = new TLcdExtremePointFinder();
    try {
      // No matrix view has been set yet.
      finder.findExtremePoints( HIGHEST_POINTS, 1, 1, 1 );
      fail();
    }
    catch ( IllegalStateException expected ) {
    }
    finder.setReferencedMatrixView( terrain() );
    assertPeaks( finder.findExtremePoints( LOWEST_POINTS, 1, 50, 5000 ), 70, 20, 0 );

    // A new matrix: a triangle on the 1000 m hill, with the hill top just outside it. The cells
    // outside the triangle hold the special OUTSIDE_SHAPE value and are neither highest nor lowest.
    TLcdXYZPolygon triangle = new TLcdXYZPolygon( new TLcd3DEditablePointList( new ILcd3DEditablePoint[]{
        new TLcdXYZPoint( 0.4, 0.4, 0 ), new TLcdXYZPoint( 0.6, 0.4, 0 ), new TLcdXYZPoint( 0.5, 0.49, 0 )}, false ) );
    ILcdRaster hill = TerrainFixture.hill();
    finder.setReferencedMatrixView( new TLcdAltitudeMatrixViewFactory().createAreaAltitudeMatrixView(
        triangle, WGS84, TerrainFixture.provider( hill ), hill, WGS84, DESCRIPTOR, WGS84 ) );
    List highest = finder.findExtremePoints( HIGHEST_POINTS, 1, 50, 5000 );
    // The apex at latitude 0.49 lies just south of the hill top, so the highest cell is the
    // triangle's northernmost row, at px(48).
    assertEquals( hill.retrieveValue( 0.5, px( 48 ) ), ( (ILcdPoint) highest.get( 0 ) ).getZ(), 0 );
    assertEquals( px( 48 ), ( (ILcdPoint) highest.get( 0 ) ).getY(), 1e-9 );
    // Without separations every local minimum comes out: the triangle's two bottom corners.
    List lowest = finder.findExtremePoints( LOWEST_POINTS, 3, 0, 0 );
    assertEquals( 2, lowest.size() );
    for ( Object point : lowest ) {
      ILcdPoint low = (ILcdPoint) point;
      // Cells outside the triangle never appear, even though they hold the special value.
      assertTrue( triangle.contains2D( low ) );
      assertEquals( hill.retrieveValue( low.getX(), low.getY() ), low.getZ(), 0 );
    }
  }
}
