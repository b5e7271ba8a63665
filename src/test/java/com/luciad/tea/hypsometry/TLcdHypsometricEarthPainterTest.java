/*
 * Checks the hypsometric earth painter against a small earth tileset, built in the test, that
 * serves elevation tiles sampled from the fixture's east slope. Before each test, the painter
 * paints that base tileset once in a metre grid view. It then hands out its own tileset, which
 * turns base tiles into slope angle tiles in tenths of a degree, with 1000 for unknown. The tests
 * ask that tileset for tiles and put them into the painter's tile context map, as a host would
 * after loading. They then read values back through retrieveCachedHypsometricValue, which takes
 * the finest cached tile at a point. The refusal of a tileset without coverages is checked last.
 */
package com.luciad.tea.hypsometry;

import com.luciad.earth.tileset.ALcdEarthTile;
import com.luciad.earth.tileset.ILcdEarthRasterTileSetCoverage;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.earth.tileset.ILcdEarthTileSetCallback;
import com.luciad.earth.tileset.ILcdEarthTileSetCoverage;
import com.luciad.earth.tileset.TLcdEarthTile;
import com.luciad.earth.tileset.TLcdEarthTileFormat;
import com.luciad.earth.tileset.TLcdEarthTileOperationMode;
import com.luciad.earth.util.TLcdEarthTileID;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;
import com.luciad.format.raster.TLcdShortArrayTile;
import com.luciad.internal.earth.util.TLinEarthTileSetUtil;
import com.luciad.internal.tea.lightspeed.hypsometry.HypsometricTileSet;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.shape.shape2D.TLcdLonLatPoint;
import com.luciad.tea.TerrainFixture;
import com.luciad.view.gxy.TLcdGXYContext;
import com.luciad.view.gxy.TLcdGXYView;
import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

import static com.luciad.tea.hypsometry.TLcdHypsometricRasterPainterTest.METRES_PER_DEGREE;
import static org.junit.Assert.*;

public class TLcdHypsometricEarthPainterTest {

  private static final TLcdGeodeticReference WGS84 = new TLcdGeodeticReference();

  // Slope angles in tenths of a degree where the 25 pixel tiles of level 1 (1/50 degree per pixel)
  // drop 200 m and 100 m per pixel.
  private static final double FULL = Math.toDegrees( Math.atan( 200 * 50 / METRES_PER_DEGREE ) ) * 10;
  /**
   * With METRES_PER_DEGREE about 111319 m, 200 * 50 / 111319 is about 0.0898, whose arctangent is
   * about 5.13 degrees, so FULL is about 51.3 and HALF about 25.7; the slope's real 10100 m per
   * degree gives about 51.8, within the tests' tolerance of 1.
   */
  private static final double HALF = Math.toDegrees( Math.atan( 100 * 50 / METRES_PER_DEGREE ) ) * 10;

  /**
   * The host's part: an earth tileset over [0, 1] x [0, 1] degrees with one elevation coverage,
   * whose tiles of aTileSize pixels sample the raster at their pixel centres.
   */
  private static class RasterTileSet implements ILcdEarthTileSet {
    private final ILcdRaster fRaster;
    private final int fTileSize;
    /**
     * One shared coverage instance, returned for any index, so coverages passed back in later
     * calls are this same object.
     */
    private final ILcdEarthRasterTileSetCoverage fCoverage = () -> ILcdEarthTileSetCoverage.CoverageType.ELEVATION;

    RasterTileSet( ILcdRaster aRaster, int aTileSize ) {
      fRaster = aRaster;
      fTileSize = aTileSize;
    }

    public ILcdBounds getBounds() {
      return new TLcdLonLatBounds( 0, 0, 1, 1 );
    }

    public int getTileSetCoverageCount() {
      return 1;
    }

    public ILcdEarthTileSetCoverage getTileSetCoverage( int aIndex ) {
      return fCoverage;
    }

    /**
     * Only the elevation format is served, so the painter's tileset has to request base tiles in
     * that format.
     */
    public boolean isFormatSupported( ILcdEarthTileSetCoverage aCoverage, TLcdEarthTileFormat aFormat ) {
      return TLinEarthTileSetUtil.ELEVATION_FORMAT.equals( aFormat );
    }

    public void produceTile( ILcdEarthTileSetCoverage aCoverage, int aLevel, long aTileX, long aTileY, ILcdGeoReference aGeoReference,
                             TLcdEarthTileFormat aFormat, TLcdEarthTileOperationMode aMode, ILcdEarthTileSetCallback aCallback, Object aContext ) {
      // Delivers the tile at once through the callback with the caller's context, so an
      // asynchronous request completes before this method returns.
      aCallback.tileAvailable( produceTile( aCoverage, aLevel, aTileX, aTileY, aGeoReference, aFormat, aContext ), aContext );
    }

