package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.model.ILcdModel;
import com.luciad.model.TLcd2DBoundsIndexedModel;
import com.luciad.model.TLcdModelDescriptor;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.view.gxy.TLcdGXYLayer;
import com.luciad.view.vertical.TLcdVVJPanel;
import org.junit.Test;

import java.awt.image.BufferedImage;
import javax.swing.SwingUtilities;

import static org.junit.Assert.*;

public class TLcdVVTerrainProfileModelTest {

  private final ILcdRaster fHill = TerrainFixture.hill();
  private final TLcd3DEditablePointList fPolyline = new TLcd3DEditablePointList( new ILcd3DEditablePoint[]{
      new TLcdLonLatHeightPoint( 0.2, 0.5, 0 ), new TLcdLonLatHeightPoint( 0.5, 0.5, 0 ), new TLcdLonLatHeightPoint( 0.5, 0.8, 0 ) }, false );
  private final ILcdModel fModel = new TLcd2DBoundsIndexedModel( new TLcdGeodeticReference(), new TLcdModelDescriptor( "code", "Lines", "lines" ) );
  private final TLcdGXYLayer fLayer = new TLcdGXYLayer( fModel, "terrain" );
  private final TLcdVVTerrainProfileModel fVVModel = new TLcdVVTerrainProfileModel();

  /**
   * A profile model on the map view of the hill, for the polyline selected in its layer.
   */
  public TLcdVVTerrainProfileModelTest() {
    fLayer.selectObject( fPolyline, true );
    fVVModel.setGXYView( TLcdGXYViewBasedTerrainElevationProviderTest.view( fHill ) );
    fVVModel.setPointListGXYLayer( fLayer );
  }

  private void assertProfile( int aSegment, double aStartLon, double aStartLat, double aEndLon, double aEndLat, double aMaxZ ) {
    ILcdPoint[] profile = fVVModel.getSegmentProfile( aSegment );
    assertEquals( aStartLon, profile[ 0 ].getX(), 1e-9 );
    assertEquals( aStartLat, profile[ 0 ].getY(), 1e-9 );
    assertEquals( aEndLon, profile[ profile.length - 1 ].getX(), 1e-9 );
    assertEquals( aEndLat, profile[ profile.length - 1 ].getY(), 1e-9 );
    double max = 0;
    for ( ILcdPoint point : profile ) {
      assertEquals( fHill.retrieveValue( point.getX(), point.getY() ), point.getZ(), 0 );
      max = Math.max( max, point.getZ() );
    }
    assertEquals( aMaxZ, max, 0 );
    // Every step is the same fraction of its segment, 1 / (n - 1).
    assertEquals( 1.0 / ( profile.length - 1 ), fVVModel.stepLenghtRatio( 0, aSegment, 0 ), 1e-6 );
  }

  /**
   * J19: the update action gives the profile of each segment of the selected polyline over the
   * hill, the vertical view paints it, and the profile follows an edit of a point.
   */
  @Test
  public void profileOfAPolylineFollowsItsEdits() throws Exception {
    TLcdUpdateTerrainModelAction action = new TLcdUpdateTerrainModelAction();
    action.setTerrainProfileModel( fVVModel );
    action.actionPerformed( null );
    // Runs an empty task on the event thread and waits, so work the action posted there has
    // finished before the checks.
    SwingUtilities.invokeAndWait( () -> { } );
    assertEquals( 3, fVVModel.getPointCount() );
    assertProfile( 0, 0.2, 0.5, 0.5, 0.5, 1000 );
    assertProfile( 1, 0.5, 0.5, 0.5, 0.8, 1000 );

    TLcdVVJPanel panel = new TLcdVVJPanel();
    panel.setVVRenderer( new TLcdVVTerrainProfileRenderer() );
    panel.setVVModel( fVVModel );
    panel.setSize( 300, 100 );
    BufferedImage image = new BufferedImage( 300, 100, BufferedImage.TYPE_INT_RGB );
    panel.paint( image.getGraphics() );
    // the hill top is drawn in the profile colour at the top of the panel, the flat start only at the bottom
    assertEquals( 0x55793d, image.getRGB( 148, 5 ) & 0xffffff );
    assertNotEquals( 0x55793d, image.getRGB( 5, 90 ) & 0xffffff );

    // the middle point moves south, off the hill: the first segment turns flat, the second now crosses the top
    fPolyline.move3DPoint( 1, 0.5, 0.2, 0 );
    // The profile model follows only through this model event.
    fModel.elementChanged( fPolyline, ILcdModel.FIRE_NOW );
    assertProfile( 0, 0.2, 0.5, 0.5, 0.2, 0 );
    assertProfile( 1, 0.5, 0.2, 0.5, 0.8, 1000 );
  }

  /**
   * A key point height edit reaches the polyline and its layer, but not in above-terrain mode,
   * where the key points take the terrain height; without auto-update edits are not followed; a
   * single point has no profile. Positive heights count for the maximum, the minimum stays at 0.
   */
  @Test
  public void keyPointEditsAboveTerrainAndAutoUpdate() {
    fVVModel.setPointList( fPolyline );
    assertTrue( fVVModel.update( false ) );
    assertTrue( fVVModel.isEditable() );
    // True writes the height through to the polyline.
    fVVModel.setPointZ( 1, 250, true );
    assertEquals( 250, fPolyline.getPoint( 1 ).getZ(), 0 );
    // The last point of sub-profile 0 is the middle key point, the hill top.
    int top = fVVModel.subProfilePointCount( 0, 0 ) - 1;
    assertEquals( 1000, fVVModel.maxZ( top, 0, 0 ), 0 );
    // The key height of 250 does not raise the minimum above 0.
    assertEquals( 0, fVVModel.minZ( top, 0, 0 ), 0 );

    fVVModel.setAboveTerrain( true );
    fVVModel.update( false );
    // In above-terrain mode the key point takes the terrain height, 1000 at the top.
    assertEquals( 1000, fVVModel.getPoint( 1 ).getZ(), 0 );
    fVVModel.setPointZ( 1, 500, true );
    // The polyline keeps its earlier 250.
    assertEquals( 250, fPolyline.getPoint( 1 ).getZ(), 0 );

    fVVModel.setAutoUpdate( false );
    fPolyline.move3DPoint( 1, 0.5, 0.2, 0 );
    fModel.elementChanged( fPolyline, ILcdModel.FIRE_NOW );
    // With auto-update off, the first segment still ends on the old hill top.
    assertEquals( 1000, fVVModel.getSegmentProfile( 0 )[ top ].getZ(), 0 );

    fVVModel.setPointList( new TLcd3DEditablePointList( new ILcd3DEditablePoint[]{ new TLcdLonLatHeightPoint( 0.5, 0.5, 0 ) }, false ) );
    // A single point gives no profile: update returns false and leaves no sub-profiles.
    assertFalse( fVVModel.update( false ) );
    assertEquals( 0, fVVModel.getSubProfileCount() );
  }
}
