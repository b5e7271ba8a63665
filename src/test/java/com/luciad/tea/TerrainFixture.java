package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;
import com.luciad.format.raster.TLcdRaster;
import com.luciad.format.raster.TLcdRasterModelDescriptor;
import com.luciad.format.raster.TLcdShortArrayTile;
import com.luciad.format.raster.TLcdSingleTileRaster;
import com.luciad.model.TLcd2DBoundsIndexedModel;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.shape2D.TLcdLonLatBounds;

import java.util.function.DoubleBinaryOperator;

/**
 * Terrain made in code for the tests: a lon/lat elevation raster over [0, 1] x [0, 1] degrees,
 * 101 x 101 pixels, as an elevation model and through the density based elevation provider.
 */
public final class TerrainFixture {

  /**
   * The size is odd so that the middle pixel, 50, is centred on 0.5 exactly: (50 + 0.5) / 101 =
   * 0.5.
   */
  public static final int SIZE = 101;

  private TerrainFixture() {
  }

  /**
   * A raster whose pixel at (lon, lat) holds aHeight(lon, lat), rounded to whole meters.
   */
  public static ILcdRaster raster( DoubleBinaryOperator aHeight ) {
    short[] data = new short[ SIZE * SIZE ];
    for ( int row = 0; row < SIZE; row++ ) {
      for ( int col = 0; col < SIZE; col++ ) {
        // Row 0 is the top row (latitude 1); pixel centers lie at (i + 0.5) / SIZE.
        double lon = ( col + 0.5 ) / SIZE;
        double lat = 1 - ( row + 0.5 ) / SIZE;
        // Heights must fit in a short; the highest fixture point is 10100 * 0.5 = 5050 m.
        data[ col + row * SIZE ] = (short) Math.round( aHeight.applyAsDouble( lon, lat ) );
      }
    }
    // -32768 marks unknown pixels, the value eastSlope writes in its corner.
    return new TLcdSingleTileRaster( new TLcdLonLatBounds( 0, 0, 1, 1 ), new TLcdShortArrayTile( data, SIZE, SIZE, null ),
                                     (short) -32768, null );
  }

  /**
   * A 1000 m high hill centered at (0.5, 0.5), flat at 0 m from 0.15 degrees away from its top.
   */
  public static ILcdRaster hill() {
    return raster( TerrainFixture::hillHeight );
  }

  /**
   * The height of the hill at (aLon, aLat), before rounding to the raster's whole meters.
   */
  public static double hillHeight( double aLon, double aLat ) {
    // The height falls linearly with the distance from the top; for example, 0.075 degrees away it
    // is 1000 * (1 - 0.5) = 500 m.
    return Math.max( 0, 1000 * ( 1 - Math.hypot( aLon - 0.5, aLat - 0.5 ) / 0.15 ) );
  }

  /**
   * A 1000 m high north-south ridge along longitude 0.5, flat at 0 m elsewhere.
   */
  public static ILcdRaster ridge() {
    // Pixels 48 to 52 (centres 0.480 to 0.520) lie within 0.02 of 0.5, so the ridge spans
    // longitudes 0.475 to 0.525 at the pixel edges.
    return raster( ( lon, lat ) -> Math.abs( lon - 0.5 ) < 0.02 ? 1000 : 0 );
  }

  /**
   * A slope facing east over the western half (10100 m lower per degree eastwards, 0 m from
   * longitude 0.5), flat at 0 m over the eastern half, with unknown elevations (-32768) north of
   * latitude 0.9 and east of longitude 0.9; as aTiles x aTiles tiles of aTileSize pixels.
   */
  public static ILcdRaster eastSlope( int aTiles, int aTileSize ) {
    int size = aTiles * aTileSize;
    ILcdTile[][] tiles = new ILcdTile[ aTiles ][ aTiles ];
    for ( int tile = 0; tile < aTiles * aTiles; tile++ ) {
      short[] data = new short[ aTileSize * aTileSize ];
      for ( int i = 0; i < data.length; i++ ) {
        // Tiles are numbered row by row from the north-west. With 2 tiles of 101 pixels, the first
        // pixel of tile 1 is centred at lon (101 + 0.5) / 202 = 0.5025.
        double lon = ( tile % aTiles * aTileSize + i % aTileSize + 0.5 ) / size;
        double lat = 1 - ( tile / aTiles * aTileSize + i / aTileSize + 0.5 ) / size;
        // With 101 pixels per degree, the slope drops 100 m per pixel; at lon 0.2 it is 10100 *
        // 0.3 = 3030 m.
        data[ i ] = (short) ( lon > 0.9 && lat > 0.9 ? -32768 : Math.round( Math.max( 0, 10100 * ( 0.5 - lon ) ) ) );
      }
      // The array is indexed by tile row, then by tile column.
      tiles[ tile / aTiles ][ tile % aTiles ] = new TLcdShortArrayTile( data, aTileSize, aTileSize, null );
    }
    return new TLcdRaster( new TLcdLonLatBounds( 0, 0, 1, 1 ), 1.0 / aTiles, 1.0 / aTiles, tiles, size * size, -32768, null );
  }

  public static TLcd2DBoundsIndexedModel elevationModel( ILcdRaster aRaster ) {
    TLcd2DBoundsIndexedModel model = new TLcd2DBoundsIndexedModel(
        new TLcdGeodeticReference(), new TLcdRasterModelDescriptor( "code", "DEM", "terrain", true ) );
    model.addElement( aRaster, 0 );
    return model;
  }

  public static TLcdDensityBasedRasterElevationProvider provider( ILcdRaster aRaster ) {
    TLcdDensityBasedRasterElevationProvider provider = new TLcdDensityBasedRasterElevationProvider();
    provider.addModel( elevationModel( aRaster ) );
    return provider;
  }
}
