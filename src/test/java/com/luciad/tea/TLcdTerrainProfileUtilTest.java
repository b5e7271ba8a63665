package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.TLcdMultilevelRaster;
import com.luciad.format.raster.TLcdMultilevelRasterModelDescriptor;
import com.luciad.model.TLcd2DBoundsIndexedModel;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.shape.shape2D.TLcdLonLatPoint;
import com.luciad.view.gxy.TLcdGXYLayer;
import com.luciad.view.gxy.TLcdGXYView;
import org.junit.Test;

import static org.junit.Assert.*;

public class TLcdTerrainProfileUtilTest {

  private final ILcdRaster fHill = TerrainFixture.hill();
  private final TLcdGXYView fView = TLcdGXYViewBasedTerrainElevationProviderTest.view( fHill );
  private final TLcdTerrainProfileUtil fUtil = new TLcdTerrainProfileUtil();

  /**
   * J21: the elevation layer, its raster and the altitude under a screen point.
   */
  @Test
  public void picksTheElevationUnderAScreenPoint() {
    // x 220 is longitude 0.55, still on the hill.
    assertSame( fView.getLayer( 0 ), fUtil.retrieveGXYLayer( 220, 200, fView ) );
    assertSame( fHill, fUtil.retrieveTouchedRaster( 220, 200, (TLcdGXYLayer) fView.getLayer( 0 ), fView ) );
    // Pixel (200, 200) is the hill top.
    assertEquals( 1000, fUtil.retrieveAltitude( 200, 200, fView ), 0 );
    assertEquals( fHill.retrieveValue( 0.55, 0.5 ), fUtil.retrieveAltitude( 220, 200, fView ), 0 );
  }

  /**
   * Hidden layers count only when falling back on them; outside the rasters the altitude is 0.
   */
  @Test
  public void hiddenLayersAndPointsOffTheRaster() {
    ( (TLcdGXYLayer) fView.getLayer( 0 ) ).setVisible( false );
    // A hidden layer is not picked, and the altitude falls back to 0 rather than NaN.
    assertNull( fUtil.retrieveGXYLayer( 200, 200, fView ) );
    assertEquals( 0, fUtil.retrieveAltitude( 200, 200, fView ), 0 );
    fUtil.setFallBackOnNonVisibleLayers( true );
    assertEquals( 1000, fUtil.retrieveAltitude( 200, 200, fView ), 0 );
    // x 410 is past the view's 400 pixels and past the raster's east edge, so even the fallback
    // finds nothing.
    assertNull( fUtil.retrieveGXYLayer( 410, 200, fView ) );
    assertEquals( 0, fUtil.retrieveAltitude( 410, 200, fView ), 0 );
  }

  /**
   * A multilevel raster is picked at its level 1, or at its only level.
   */
  @Test
  public void picksALevelOfAMultilevelRaster() {
    for ( int levels = 1; levels <= 2; levels++ ) {
      // With two levels the ridge is level 0. Matching the hill's heights shows level 1 is read.
      ILcdRaster[] rasters = levels == 1 ? new ILcdRaster[]{ fHill } : new ILcdRaster[]{ TerrainFixture.ridge(), fHill };
      TLcd2DBoundsIndexedModel model = new TLcd2DBoundsIndexedModel(
          new TLcdGeodeticReference(), new TLcdMultilevelRasterModelDescriptor( "code", "DEM", "terrain", true ) );
      // Both levels share the unit-degree bounds, so the same screen points land on each.
      model.addElement( new TLcdMultilevelRaster( new TLcdLonLatBounds( 0, 0, 1, 1 ), rasters ), 0 );
      TLcdGXYView view = TLcdGXYViewBasedTerrainElevationProviderTest.view( model );
      assertEquals( 1000, fUtil.retrieveAltitude( 200, 200, view ), 0 );
      assertEquals( fHill.retrieveValue( 0.55, 0.5 ), fUtil.retrieveAltitude( 220, 200, view ), 0 );
    }
  }

  /**
   * The internal profile samples the rasters along the geodesic and ends on the exact end point; an
   * appended segment starting on the last point does not repeat it.
   */
  @Test
  public void internalProfileOverTheHill() {
    ILcdRaster[] rasters = { fHill };
    TLcdLonLatPoint start = new TLcdLonLatPoint( 0.2, 0.5 );
    TLcdLonLatPoint top = new TLcdLonLatPoint( 0.5, 0.5 );
    TLcdLonLatPoint end = new TLcdLonLatPoint( 0.8, 0.5 );
    fUtil.updateInternalProfile( rasters, fView, start, top );
    int first_length = fUtil.getProfileLength();
    // half a pixel (1 / 101 degree) per step: 33.4 km in steps of 550.5 m, plus the end point
    assertEquals( 62, first_length );
    fUtil.updateInternalProfile( rasters, new TLcdGeodeticReference(), fView, top, end, true );
    // The appended segment starts on the last point of the first, which is kept only once: 2n - 1.
    assertEquals( 2 * first_length - 1, fUtil.getProfileLength() );
    ILcdPoint[] profile = fUtil.getProfile();
    // The first segment ends on the hill top.
    assertEquals( 1000, profile[ first_length - 1 ].getZ(), 0 );
    assertEquals( 0.8, profile[ fUtil.getProfileLength() - 1 ].getX(), 0 );
    for ( int i = 0; i < fUtil.getProfileLength(); i++ ) {
      assertEquals( fHill.retrieveValue( profile[ i ].getX(), profile[ i ].getY() ), profile[ i ].getZ(), 0 );
    }
  }
}
