package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdMultilevelRaster;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdSubtiledTile;
import com.luciad.format.raster.ILcdTile;
import com.luciad.format.raster.TLcdMultilevelRaster;
import com.luciad.format.raster.TLcdShortArrayTile;
import com.luciad.format.raster.TLcdSingleTileRaster;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.tea.TerrainFixture;
import com.luciad.util.ILcdBuffer;
import com.luciad.util.ILcdBufferSegment;
import org.junit.Test;

import static com.luciad.tea.hypsometry.TLcdHypsometricValueProviderTest.SCALE;
import static org.junit.Assert.*;

public class TLcdHypsometricRasterFactoryTest {

  /**
   * The host's buffer, as a caller hands it to the tile factory: every segment gets an array of
   * its own.
   */
  static class Buffer implements ILcdBuffer {
    /**
     * The root buffer stays empty. Each segment's buffer gets a fresh array of the requested size
     * at offset 0, so segments never share bytes.
     */
    private byte[] fBytes = new byte[ 0 ];

    public ILcdBufferSegment allocateBufferSegment( int aSize ) {
      Buffer buffer = new Buffer();
      buffer.fBytes = new byte[ aSize ];
      return new ILcdBufferSegment() {
        public int getOffset() {
          return 0;
        }

        public ILcdBuffer getBuffer() {
          return buffer;
        }
      };
    }

    public byte[] getByte() {
      return fBytes;
    }
  }

  /**
   * Slope angles in whole degrees (0 to 90), 255 where unknown.
   */
  static TLcdHypsometricTileFactory degrees() {
    // Whole degrees from 0 to 90 fit in a byte, with 255 free for unknown pixels.
    return new TLcdHypsometricTileFactory( new TLcdHypsometricSlopeAngle(), 0, 90, 255, null, new Buffer() );
  }

  /**
   * 45 degrees on the slope, level on the flat part, unknown in the north-east corner.
   */
  static void assertSlopeFlatUnknown( String aMessage, ILcdRaster aHypsometricRaster ) {
    // Lon 0.2 is on the slope, lon 0.75 is on the flat half, and (0.95, 0.95) is in the unknown
    // corner.
    assertEquals( aMessage, 45, aHypsometricRaster.retrieveValue( 0.2, 0.5 ), 1 );
    assertEquals( aMessage, 0, aHypsometricRaster.retrieveValue( 0.75, 0.5 ) );
    assertEquals( aMessage, 255, aHypsometricRaster.retrieveValue( 0.95, 0.95 ) );
  }

  /**
   * J23: a raster, one tile and a two-level multilevel raster turned into hypsometric ones.
   */
  @Test
  public void rasterTileAndMultilevelRaster() {
    TLcdHypsometricTileFactory tileFactory = degrees();
    TLcdHypsometricRasterFactory rasterFactory = new TLcdHypsometricRasterFactory( tileFactory, 255 );
    ILcdRaster raster = TerrainFixture.eastSlope( 1, TerrainFixture.SIZE );
    assertSlopeFlatUnknown( "raster", rasterFactory.createHypsometricRaster( raster, SCALE ) );

    // Pixel (20, 50) is near lon 0.2, lat 0.5; pixel (95, 5) is near lon 0.945, lat 0.946, in the
    // unknown corner.
    ILcdTile tile = tileFactory.createHypsometricTile( raster, 0, 0, SCALE );
    assertEquals( 45, tile.retrieveValue( 20, 50 ), 1 );
    assertEquals( 0, tile.retrieveValue( 75, 50 ) );
    assertEquals( 255, tile.retrieveValue( 95, 5 ) );

    // The two levels share the same bounds: one 50 pixel tile, and 2 x 2 tiles of 101 pixels.
    ILcdMultilevelRaster multilevelRaster = new TLcdMultilevelRaster(
        new TLcdLonLatBounds( 0, 0, 1, 1 ), new ILcdRaster[]{ TerrainFixture.eastSlope( 1, 50 ), TerrainFixture.eastSlope( 2, 101 ) } );
    ILcdMultilevelRaster hypsometric = new TLcdHypsometricMultilevelRasterFactory( rasterFactory )
        .createHypsometricMultilevelRaster( multilevelRaster, SCALE );
    assertEquals( 2, hypsometric.getRasterCount() );
    assertSlopeFlatUnknown( "level 0", hypsometric.getRaster( 0 ) );
    assertSlopeFlatUnknown( "level 1", hypsometric.getRaster( 1 ) );
  }

