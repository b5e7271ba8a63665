package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.view.gxy.TLcdGXYLayer;
import com.luciad.view.gxy.TLcdGXYView;
import org.junit.Test;

import java.awt.Color;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import static org.junit.Assert.*;

public class TLcdTerrainProfileControllerTest {

  private final ILcdRaster fHill = TerrainFixture.hill();
  private final TLcdGXYView fView = TLcdGXYViewBasedTerrainElevationProviderTest.view( fHill );
  private final TLcdTerrainProfileController fController = new TLcdTerrainProfileController();
  private final TLcdProfileViewJPanel fPanel = new TLcdProfileViewJPanel();
  private final BufferedImage fImage = new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB );

  public TLcdTerrainProfileControllerTest() {
    fPanel.setProfileReference( new TLcdGeodeticReference() );
    fController.setProfileView( fPanel );
    fView.setGXYController( fController );
  }

  private void mouse( int aID, int aX, int aY ) {
    // The click count is 1 only for clicks; presses, drags and releases carry 0.
    fView.dispatchEvent( new MouseEvent( fView, aID, 0, 0, aX, aY, aID == MouseEvent.MOUSE_CLICKED ? 1 : 0, false, MouseEvent.BUTTON1 ) );
  }

  /**
   * Drags on the map, painting it (which computes the profile) before the mouse is released.
   */
  private void drag( int aX1, int aY1, int aX2, int aY2 ) {
    mouse( MouseEvent.MOUSE_PRESSED, aX1, aY1 );
    mouse( MouseEvent.MOUSE_DRAGGED, aX2, aY2 );
    fView.paint( fImage.getGraphics() );
    mouse( MouseEvent.MOUSE_RELEASED, aX2, aY2 );
  }

  /**
   * J17: dragging across the hill (lon 0.2 to 0.8 at lat 0.5) feeds the panel the hill's profile
   * and draws the ghost line on the map.
   */
  @Test
  public void dragAcrossTheHillFeedsThePanel() {
    // On this view x 80 to 320 at y 200 is longitude 0.2 to 0.8 at latitude 0.5, with x 200 on the
    // hill top.
    drag( 80, 200, 320, 200 );
    ILcdPoint[] profile = fPanel.getProfile();
    assertEquals( 0, fPanel.getStartIndex() );
    assertEquals( profile.length - 1, fPanel.getEndIndex() );
    assertEquals( 0.2, profile[ 0 ].getX(), 1e-9 );
    assertEquals( 0.8, profile[ profile.length - 1 ].getX(), 1e-9 );
    double max = 0;
    for ( ILcdPoint point : profile ) {
      assertEquals( 0.5, point.getY(), 1e-3 );
      // The tolerance is zero: profile heights are the raster's own values, not interpolated ones.
      assertEquals( fHill.retrieveValue( point.getX(), point.getY() ), point.getZ(), 0 );
      max = Math.max( max, point.getZ() );
    }
    // Exactly 1000 means one sample falls on the top.
    assertEquals( 1000, max, 0 );
    Color ghost = SystemColor.controlShadow;
    // The ghost lies on the dragged line only.
    assertEquals( ghost.getRGB(), fImage.getRGB( 150, 200 ) );
    assertNotEquals( ghost.getRGB(), fImage.getRGB( 150, 150 ) );
  }

  /**
   * Pressing on the panel marks its point on the map; a new press on the map drops the mark, and a
   * click without a drag clears the profile and the ghost.
   */
  @Test
  public void panelMarkAndClickReset() {
    drag( 80, 200, 320, 200 );
    fPanel.setSize( 400, 150 );
    // x 200 is the middle of the 400-pixel panel, so the mark lands near longitude 0.5.
    fPanel.dispatchEvent( new MouseEvent( fPanel, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_MASK, 200, 75, 1, false, MouseEvent.BUTTON1 ) );
    assertEquals( 0.5, fPanel.getModelPointAtMouseLocation().getX(), 0.01 );
    fView.paint( fImage.getGraphics() );
    // The mark shows on the map at the hill top.
    assertEquals( Color.blue.getRGB(), fImage.getRGB( 200, 200 ) );
    // A new press on the map drops the mark, leaving the ghost colour there.
    mouse( MouseEvent.MOUSE_PRESSED, 80, 200 );
    fView.paint( fImage.getGraphics() );
    assertEquals( SystemColor.controlShadow.getRGB(), fImage.getRGB( 200, 200 ) );
    mouse( MouseEvent.MOUSE_RELEASED, 80, 200 );
    mouse( MouseEvent.MOUSE_CLICKED, 80, 200 );
    assertNull( fPanel.getProfile() );
    // With no profile, the end index is -1.
    assertEquals( -1, fPanel.getEndIndex() );
    fView.paint( fImage.getGraphics() );
    assertNotEquals( SystemColor.controlShadow.getRGB(), fImage.getRGB( 200, 200 ) );
  }

  /**
   * A hidden elevation layer feeds the profile only when falling back on non-visible layers.
   */
  @Test
  public void hiddenLayerOnlyWhenFallingBack() {
    ( (TLcdGXYLayer) fView.getLayer( 0 ) ).setVisible( false );
    for ( boolean fall_back : new boolean[]{ false, true } ) {
      fController.setFallBackOnNonVisibleLayers( fall_back );
      // Drags north to south through x 200, across the hill top, so the middle sample lies on the
      // hill.
      drag( 200, 100, 200, 300 );
      ILcdPoint middle = fPanel.getProfile()[ fPanel.getEndIndex() / 2 ];
      // JUnit treats NaN as equal to NaN here, so a hidden layer without fallback must give NaN
      // heights.
      assertEquals( fall_back ? fHill.retrieveValue( middle.getX(), middle.getY() ) : Double.NaN, middle.getZ(), 0 );
    }
  }
}
