/*
 * Tests the line-of-sight coverage style (copying, equality, transparency, which paint passes it
 * fits) and the painter that turns coverage data into one colored vertex per cell on the CPU.
 * paintOnce wires a fresh painter, model, layer, styler and view for each paint; the view's
 * vertex-array renderer keeps each array handed to it in fSubmitted instead of drawing it. The
 * tests then read the position and color buffers back and compare them with the input cells:
 * position from the data's associated point, height from the cell value, the offset and the
 * altitude mode, and color from a special value or from the color map.
 */
package com.luciad.tea.lightspeed.los.view;

import com.luciad.internal.lightspeed.view.resources.vertexarray.ProgramVertexArrayRenderer;
import com.luciad.internal.tea.lightspeed.los.LosInputData;
import com.luciad.internal.view.lightspeed.resources.vertexarray.ILinNonInterleavedIndexedVertexArray;
import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelReference;
import com.luciad.model.TLcd2DBoundsIndexedModel;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.tea.TLcdCoverageAltitudeMode;
import com.luciad.tea.lightspeed.los.TLspLOSProperties;
import com.luciad.transformation.ILcdModelXYZWorldTransformation;
import com.luciad.util.TLcdColorMap;
import com.luciad.util.TLcdInterval;
import com.luciad.view.lightspeed.ILspView;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.TLspPaintPass;
import com.luciad.view.lightspeed.TLspPaintPhase;
import com.luciad.view.lightspeed.TLspViewServices;
import com.luciad.view.lightspeed.layer.ILspLayer;
import com.luciad.view.lightspeed.layer.TLspLayer;
import com.luciad.view.lightspeed.layer.TLspPaintRepresentation;
import com.luciad.view.lightspeed.layer.TLspPaintState;
import com.luciad.view.lightspeed.services.vertexarray.ILspMutableVertexArray;
import com.luciad.view.lightspeed.services.vertexarray.ILspVertexArrayRenderer;
import com.luciad.view.lightspeed.style.ILspWorldElevationStyle.ElevationMode;
import com.luciad.view.lightspeed.style.styler.ALspStyleTargetProvider;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;
import org.junit.Test;

import java.awt.Color;
import java.lang.reflect.Proxy;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * J33: the LOS coverage style, and the painter building its vertex array on the CPU. The test does
 * the host's part: a layer with a model, a styler handing out the style and the LosInputData as
 * style target, a view whose vertex-array renderer keeps what is submitted to it.
 */
public class TLspLOSCoveragePainterTest {

  /**
   * Two transparent passes that differ only in draping, used to check which styles each one
   * paints.
   */
  private static final TLspPaintPass NOT_DRAPING = new TLspPaintPass( TLspPaintPhase.PaintOpacity.TRANSPARENT, TLspPaintPhase.PaintDraping.NOT_DRAPING );
  private static final TLspPaintPass DRAPING = new TLspPaintPass( TLspPaintPhase.PaintOpacity.TRANSPARENT, TLspPaintPhase.PaintDraping.DRAPING );

  /**
   * Values from 0 up to 300, levels at 0, 100 and 200: 50 is painted red, 150 yellow and 250
   * green.
   */
  private static final TLcdColorMap COLOR_MAP = new TLcdColorMap( new TLcdInterval( 0, 300 ), new double[]{0, 100, 200},
                                                                  new Color[]{Color.red, Color.yellow, Color.green} );

  /**
   * Arrays from every paintOnce call in this test pile up here, so a test clears it or indexes it
   * knowing how many paints came before.
   */
  private final List<ILspMutableVertexArray> fSubmitted = new ArrayList<>();

