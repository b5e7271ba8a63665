package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;
import com.luciad.tea.TLcdMatrix;
import com.luciad.tea.TerrainFixture;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Reads only tile (0, 0) and takes its width as both sides, so the raster must be one square tile.
 */
public class TLcdHypsometricValueProviderTest {

  // One metre of height is 1/10100 degree, so the slope of 10100 m per degree rises at 45 degrees.
  static final double SCALE = 1.0 / 10100;

  /**
   * The posts of a one-tile raster as a matrix, x eastwards and y northwards, at the pixel centres
   * in degrees.
   */
  static TLcdMatrix matrix( ILcdRaster aRaster ) {
    ILcdTile tile = aRaster.retrieveTile( 0, 0 );
    int n = tile.getWidth();
    double[][] values = new double[ n ][ n ];
    double[] ordinates = new double[ n ];
    for ( int x = 0; x < n; x++ ) {
      // Pixel centres across one degree; with n = 100, post 0 sits at 0.005 and post 99 at 0.995.
      ordinates[ x ] = ( x + 0.5 ) / n;
      for ( int y = 0; y < n; y++ ) {
        // Tile rows count from the top, so y is flipped to make y grow northwards: y = 0 reads row
        // n - 1.
        values[ x ][ y ] = tile.retrieveValue( x, n - 1 - y );
      }
    }
    return new TLcdMatrix( values, ordinates, ordinates );
  }

  /**
   * J22: from each normal provider, the flat part is level, and the slope has its 45 degree angle
   * and faces east.
   */
  @Test
  public void slopeAndOrientationFromEachNormalProvider() {
    TLcdMatrix matrix = matrix( TerrainFixture.eastSlope( 1, TerrainFixture.SIZE ) );
    ILcdHypsometricNormalProvider[] providers = { new TLcdHypsometric2x2NormalProvider(), new TLcdHypsometricNormalProvider(),
                                                  new TLcdHypsometricNormalizedNormalProvider( new TLcdHypsometricNormalProvider() ) };
    for ( ILcdHypsometricNormalProvider provider : providers ) {
      String name = provider.getClass().getSimpleName();
      // Post (75, 50) lies on the flat part, post (20, 50) on the slope.
      assertEquals( name, 0, new TLcdHypsometricSlopeAngle( 0, 0, 1, provider ).computeValue( matrix, 75, 50, SCALE ), 1e-9 );
      // On flat ground the normal equals the (0, 0, 1) reference, so the slope value is 1.
      assertEquals( name, 1, new TLcdHypsometricSlope( 0, 0, 1, provider ).computeValue( matrix, 75, 50, SCALE ), 1e-9 );
      assertEquals( name, Math.PI / 4, new TLcdHypsometricSlopeAngle( 0, 0, 1, provider ).computeValue( matrix, 20, 50, SCALE ), 1e-9 );
      // At 45 degrees the normal makes cos 45 = sqrt(0.5) with the upward reference.
      assertEquals( name, Math.sqrt( 0.5 ), new TLcdHypsometricSlope( 0, 0, 1, provider ).computeValue( matrix, 20, 50, SCALE ), 1e-9 );
      // Facing east: along an east reference, and three quarters of a turn from a north reference.
      assertEquals( name, 1, new TLcdHypsometricOrientation( 1, 0, provider ).computeValue( matrix, 20, 50, SCALE ), 1e-9 );
      assertEquals( name, 3 * Math.PI / 2, new TLcdHypsometricOrientationAngle( 0, 1, provider ).computeValue( matrix, 20, 50, SCALE ), 1e-9 );
    }
  }

  /**
   * Terrain facing away from the reference direction is clamped to the range; the reference is
   * normalised; the elevation scale steepens the slope.
   */
  @Test
  public void referenceDirectionAndScale() {
    TLcdMatrix matrix = matrix( TerrainFixture.eastSlope( 1, TerrainFixture.SIZE ) );
    // A westward reference against an east-facing normal gives a negative product, which ends up
    // at 0, that is, a right angle.
    assertEquals( 0, new TLcdHypsometricSlope( -1, 0, 0 ).computeValue( matrix, 20, 50, SCALE ), 0 );
    assertEquals( Math.PI / 2, new TLcdHypsometricSlopeAngle( -1, 0, 0 ).computeValue( matrix, 20, 50, SCALE ), 0 );
    // (0, 0, 5) is normalised, so the result matches the (0, 0, 1) reference.
    assertEquals( Math.sqrt( 0.5 ), new TLcdHypsometricSlope( 0, 0, 5 ).computeValue( matrix, 20, 50, SCALE ), 1e-9 );
    // (3, 0) is normalised to (1, 0), the east direction itself.
    assertEquals( 1, new TLcdHypsometricOrientation( 3, 0 ).computeValue( matrix, 20, 50, SCALE ), 1e-9 );
    // Tripling the scale makes the rise 3 per unit run, so the angle is atan(3).
    assertEquals( Math.atan( 3 ), new TLcdHypsometricSlopeAngle().computeValue( matrix, 20, 50, 3 * SCALE ), 1e-9 );
    // Facing east seen from a south reference: a quarter turn, no wrap.
    assertEquals( Math.PI / 2, new TLcdHypsometricOrientationAngle( 0, -1 ).computeValue( matrix, 20, 50, SCALE ), 1e-9 );
  }
}
