package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.model.ILcdModel;
import com.luciad.model.TLcd2DBoundsIndexedModel;
import com.luciad.model.TLcdModelDescriptor;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.shape2D.TLcdLonLatPoint;
import com.luciad.view.gxy.ILcdGXYView;
import com.luciad.view.gxy.TLcdGXYLayer;
import com.luciad.view.gxy.TLcdGXYView;
import org.junit.Test;

import static org.junit.Assert.*;

public class TLcdGXYViewBasedTerrainElevationProviderTest {

  private static final TLcdGeodeticReference WGS84 = new TLcdGeodeticReference();
  private static final TLcdLonLatPoint TOP = new TLcdLonLatPoint( 0.5, 0.5 );

  /**
   * A 400 x 400 pixel map view in lon/lat showing [0, 1] x [0, 1] degrees, with a layer of the
   * given raster as elevation model: pixel (x, y) lies at lon x / 400, lat 1 - y / 400.
   */
  static TLcdGXYView view( ILcdRaster aRaster ) {
    return view( TerrainFixture.elevationModel( aRaster ) );
  }

  static TLcdGXYView view( ILcdModel aElevationModel ) {
    TLcdGXYView view = new TLcdGXYView( WGS84 );
    view.setSize( 400, 400 );
    view.setScale( 400 );
    // With 400 pixels per degree in a 400 pixel wide view, the world origin (0.5, 0.5) at the
    // centre makes the view show [0, 1] x [0, 1].
    view.setWorldOrigin( 0.5, 0.5 );
    view.addLayer( new TLcdGXYLayer( aElevationModel, "terrain" ) );
    return view;
  }

  /**
   * J20: the provider answers the elevations of the raster in the view's layer, and stops using
   * the layer once it is hidden or removed.
   */
  @Test
  public void followsTheLayersOfTheView() {
    TLcdGXYView view = view( TerrainFixture.hill() );
    TLcdGXYLayer layer = (TLcdGXYLayer) view.getLayer( 0 );
    TLcdGXYViewBasedTerrainElevationProvider provider =
        new TLcdGXYViewBasedTerrainElevationProvider( new TLcdDensityBasedRasterElevationProvider() );
    provider.setGXYView( view );
    assertEquals( 1000, provider.retrieveElevationAt( TOP, WGS84 ), 0 );
    assertEquals( 670, provider.retrieveElevationAt( new TLcdLonLatPoint( 0.55, 0.5 ), WGS84 ), 0 );
    layer.setVisible( false );
    // A hidden layer's model is dropped, and no other model covers the point.
    assertTrue( Double.isNaN( provider.retrieveElevationAt( TOP, WGS84 ) ) );
    layer.setVisible( true );
    assertEquals( 1000, provider.retrieveElevationAt( TOP, WGS84 ), 0 );
    view.removeLayer( layer );
    assertTrue( Double.isNaN( provider.retrieveElevationAt( TOP, WGS84 ) ) );
    // Re-adding the layer makes it count again: the provider follows the view's layer list, not a
    // copy taken once.
    view.addLayer( layer );
    assertEquals( 1000, provider.retrieveElevationAt( TOP, WGS84 ), 0 );
  }

  /**
   * Only elevation models are taken, hidden layers only when asked, and a view given to the
   * constructor is read once the wrapped provider is known.
   */
  @Test
  public void takesVisibleElevationModels() {
    TLcdGXYView view = view( TerrainFixture.hill() );
    view.addLayer( new TLcdGXYLayer( new TLcd2DBoundsIndexedModel( WGS84, new TLcdModelDescriptor( "code", "Lines", "lines" ) ), "lines" ) );
    TLcdGXYLayer hidden = new TLcdGXYLayer( TerrainFixture.elevationModel( TerrainFixture.ridge() ), "ridge" );
    hidden.setVisible( false );
    view.addLayer( hidden );
    TLcdDensityBasedRasterElevationProvider models = new TLcdDensityBasedRasterElevationProvider();
    TLcdViewBasedTerrainElevationProvider<ILcdGXYView> provider = new TLcdViewBasedTerrainElevationProvider<ILcdGXYView>( view, models );
    // The lines model is not an elevation model and the ridge layer is hidden, so only the hill
    // counts.
    assertEquals( 1, models.getModelCount() );
    // The model is passed on as the same instance.
    assertSame( view.getLayer( 0 ).getModel(), models.getModel( 0 ) );
    provider.setUseOnlyVisibleLayers( false );
    assertEquals( 2, models.getModelCount() );
    provider.setUseOnlyVisibleLayers( true );
    assertEquals( 1, models.getModelCount() );
    // the hidden layer is watched: once shown, its model is used
    hidden.setVisible( true );
    // Without a call to the provider, showing the layer is enough to add its model.
    assertEquals( 2, models.getModelCount() );
  }

  /**
   * A new view or a new wrapped provider takes the models over: the old provider is emptied and the
   * old view's later changes are no longer followed.
   */
  @Test
  public void replacingTheViewOrTheProviderMovesTheModels() {
    TLcdGXYView hill_view = view( TerrainFixture.hill() );
    TLcdGXYView ridge_view = view( TerrainFixture.ridge() );
    TLcdDensityBasedRasterElevationProvider first = new TLcdDensityBasedRasterElevationProvider();
    TLcdGXYViewBasedTerrainElevationProvider provider = new TLcdGXYViewBasedTerrainElevationProvider( first );
    provider.setGXYView( hill_view );
    provider.setGXYView( ridge_view );
    TLcdLonLatPoint off_ridge = new TLcdLonLatPoint( 0.45, 0.5 );
    // 0 instead of a value from the hill shows that the hill view's model was dropped when the
    // view was replaced.
    assertEquals( 0, provider.retrieveElevationAt( off_ridge, WGS84 ), 0 );
    hill_view.addLayer( new TLcdGXYLayer( TerrainFixture.elevationModel( TerrainFixture.hill() ), "hill" ) );
    // A layer added to the old view does not reach the provider; only the ridge remains.
    assertEquals( 1, first.getModelCount() );
    TLcdDensityBasedRasterElevationProvider second = new TLcdDensityBasedRasterElevationProvider();
    provider.setTerrainElevationProvider( second );
    // Setting a new wrapped provider empties the old one.
    assertEquals( 0, first.getModelCount() );
    assertSame( ridge_view.getLayer( 0 ).getModel(), second.getModel( 0 ) );
    // Answered by the ridge, the only model the new provider holds.
    assertEquals( 1000, provider.retrieveElevationAt( TOP, WGS84 ), 0 );
  }
}