    public ALcdEarthTile produceTile( ILcdEarthTileSetCoverage aCoverage, int aLevel, long aTileX, long aTileY, ILcdGeoReference aGeoReference,
                                      TLcdEarthTileFormat aFormat, Object aContext ) {
      // At level 1 a tile spans half a degree, e.g. tile (0, 0) covers [0, 0.5] x [0, 0.5]; tile y
      // grows northwards, as the tests' south-west and north-east tiles show.
      ILcdBounds bounds = TLinEarthTileSetUtil.getTileBounds( this, aLevel, aTileX, aTileY, aGeoReference );
      short[] data = new short[ fTileSize * fTileSize ];
      // Pixel i is column i % size and row i / size, with row 0 at the north edge and samples at
      // pixel centres; for tile (1, 0, 0), pixel 0 samples lon 0.01, lat 0.49.
      for ( int i = 0; i < data.length; i++ ) {
        // Unknown raster values (-32768) survive the cast, so tiles carry them on to the slope
        // computation.
        data[ i ] = (short) fRaster.retrieveValue( bounds.getLocation().getX() + ( i % fTileSize + 0.5 ) * bounds.getWidth() / fTileSize,
                                                   bounds.getLocation().getY() + bounds.getHeight() - ( i / fTileSize + 0.5 ) * bounds.getHeight() / fTileSize );
      }
      return new TLcdEarthTile( new TLcdLonLatBounds( bounds.getLocation().getX(), bounds.getLocation().getY(), bounds.getWidth(), bounds.getHeight() ),
                                new TLcdShortArrayTile( data, fTileSize, fTileSize, null ), aLevel, aTileX, aTileY, aCoverage, aGeoReference, aFormat );
    }

    /**
     * Updates do nothing: the callback form never calls back and the other form hands the tile
     * back unchanged.
     */
    public void updateTile( ALcdEarthTile aTile, TLcdEarthTileOperationMode aMode, ILcdEarthTileSetCallback aCallback, Object aContext ) {
    }

    public ALcdEarthTile updateTile( ALcdEarthTile aTile, Object aContext ) {
      return aTile;
    }

    public void cancelTile( int aLevel, long aTileX, long aTileY, ILcdEarthTileSetCoverage aCoverage, ILcdGeoReference aGeoReference,
                            TLcdEarthTileFormat aFormat, ILcdEarthTileSetCallback aCallback, Object aContext ) {
    }

    public void dispose() {
    }
  }

  /**
   * The 101 pixel single tile slope raster is resampled into 25 pixel tiles.
   */
  private final RasterTileSet fBase = new RasterTileSet( TerrainFixture.eastSlope( 1, TerrainFixture.SIZE ), 25 );
  private final ILcdEarthTileSetCoverage fCoverage = fBase.getTileSetCoverage( 0 );
  /**
   * One metre per grid unit, 400 x 400 pixels over [0, 1] x [0, 1] degrees.
   */
  private final TLcdGXYView fView = TLcdHypsometricRasterPainterTest.view( 1 );
  private TLcdHypsometricEarthPainter fPainter;
  private ILcdEarthTileSet fTileSet;

  /**
   * A painter of slope angles in tenths of a degree (1000 where unknown) that painted the base
   * tileset once in a map view on a grid in metres, and the tileset it requests tiles from.
   */
  @Before
  public void paintBaseTileSet() {
    fPainter = new TLcdHypsometricEarthPainter(
        new TLcdHypsometricTileFactory( new TLcdHypsometricSlopeAngle(), 0, 900, 1000, null, new TLcdHypsometricRasterFactoryTest.Buffer() ) );
    fPainter.setObject( fBase );
    // Painting the base tileset first registers it with the painter; the second test shows that a
    // tileset that was never painted only yields the unknown value 1000.
    fPainter.paint( new BufferedImage( 400, 400, BufferedImage.TYPE_INT_ARGB ).getGraphics(), 0, new TLcdGXYContext( fView, null ) );
    fTileSet = fPainter.configureBaseTileSet( fView, fBase );
  }

