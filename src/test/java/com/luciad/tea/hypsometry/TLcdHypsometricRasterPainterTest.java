package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdMultilevelRaster;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.TLcdMultilevelRaster;
import com.luciad.format.raster.TLcdMultilevelRasterPainter;
import com.luciad.format.raster.TLcdRasterPainter;
import com.luciad.model.TLcd2DBoundsIndexedModel;
import com.luciad.projection.TLcdEquidistantCylindrical;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.reference.TLcdGridReference;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.tea.TerrainFixture;
import com.luciad.transformation.TLcdDefaultModelXYWorldTransformation;
import com.luciad.view.gxy.ILcdGXYPainterProvider;
import com.luciad.view.gxy.TLcdGXYContext;
import com.luciad.view.gxy.TLcdGXYLayer;
import com.luciad.view.gxy.TLcdGXYView;
import org.junit.Test;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import static org.junit.Assert.*;

public class TLcdHypsometricRasterPainterTest {

  // Metres on the equidistant cylindrical grid per degree at the equator.
  static final double METRES_PER_DEGREE = 6378137 * Math.PI / 180;

  /**
   * Slope angles in tenths of a degree (0 to 900), 1000 where unknown.
   */
  static TLcdHypsometricRasterFactory tenthsOfDegrees() {
    return new TLcdHypsometricRasterFactory(
        new TLcdHypsometricTileFactory( new TLcdHypsometricSlopeAngle(), 0, 900, 1000, null, new TLcdHypsometricRasterFactoryTest.Buffer() ), 1000 );
  }

  /**
   * A map view on an equidistant cylindrical grid in units of aUnit metres, 400 x 400 pixels
   * showing [0, 1] x [0, 1] degrees.
   */
  static TLcdGXYView view( double aUnit ) {
    // One grid unit is aUnit metres: 1 for metres, 1000 for kilometres.
    TLcdGXYView view = new TLcdGXYView( new TLcdGridReference( new com.luciad.geodesy.TLcdGeodeticDatum(), new TLcdEquidistantCylindrical(), aUnit ) );
    view.setSize( 400, 400 );
    // The scale is in pixels per world unit. A degree spans METRES_PER_DEGREE / aUnit units over
    // 400 pixels, which is about 0.0036 pixels per metre.
    view.setScale( 400 / ( METRES_PER_DEGREE / aUnit ) );
    // Centring the view on (0.5, 0.5) degrees makes the 400 pixels show [0, 1] x [0, 1].
    view.setWorldOrigin( 0.5 * METRES_PER_DEGREE / aUnit, 0.5 * METRES_PER_DEGREE / aUnit );
    return view;
  }

  /**
   * Does the host view's part: paints the object of the layer with the layer's painter, and
   * returns the object the wrapped raster painter was given.
   */
  static Object paint( TLcdGXYView aView, Object aObject, ILcdGXYPainterProvider aPainter, TLcdRasterPainter aDelegate ) {
    // The layer's model always holds the east slope; only aObject, which may be a multilevel
    // raster, is painted.
    TLcd2DBoundsIndexedModel model = TerrainFixture.elevationModel( TerrainFixture.eastSlope( 1, TerrainFixture.SIZE ) );
    TLcdGXYLayer layer = new TLcdGXYLayer( model, "hypsometry" );
    layer.setGXYPainterProvider( aPainter );
    aView.addLayer( layer );
    // This maps the geodetic model onto the view's grid, as the host view would for the layer.
    TLcdDefaultModelXYWorldTransformation transformation = new TLcdDefaultModelXYWorldTransformation();
    transformation.setModelReference( (TLcdGeodeticReference) model.getModelReference() );
    transformation.setXYWorldReference( aView.getXYWorldReference() );
    Graphics graphics = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_ARGB ).getGraphics();
    layer.getGXYPainter( aObject ).paint( graphics, 0, new TLcdGXYContext( aView, transformation ) );
    // The returned object is the hypsometric raster the painter made, not the elevation raster.
    return aDelegate.getObject();
  }

  /**
   * The slope angle in tenths of a degree on the slope, level on the flat part, unknown in the
   * north-east corner.
   */
  static void assertSlopeFlatUnknown( ILcdRaster aPainted ) {
    // 10100 m per degree over about 111319.5 m gives atan(0.0907), about 5.18 degrees or 51.8
    // tenths.
    double expected = Math.toDegrees( Math.atan( 10100 / METRES_PER_DEGREE ) ) * 10;
    assertEquals( expected, aPainted.retrieveValue( 0.2, 0.5 ), 1 );
    assertEquals( 0, aPainted.retrieveValue( 0.75, 0.5 ) );
    assertEquals( 1000, aPainted.retrieveValue( 0.95, 0.95 ) );
  }

  /**
   * J24: the two raster painters paint the hypsometric raster and multilevel raster of the
   * elevation data in a map view, at the elevation scale of the view's world; a second paint reuses
   * it.
   */
  @Test
  public void paintersPaintHypsometryInMapView() {
    ILcdRaster raster = TerrainFixture.eastSlope( 1, TerrainFixture.SIZE );
    TLcdRasterPainter delegate = new TLcdRasterPainter();
    TLcdHypsometricRasterPainter painter = new TLcdHypsometricRasterPainter( tenthsOfDegrees(), delegate );
    ILcdRaster painted = (ILcdRaster) paint( view( 1 ), raster, painter, delegate );
    assertSlopeFlatUnknown( painted );
    // A second paint of the same raster in a new view reuses the hypsometric raster made by the
    // first.
    assertSame( painted, paint( view( 1 ), raster, painter, delegate ) );

    ILcdMultilevelRaster multilevelRaster = new TLcdMultilevelRaster(
        new TLcdLonLatBounds( 0, 0, 1, 1 ), new ILcdRaster[]{ TerrainFixture.eastSlope( 1, 50 ), raster } );
    TLcdMultilevelRasterPainter multilevelDelegate = new TLcdMultilevelRasterPainter();
    TLcdHypsometricMultilevelRasterPainter multilevelPainter = new TLcdHypsometricMultilevelRasterPainter(
        new TLcdHypsometricMultilevelRasterFactory( tenthsOfDegrees() ), multilevelDelegate );
    ILcdMultilevelRaster paintedLevels = (ILcdMultilevelRaster) paint( view( 1 ), multilevelRaster, multilevelPainter, multilevelDelegate );
    assertSlopeFlatUnknown( paintedLevels.getRaster( 0 ) );
    assertSlopeFlatUnknown( paintedLevels.getRaster( 1 ) );
  }

  /**
   * A grid in kilometres gives the same slope angles; a new factory makes a new hypsometric raster.
   */
  @Test
  public void gridUnitAndFactoryChange() {
    ILcdRaster raster = TerrainFixture.eastSlope( 1, TerrainFixture.SIZE );
    TLcdRasterPainter delegate = new TLcdRasterPainter();
    TLcdHypsometricRasterPainter painter = new TLcdHypsometricRasterPainter( tenthsOfDegrees(), delegate );
    // In kilometres the angles must still match those computed in metres.
    Object painted = paint( view( 1000 ), raster, painter, delegate );
    assertSlopeFlatUnknown( (ILcdRaster) painted );
    painter.setHypsometricRasterFactory( tenthsOfDegrees() );
    // After the factory changes, the painter makes a new raster instead of reusing the earlier
    // one.
    assertNotSame( painted, paint( view( 1000 ), raster, painter, delegate ) );
  }
}