  /**
   * A 90 degree arc of 4 columns (0, 30, 60, 90) and 3 rows (0, 1000, 2000 m) around (0.5, 0.5);
   * cell values go through the two special values and the color map's intervals.
   */
  private static LosInputData<DoubleBuffer> coverage() {
    // An arc of 90 degrees in 30 degree steps gives 4 columns (0, 30, 60, 90), and a radius of
    // 2000 m in 1000 m steps gives 3 rows, 12 cells in all.
    TLspLOSProperties properties = new TLspLOSProperties();
    properties.setCenterPoint( new TLcdLonLatHeightPoint( 0.5, 0.5, 0 ) );
    properties.setAngleArc( 90 );
    properties.setAngleStep( 30 );
    properties.setRadius( 2000 );
    properties.setRadiusStep( 1000 );
    LosInputData<DoubleBuffer> data = new LosInputData<>( properties, false );
    // Twelve values, one per cell: -32767 and -32766 are the two special values, and 50, 150 and
    // 250 fall in the color map's three intervals.
    data.setData( DoubleBuffer.wrap( new double[]{-32767, -32766, 50, 150, 250, 50, 150, 250, -32767, -32766, 50, 150} ) );
    return data;
  }

  /**
   * Builds everything needed for one paint; only fSubmitted outlives the call.
   */
  private void paintOnce( TLspLOSCoverageStyle aStyle, LosInputData<?> aData, TLspPaintPass aPass ) {
    TLspLOSCoveragePainter painter = new TLspLOSCoveragePainter();
    // The styler supplies the given style for any object, plus a target provider that maps each
    // object to the coverage data, so the painter styles the data rather than the model point.
    painter.setStyler( TLspPaintState.REGULAR, ( objects, collector, context ) -> {
      collector.getCollectedStyles().add( aStyle );
      collector.getCollectedStyleTargetProviders().add( new ALspStyleTargetProvider() {
        @Override
        public void getStyleTargetsSFCT( Object aObject, TLspContext aContext, List<Object> aResultSFCT ) {
          aResultSFCT.add( aData );
        }
      } );
    } );
    ILcdModel model = new TLcd2DBoundsIndexedModel();
    // The coverage's centre point is the model's only element.
    model.addElement( aData.getCenterPoint(), ILcdModel.FIRE_NOW );
    TLspLayer layer = new TLspLayer( model, "LOS", ILspLayer.LayerType.EDITABLE );
    layer.setPainter( TLspPaintRepresentation.BODY, painter );
    painter.registerLayer( layer, TLspPaintRepresentation.BODY );

    // The renderer records each submitted array instead of drawing it.
    ILspVertexArrayRenderer renderer = new ProgramVertexArrayRenderer() {
      @Override
      public void submitVertexArray( ILcdGLDrawable aGLDrawable, ILspView aView, ILspMutableVertexArray aVertexArray ) {
        fSubmitted.add( aVertexArray );
      }
    };
    TLspViewServices services = new TLspViewServices( null ) {
      @Override
      public ILspVertexArrayRenderer getVertexArrayRenderer() {
        return renderer;
      }
    };
    // The view answers only getServices and getViewType, as a 3D view; every other call returns
    // null.
    ILspView view = (ILspView) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ILspView.class}, ( p, m, a ) ->
        m.getName().equals( "getServices" ) ? services : m.getName().equals( "getViewType" ) ? ILspView.ViewType.VIEW_3D : null );
    ILcdGL gl = (ILcdGL) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ILcdGL.class}, ( p, m, a ) ->
        m.getReturnType() == boolean.class ? false : null );
    ILcdGLDrawable drawable = () -> gl;
    // LonLatHeightWorld makes world coordinates equal to model lon, lat and height, so positions
    // can be compared with the data's points directly; the object list is empty.
    painter.paintObjects( drawable, Collections.emptyList(), aPass, new TLspContext( view, model, new LonLatHeightWorld(), null ) );
  }

  /**
   * Reads four floats at index times 4 as red, green, blue and alpha in 0..1, the same form
   * getRGBComponents gives.
   */
  private static void assertColor( Color aExpected, FloatBuffer aColors, int aIndex ) {
    float[] actual = new float[4];
    for ( int i = 0; i < 4; i++ ) {
      actual[ i ] = aColors.get( aIndex * 4 + i );
    }
    assertArrayEquals( aExpected.getRGBComponents( null ), actual, 1e-6f );
  }

  @Test
  public void styleCopiesAndComparesAndThePainterBuildsOneColoredVertexPerCell() {
    TLspLOSCoverageStyle style = TLspLOSCoverageStyle.newBuilder().colorMap( COLOR_MAP ).unknownColor( Color.gray ).invisibleColor( Color.black ).build();
    TLspLOSCoverageStyle copy = style.asBuilder().build();
    assertEquals( style, copy );
    assertEquals( style.hashCode(), copy.hashCode() );
    assertNotEquals( style, style.asBuilder().elevationMode( ElevationMode.ON_TERRAIN ).build() );
    assertNotEquals( style, style.asBuilder().unknownColor( Color.white ).build() );
    // All colors in the color map and the unknown and invisible colors are opaque, so the style is
    // not transparent.
    assertFalse( style.isTransparent() );

    LosInputData<DoubleBuffer> data = coverage();
    paintOnce( style, data, NOT_DRAPING );
    assertEquals( 1, fSubmitted.size() );
    ILinNonInterleavedIndexedVertexArray vertexArray = (ILinNonInterleavedIndexedVertexArray) fSubmitted.get( 0 );
    DoubleBuffer positions = (DoubleBuffer) vertexArray.getData( LosCoverageVertexArray.POSITION_ATTRIBUTE );
    FloatBuffer colors = (FloatBuffer) vertexArray.getData( LosCoverageVertexArray.COLOR_ATTRIBUTE );
    // 12 cells with 3 coordinates each, and 4 color components each.
    assertEquals( 12 * 3, positions.capacity() );
    assertEquals( 12 * 4, colors.capacity() );
    // Index 0 is the invisible color, 1 the unknown color, 2 to 4 the color map's intervals.
    Color[] expected = {Color.black, Color.gray, Color.red, Color.yellow, Color.green};
    for ( int column = 0; column < 4; column++ ) {
      for ( int row = 0; row < 3; row++ ) {
        int index = column * 3 + row;
        double value = data.getValue( column, row );
        assertEquals( data.retrieveAssociatedPointX( column, row ), positions.get( index * 3 ), 1e-12 );
        assertEquals( data.retrieveAssociatedPointY( column, row ), positions.get( index * 3 + 1 ), 1e-12 );
        // Special values stand at height 0; every vertex off the terrain is raised by 25.
        assertEquals( ( value < 0 ? 0 : value ) + 25, positions.get( index * 3 + 2 ), 1e-12 );
        // For example 150 gives 150 / 100 + 2 = 3, yellow; -32767 lies below -32766.5 and gives
        // black; -32766 gives gray.
        assertColor( expected[ value < -32766.5 ? 0 : value < 0 ? 1 : (int) value / 100 + 2 ], colors, index );
      }
    }
  }

  @Test
  public void styleReportsTransparencyAndItsPassesAndRefusesNoColorMap() {
    // A style built with no settings at all still reports itself transparent.
    assertTrue( TLspLOSCoverageStyle.newBuilder().build().isTransparent() );
    // Alpha 254 on one color map entry is enough to count as transparent.
    TLcdColorMap seeThrough = new TLcdColorMap( new TLcdInterval( 0, 1 ), new double[]{0, 1}, new Color[]{Color.red, new Color( 0, 0, 255, 254 )} );
    assertTrue( TLspLOSCoverageStyle.newBuilder().colorMap( seeThrough ).build().isTransparent() );

    TLspLOSCoverageStyle raised = TLspLOSCoverageStyle.newBuilder().build();
    TLspLOSCoverageStyle draped = raised.asBuilder().elevationMode( ElevationMode.ON_TERRAIN ).build();
    // A raised style fits only the non-draping pass, a draped one only the draping pass.
    assertTrue( raised.isCompatible( NOT_DRAPING ) );
    assertFalse( raised.isCompatible( DRAPING ) );
    assertTrue( draped.isCompatible( DRAPING ) );
    assertFalse( draped.isCompatible( NOT_DRAPING ) );
    try {
      // The setter refuses null itself, before build().
      TLspLOSCoverageStyle.newBuilder().colorMap( null );
      fail( "a style needs a color map" );
    } catch ( IllegalArgumentException expected ) {
    }
  }

  @Test
  public void verticesFollowTheElevationModeAndTheAltitudeMode() {
    TLspLOSCoverageStyle draped = TLspLOSCoverageStyle.newBuilder().colorMap( COLOR_MAP ).elevationMode( ElevationMode.ON_TERRAIN ).build();
    paintOnce( draped, coverage(), NOT_DRAPING );
    // The non-draping paint submits nothing, so the next paint's array is at index 0.
    assertEquals( "a draped coverage is not painted in a non-draping pass", 0, fSubmitted.size() );
    paintOnce( draped, coverage(), DRAPING );
    DoubleBuffer positions = (DoubleBuffer) ( (ILinNonInterleavedIndexedVertexArray) fSubmitted.get( 0 ) ).getData( LosCoverageVertexArray.POSITION_ATTRIBUTE );
    for ( int index = 0; index < 12; index++ ) {
      // Draped vertices lie at height 0, with no offset, for every cell, special values included.
      assertEquals( 0, positions.get( index * 3 + 2 ), 0 );
    }

    // Above ground level, the terrain elevation (NaN read as 0) is added to the value.
    LosInputData<DoubleBuffer> aboveGround = coverage();
    aboveGround.setAltitudeMode( TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL );
    double[] elevations = new double[12];
    for ( int i = 0; i < 12; i++ ) {
      // Terrain elevations 1000 + i per cell, except cell 4, which gets NaN.
      elevations[ i ] = i == 4 ? Double.NaN : 1000 + i;
    }
    aboveGround.setElevationData( DoubleBuffer.wrap( elevations ) );
    // Cleared so index 0 holds this paint's array.
    fSubmitted.clear();
    paintOnce( TLspLOSCoverageStyle.newBuilder().colorMap( COLOR_MAP ).build(), aboveGround, NOT_DRAPING );
    positions = (DoubleBuffer) ( (ILinNonInterleavedIndexedVertexArray) fSubmitted.get( 0 ) ).getData( LosCoverageVertexArray.POSITION_ATTRIBUTE );
    // Cell 3 holds 150 over terrain 1003, raised by 25: 1178.
    assertEquals( 150 + 1003 + 25, positions.get( 3 * 3 + 2 ), 1e-9 );
    // Cell 4's NaN terrain counts as 0, leaving 250 + 25.
    assertEquals( 250 + 25, positions.get( 4 * 3 + 2 ), 1e-9 );
    // Cell 8 holds the special value -32767, which stands at 0, so only terrain 1008 plus 25
    // remains.
    assertEquals( 1008 + 25, positions.get( 8 * 3 + 2 ), 1e-9 );
  }

  /**
   * A world in the model's own lon/lat/height coordinates, so vertices read back as model points.
   */
  private static class LonLatHeightWorld implements ILcdModelXYZWorldTransformation {
    @Override
    public ILcdModelReference getModelReference() {
      return new TLcdGeodeticReference();
    }

    @Override
    public void modelPoint2worldSFCT( ILcdPoint aModelPoint, ILcd3DEditablePoint aWorldPointSFCT ) {
      // Copies the point unchanged; world and model coordinates are the same numbers.
      aWorldPointSFCT.move3D( aModelPoint.getX(), aModelPoint.getY(), aModelPoint.getZ() );
    }

    @Override
    public void worldPoint2modelSFCT( ILcdPoint aWorldPoint, ILcd3DEditablePoint aModelPointSFCT ) {
      aModelPointSFCT.move3D( aWorldPoint.getX(), aWorldPoint.getY(), aWorldPoint.getZ() );
    }
  }
}