  /**
   * J25: the painter's tileset gives trimmed hypsometric tiles of a base tileset served from the
   * elevation raster, and the painter finds the cached value at a point.
   */
  @Test
  public void trimmedTilesAndCachedValue() throws IOException {
    // Tile (0, 0) lies on the slope west of longitude 0.5; tile (1, 1) covers the flat part and
    // the unknown corner north and east of 0.9.
    ALcdEarthTile southWest = fTileSet.produceTile( fCoverage, 1, 0, 0, WGS84, HypsometricTileSet.HYPSOMETRIC_FORMAT, null );
    ALcdEarthTile northEast = fTileSet.produceTile( fCoverage, 1, 1, 1, WGS84, HypsometricTileSet.HYPSOMETRIC_FORMAT, null );
    assertEquals( 1, northEast.getLevel() );
    assertEquals( 1, northEast.getTileX() );
    assertEquals( 1, northEast.getTileY() );
    ILcdTile slope = (ILcdTile) southWest.getData();
    ILcdTile flat = (ILcdTile) northEast.getData();
    assertEquals( 25, slope.getWidth() );
    assertEquals( 25, slope.getHeight() );
    // Pixel (10, 12) sits at lon 0.21, lat 0.25, on the slope.
    assertEquals( FULL, slope.retrieveValue( 10, 12 ), 1 );
    // The last column reads the padding from the next tile, where the slope ends 100 m lower.
    assertEquals( HALF, slope.retrieveValue( 24, 12 ), 1 );
    // Pixel (10, 15) is at lon 0.71, lat 0.69, on the flat; pixel (22, 2) is at lon 0.95, lat
    // 0.95, in the unknown corner.
    assertEquals( 0, flat.retrieveValue( 10, 15 ) );
    assertEquals( 1000, flat.retrieveValue( 22, 2 ) );
    // Padding beyond the tileset's east edge is unknown.
    assertEquals( 1000, flat.retrieveValue( 24, 15 ) );

    // The painter's tile context holds the tiles the host loaded.
    Map<TLcdEarthTileID, ALcdEarthTile> tiles = fPainter.getTileContext( fBase ).getTiles();
    // Tile IDs are (level, x, y).
    tiles.put( new TLcdEarthTileID( 1, 0, 0 ), southWest );
    tiles.put( new TLcdEarthTileID( 1, 1, 1 ), northEast );
    // The four points fall on the south-west tile's slope, on its last column, on the flat and in
    // the unknown corner, matching the pixels checked above.
    assertEquals( FULL, fPainter.retrieveCachedHypsometricValue( new TLcdLonLatPoint( 0.2, 0.3 ), fBase ), 1 );
    assertEquals( HALF, fPainter.retrieveCachedHypsometricValue( new TLcdLonLatPoint( 0.49, 0.3 ), fBase ), 1 );
    assertEquals( 0, fPainter.retrieveCachedHypsometricValue( new TLcdLonLatPoint( 0.7, 0.7 ), fBase ), 0 );
    assertEquals( 1000, fPainter.retrieveCachedHypsometricValue( new TLcdLonLatPoint( 0.95, 0.95 ), fBase ), 0 );
  }

  /**
   * An asynchronous request hands its context to the callback; cached values come from the finest
   * tile at the point, and are unknown in holes and for tilesets the painter has not painted; a
   * tileset without elevations is refused.
   */
  @Test
  public void requestContextCachedLevelsAndRefusedTileSet() throws IOException {
    // Filled by the callback; an array lets the anonymous class write into it.
    Object[] received = new Object[ 2 ];
    // FORCE_SYNCHRONOUS lets the assertion below read received as soon as the call returns.
    fTileSet.produceTile( fCoverage, 1, 0, 0, WGS84, HypsometricTileSet.HYPSOMETRIC_FORMAT, TLcdEarthTileOperationMode.FORCE_SYNCHRONOUS,
                         new ILcdEarthTileSetCallback() {
                           public void tileAvailable( ALcdEarthTile aEarthTile, Object aContext ) {
                             received[ 0 ] = aEarthTile;
                             received[ 1 ] = aContext;
                           }

                           public void tileNotAvailable( int aLevel, long aTileX, long aTileY, ILcdEarthTileSetCoverage aCoverage, ILcdGeoReference aGeoReference,
                                                         TLcdEarthTileFormat aFormat, Object aContext, String aMessage, Exception aException ) {
                           }
                         }, "request" );
    assertEquals( "request", received[ 1 ] );

    // A fresh tileset that the painter never painted gives 1000, even at a point on the slope.
    assertEquals( 1000, fPainter.retrieveCachedHypsometricValue( new TLcdLonLatPoint( 0.2, 0.3 ), new RasterTileSet( null, 25 ) ), 0 );
    Map<TLcdEarthTileID, ALcdEarthTile> tiles = fPainter.getTileContext( fBase ).getTiles();
    tiles.put( new TLcdEarthTileID( 1, 0, 0 ), (ALcdEarthTile) received[ 0 ] );
    // (0.7, 0.3) lies south-east, outside the only cached tile, so this hole gives 1000.
    assertEquals( 1000, fPainter.retrieveCachedHypsometricValue( new TLcdLonLatPoint( 0.7, 0.3 ), fBase ), 0 );
    // A coarser level 0 tile, 25 pixels wide like the others, that also covers (0.7, 0.3).
    tiles.put( new TLcdEarthTileID( 0, 0, 0 ), fTileSet.produceTile( fCoverage, 0, 0, 0, WGS84, HypsometricTileSet.HYPSOMETRIC_FORMAT, null ) );
    // (0.49, 0.3) is covered by both levels and still gives the level 1 value from the finer tile.
    assertEquals( HALF, fPainter.retrieveCachedHypsometricValue( new TLcdLonLatPoint( 0.49, 0.3 ), fBase ), 1 );
    // The hole is now filled from level 0, on the flat.
    assertEquals( 0, fPainter.retrieveCachedHypsometricValue( new TLcdLonLatPoint( 0.7, 0.3 ), fBase ), 0 );

    try {
      // A tileset that reports no coverages has no elevation coverage, so configureBaseTileSet has
      // to throw IllegalArgumentException; reaching fail means it did not.
      fPainter.configureBaseTileSet( fView, new RasterTileSet( null, 25 ) {
        public int getTileSetCoverageCount() {
          return 0;
        }
      } );
      fail( "A tileset without elevation coverage is refused" );
    } catch ( IllegalArgumentException expected ) {
    }
  }
}
