package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.TLcdRasterModelDescriptor;
import com.luciad.format.raster.TLcdShortArrayTile;
import com.luciad.format.raster.TLcdSingleTileRaster;
import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelReference;
import com.luciad.model.TLcd2DBoundsIndexedModel;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.height.ILcdHeightProvider;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.luciad.tea.TLcdAltitudeMatrixViewFactoryTest.KM_GRID;
import static com.luciad.tea.TLcdAltitudeMatrixViewFactoryTest.WGS84;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TLcdDensityBasedRasterElevationProviderTest {

  /**
   * An 11 x 11 pixel raster over the terrain's bounds, aHeight everywhere but in the top left pixel.
   */
  static ILcdRaster coarse( short aHeight, short aTopLeft ) {
    // 11 x 11 = 121 pixels; index 0 is the top left pixel.
    short[] data = new short[ 121 ];
    Arrays.fill( data, aHeight );
    data[ 0 ] = aTopLeft;
    return new TLcdSingleTileRaster( new TLcdLonLatBounds( 0, 0, 1, 1 ), new TLcdShortArrayTile( data, 11, 11, null ), -32768, null );
  }

  static ILcdPoint lonLat( double aLon, double aLat ) {
    return new TLcdLonLatHeightPoint( aLon, aLat, 0 );
  }

  @Test
  public void elevationsFromRastersAndModels() throws Exception {
    // The density based provider: the hill (10201 pixels per square degree) and a 500 m coarse
    // raster (121), with an unknown top left pixel.
    TLcdDensityBasedRasterElevationProvider provider = TerrainFixture.provider( TerrainFixture.hill() );
    provider.addModel( TerrainFixture.elevationModel( coarse( (short) 500, (short) -32768 ) ) );
    provider.setOutOfRasterBoundsValue( -30000 );
    provider.setUnknownElevation( -31000 );
    assertEquals( WGS84, provider.getPreferredReference() );
    // 8000 lies nearer the hill's 10201 pixels per square degree than the coarse raster's 121, so
    // the hill's summit of 1000 is returned.
    provider.setPixelDensity( 8000 );
    assertEquals( 1000, provider.retrieveElevationAt( lonLat( 0.5, 0.5 ), WGS84 ), 0 );
    // 200 lies nearer the coarse raster's 121, so its 500 is returned.
    provider.setPixelDensity( 200 );
    assertEquals( 500, provider.retrieveElevationAt( lonLat( 0.5, 0.5 ), WGS84 ), 0 );
    // The coarse raster has no value in its top left pixel: the hill answers there.
    assertEquals( 0, provider.retrieveElevationAt( lonLat( 0.02, 0.98 ), WGS84 ), 0 );
    // Asked from a kilometre grid, the densities are compared in pixels per square kilometre.
    TLcdXYZPoint grid_point = new TLcdXYZPoint();
    new TLcdGeoReference2GeoReference( WGS84, KM_GRID ).sourcePoint2destinationSFCT( lonLat( 0.5, 0.5 ), grid_point );
    provider.setPixelDensityReference( KM_GRID );
    // One degree near the equator spans about 111 km, so the hill has about 0.83 pixels per square
    // kilometre and the coarse raster about 0.0098. 0.8 and 0.012 choose the same rasters as 8000
    // and 200 above.
    provider.setPixelDensity( 0.8 );
    assertEquals( 1000, provider.retrieveElevationAt( grid_point, KM_GRID ), 0 );
    provider.setPixelDensity( 0.012 );
    assertEquals( 500, provider.retrieveElevationAt( grid_point, KM_GRID ), 0 );
    // Longitude 1.5 lies outside both rasters, so the out of bounds value set above is returned.
    assertEquals( -30000, provider.retrieveElevationAt( lonLat( 1.5, 0.5 ), WGS84 ), 0 );
    // A model in another reference: no preferred reference any more.
    provider.addModel( new TLcd2DBoundsIndexedModel( KM_GRID, new TLcdRasterModelDescriptor( "code", "DEM", "grid", true ) ) );
    assertNull( provider.getPreferredReference() );

    // A density based provider over height providers: later models come first, a NaN height
    // passes the question on, and a covered point without any height is unknown.
    ALcdDensityBasedElevationProvider heights = new ALcdDensityBasedElevationProvider() {
      protected List<ILcdHeightProvider> createHeightProviderList() {
        List<ILcdHeightProvider> list = new ArrayList<>();
        for ( int i = 0; i < getModelCount(); i++ ) {
          // Each model is expected to hold a raster as its first element.
          ILcdRaster raster = (ILcdRaster) getModel( i ).elements().nextElement();
          list.add( new ILcdHeightProvider() {
            public double retrieveHeightAt( ILcdPoint aPoint ) {
              int value = raster.retrieveValue( aPoint.getX(), aPoint.getY() );
              // -32768 marks a pixel without a value; NaN lets the next height provider answer.
              return value == -32768 ? Double.NaN : value;
            }

            public ILcdBounds getBounds() {
              return raster.getBounds();
            }
          } );
        }
        return list;
      }
    };
    heights.addModel( TerrainFixture.elevationModel( TerrainFixture.hill() ) );
    heights.addModel( TerrainFixture.elevationModel( coarse( (short) 500, (short) -32768 ) ) );
    // The coarse model was added last and answers first, so 500 wins over the hill's 1000.
    assertEquals( 500, heights.retrieveElevationAt( lonLat( 0.5, 0.5 ), WGS84 ), 0 );
    assertEquals( 0, heights.retrieveElevationAt( lonLat( 0.02, 0.98 ), WGS84 ), 0 );
    heights.removeModel( heights.getModel( 0 ) );
    // With the hill removed only the coarse raster is left, and its top left pixel has no value.
    assertTrue( Double.isNaN( heights.retrieveElevationAt( lonLat( 0.02, 0.98 ), WGS84 ) ) );

    // Rasters in a known reference, asked from another one.
    ReferencedRasterElevationProvider referenced = new ReferencedRasterElevationProvider(
        new ILcdRaster[]{coarse( (short) 500, (short) 0 ), TerrainFixture.hill()}, (ILcdModelReference) WGS84 );
    // grid_point is the lon/lat point (0.5, 0.5) expressed in the kilometre grid. The first raster
    // in the array answers, and the density reported is the coarse raster's 11 x 11 = 121.
    assertEquals( 500, referenced.retrieveElevationAt( grid_point, KM_GRID ), 0 );
    assertEquals( 121, referenced.getPixelDensityAt( grid_point, KM_GRID ), 0 );
    // 20001 lies outside the valid range from -20000 to 20000, so the coarse raster gives no
    // elevation and the hill answers.
    referenced.setRasters( new ILcdRaster[]{coarse( (short) 20001, (short) 20001 ), TerrainFixture.hill()} );
    assertEquals( 1000, referenced.retrieveElevationAt( grid_point, KM_GRID ), 0 );
    assertEquals( 1000, referenced.retrieveElevationAt( lonLat( 0.5, 0.5 ), WGS84 ), 0 );

    // The model filter takes elevation models only.
    TLcdElevationModelFilter filter = new TLcdElevationModelFilter();
    assertTrue( filter.accept( TerrainFixture.elevationModel( TerrainFixture.ridge() ) ) );
    ILcdModel image = new TLcd2DBoundsIndexedModel( (ILcdModelReference) WGS84, new TLcdRasterModelDescriptor( "code", "image", "photo", false ) );
    // A raster model descriptor with false as its last argument is not an elevation model.
    assertFalse( filter.accept( image ) );
    // A bare raster is not a model and is refused.
    assertFalse( filter.accept( TerrainFixture.ridge() ) );
  }

  @Test
  public void specialValuesAndValidRasterValues() {
    // 20000 is the top of the valid range; the top left pixel, -20001, lies just below it.
    TLcdDensityBasedRasterElevationProvider provider = TerrainFixture.provider( coarse( (short) 20000, (short) -20001 ) );
    provider.setOutOfRasterBoundsValue( -30000 );
    provider.setOutOfRasterBoundsValue( -31000 );
    // The old value is no longer special, and the shared default descriptor is left alone.
    TLcdAltitudeDescriptor descriptor = provider.getAltitudeDescriptor();
    assertFalse( descriptor.isSpecialValue( -30000 ) );
    assertEquals( TLcdAltitudeInterpretation.OUTSIDE_RASTER_BOUNDS, descriptor.getSpecialValueInterpretation( -31000 ) );
    assertFalse( TLcdAltitudeDescriptor.getDefaultInstance().isSpecialValue( -31000 ) );
    // A value already special for another interpretation does not change the descriptor.
    provider.setUnknownElevation( -31000 );
    assertEquals( TLcdAltitudeInterpretation.OUTSIDE_RASTER_BOUNDS, provider.getAltitudeDescriptor().getSpecialValueInterpretation( -31000 ) );

    // Raster values from -20000 to 20000 are valid elevations.
    assertEquals( 20000, provider.retrieveElevationAt( lonLat( 0.5, 0.5 ), WGS84 ), 0 );
    // The top left pixel's -20001 is not a valid elevation, so the value -31000 set above comes
    // back.
    assertEquals( -31000, provider.retrieveElevationAt( lonLat( 0.02, 0.98 ), WGS84 ), 0 );
  }
}