  /**
   * Posts on a tile edge read the neighbouring tile, and are unknown on the raster's edge; subtiles
   * give the values of the whole tile; wider value ranges keep their values in 16 and 32 bit
   * pixels.
   */
  @Test
  public void tileEdgesSubtilesAndPixelSizes() {
    ILcdRaster tiled = TerrainFixture.eastSlope( 2, 101 );
    TLcdHypsometricTileFactory tileFactory = degrees();
    // Tile indices are row, then column: tile (0, 0) covers lon 0 to 0.5 and lat 0.5 to 1.
    ILcdTile upperLeft = tileFactory.createHypsometricTile( tiled, 0, 0, SCALE );
    ILcdTile lowerLeft = tileFactory.createHypsometricTile( tiled, 1, 0, SCALE );
    // The cell east of the last column drops only 25 m into the flat part of the next tile.
    assertEquals( (int) Math.toDegrees( Math.atan( 0.5 ) ), upperLeft.retrieveValue( 100, 50 ) );
    // Row 0 of the lower tile reads the upper tile above it.
    assertEquals( 45, lowerLeft.retrieveValue( 20, 0 ), 1 );
    // Row 0 of the upper tile lies on the raster's north edge, with no post beyond it.
    assertEquals( 255, upperLeft.retrieveValue( 20, 0 ) );

    ILcdTile source = TerrainFixture.eastSlope( 1, 101 ).retrieveTile( 0, 0 );
    short[] data = new short[ 101 * 101 ];
    for ( int i = 0; i < data.length; i++ ) {
      // The pixels are copied row by row into the layout the short array tile is built from.
      data[ i ] = (short) source.retrieveValue( i % 101, i / 101 );
    }
    ILcdRaster subtiled = new TLcdSingleTileRaster( new TLcdLonLatBounds( 0, 0, 1, 1 ), new SubtiledTile( data ), -32768, null );
    TLcdHypsometricTileFactory angles = new TLcdHypsometricTileFactory( new TLcdHypsometricOrientationAngle( 0, -1 ), 0, 360, 999, null, new Buffer() );
    // The reference tile is computed from the same terrain without subtiles.
    ILcdTile whole = angles.createHypsometricTile( TerrainFixture.eastSlope( 1, 101 ), 0, 0, SCALE );
    ILcdTile inSubtiles = angles.createHypsometricTile( subtiled, 0, 0, SCALE );
    // The result keeps the source's 25 pixel subtiles.
    assertEquals( 25, ( (ILcdSubtiledTile) inSubtiles ).getSubTileWidth() );
    for ( int i = 0; i < data.length; i++ ) {
      assertEquals( whole.retrieveValue( i % 101, i / 101 ), inSubtiles.retrieveValue( i % 101, i / 101 ) );
    }

    ILcdTile sixteen = new TLcdHypsometricTileFactory( new TLcdHypsometricSlopeAngle(), 0, 9000, 9999, null, new Buffer() )
        .createHypsometricTile( tiled, 0, 0, SCALE );
    ILcdTile thirtyTwo = new TLcdHypsometricTileFactory( new TLcdHypsometricSlopeAngle(), 0, 90000, 99999, null, new Buffer() )
        .createHypsometricTile( tiled, 0, 0, SCALE );
    // The range 0 to 9000 plus 9999 for unknown needs 16 bits, and 45 degrees reads 4500 in it.
    assertEquals( 16, sixteen.getPixelSize() );
    assertEquals( 4500, sixteen.retrieveValue( 20, 50 ), 1 );
    // 99999 does not fit in 16 bits, so the pixels take 32.
    assertEquals( 32, thirtyTwo.getPixelSize() );
    assertEquals( 45000, thirtyTwo.retrieveValue( 20, 50 ), 1 );
    assertEquals( 99999, thirtyTwo.retrieveValue( 20, 0 ) );
  }

  /**
   * An elevation tile read in subtiles of 25 x 25 pixels.
   */
  private static class SubtiledTile extends TLcdShortArrayTile implements ILcdSubtiledTile {
    SubtiledTile( short[] aData ) {
      super( aData, 101, 101, null );
    }

    public int getSubTileWidth() {
      return 25;
    }

    public int getSubTileHeight() {
      return 25;
    }
  }
}
