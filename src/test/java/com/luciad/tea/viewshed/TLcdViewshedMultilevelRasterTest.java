/*
 * Checks that TLcdViewshedMultilevelRaster turns a viewshed into tiles whose pixels are the
 * visibility times 255, truncated to an int. raster builds one over lon/lat 0 to 1 and gives it a
 * Buffer whose segments start at offset 7 or later, so tile reads must respect segment offsets.
 * assertPixels recomputes each pixel from the viewshed at the pixel's center, either on the ridge
 * surface plus a raise or at the raise alone, and compares.
 */
package com.luciad.tea.viewshed;

import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.TO_GEOCENTRIC;
import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.geocentric;
import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.heights;
import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.ridgeViewshed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.tea.TerrainFixture;
import com.luciad.util.ILcdBuffer;
import com.luciad.util.ILcdBufferSegment;

import java.awt.image.IndexColorModel;

import org.junit.Test;

public class TLcdViewshedMultilevelRasterTest {

  /**
   * One byte array that hands out consecutive segments, so that segments start at an offset.
   */
  static class Buffer implements ILcdBuffer {
    private final byte[] fBytes = new byte[ 1 << 16 ];
    /**
     * Starting at 7 keeps the first segment off offset 0, so a tile that ignored its offset would
     * read the wrong bytes.
     */
    private int fUsed = 7;

    /**
     * Each segment's offset is the running total before it is grown by aSize. Synchronization
     * keeps concurrent allocations from getting overlapping ranges.
     */
    public synchronized ILcdBufferSegment allocateBufferSegment( int aSize ) {
      int offset = fUsed;
      fUsed += aSize;
      return new ILcdBufferSegment() {
        public int getOffset() {
          return offset;
        }

        public ILcdBuffer getBuffer() {
          return Buffer.this;
        }
      };
    }

    public byte[] getByte() {
      return fBytes;
    }
  }

  static TLcdViewshedMultilevelRaster raster( ILcdViewshed aViewshed, int aSize ) {
    return new TLcdViewshedMultilevelRaster( new TLcdLonLatBounds( 0, 0, 1, 1 ), aViewshed, TO_GEOCENTRIC, null, new Buffer(), 2, 2, aSize, aSize, 8, 8 );
  }

  // Checks every pixel of the tile against the viewshed at the pixel's center, raised by aRaise above the ridge when aOnTerrain
  static void assertPixels( ILcdTile aTile, ILcdViewshed aViewshed, boolean aOnTerrain, double aRaise ) {
    ILcdRaster ridge = TerrainFixture.ridge();
    int size = aTile.getWidth();
    for ( int row = 0; row < size; row++ ) {
      for ( int col = 0; col < size; col++ ) {
        // Rows count down from the top, so in a 20-pixel tile, col 0 gives lon 0.025 and row 0
        // gives lat 0.975.
        double lon = ( col + 0.5 ) / size, lat = 1 - ( row + 0.5 ) / size;
        double height = ( aOnTerrain ? ridge.retrieveValue( lon, lat ) : 0 ) + aRaise;
        // The cast truncates, so a visibility of 0.5 gives 127, not 128.
        assertEquals( (int) ( aViewshed.getVisibility( geocentric( lon, lat, height ) ) * 255 ), aTile.retrieveValue( col, row ) );
      }
    }
  }

  @Test
  public void tilePixelsAreVisibilityTimes255() {
    ILcdViewshed viewshed = ridgeViewshed( new TLcdPositionalViewshedObserver( geocentric( 0.3, 0.5, 100 ) ) );
    TLcdViewshedMultilevelRaster raster = raster( viewshed, 20 );
    raster.setHeightProvider( heights( TerrainFixture.ridge() ) );
    raster.setTargetHeight( 2 );
    ILcdTile tile = raster.getRaster( 1 ).retrieveTile( 0, 0 );
    // Before the ridge (0.325, 0.525) and behind it (0.675, 0.525)
    assertEquals( 255, tile.retrieveValue( 6, 9 ) );
    assertEquals( 0, tile.retrieveValue( 13, 9 ) );
    assertPixels( tile, viewshed, true, 2 );
    assertPixels( raster.getRaster( 0 ).retrieveTile( 0, 0 ), viewshed, true, 2 );
  }

  @Test
  public void levelsTargetHeightAndColorModel() {
    // Half visible everywhere: 127
    ILcdViewshed half = new TLcdCompositeViewshedTest.Constant( 0.5 );
    ILcdTile tile = raster( half, 12 ).getRaster( 0 ).retrieveTile( 0, 0 );
    // Level 0 of this size-12 raster is 6 pixels wide, and 0.5 × 255 = 127.5 truncates to 127.
    assertEquals( 6, tile.getWidth() );
    assertEquals( 127, tile.retrieveValue( 5, 5 ) );
    // Without a height provider the points lie at the target height
    ILcdViewshed viewshed = ridgeViewshed( new TLcdPositionalViewshedObserver( geocentric( 0.3, 0.5, 100 ) ) );
    TLcdViewshedMultilevelRaster raster = raster( viewshed, 12 );
    raster.setTargetHeight( 1500 );
    // With no height provider set, each probe sits 1500 m above the zero datum, not above the
    // ridge.
    assertPixels( raster.getRaster( 1 ).retrieveTile( 0, 0 ), viewshed, false, 1500 );
    // The step size sets the pixel count of the finest level
    raster = new TLcdViewshedMultilevelRaster( new TLcdLonLatBounds( 0, 0, 1, 1 ), half, TO_GEOCENTRIC, null, new Buffer(), 3, 2, 0.03 );
    assertEquals( 34, raster.getRaster( 2 ).retrieveTile( 0, 0 ).getWidth() );
    assertEquals( 8, raster.getRaster( 0 ).retrieveTile( 0, 0 ).getWidth() );
    byte[] colors = new byte[ 300 ];
    // The five-argument constructor takes a color model, and one of 300 entries is refused with
    // IllegalArgumentException.
    assertThrows( IllegalArgumentException.class, () -> new TLcdViewshedMultilevelRaster(
        new TLcdLonLatBounds( 0, 0, 1, 1 ), half, TO_GEOCENTRIC, new IndexColorModel( 16, 300, colors, colors, colors ), new Buffer() ) );
  }
}
