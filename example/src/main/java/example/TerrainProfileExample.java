package example;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.TLcdRasterModelDescriptor;
import com.luciad.format.raster.TLcdShortArrayTile;
import com.luciad.format.raster.TLcdSingleTileRaster;
import com.luciad.model.ILcdModel;
import com.luciad.model.TLcd2DBoundsIndexedModel;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.tea.TLcdProfileViewJPanel;
import com.luciad.tea.TLcdTerrainProfileController;
import com.luciad.view.gxy.TLcdGXYLayer;
import com.luciad.view.gxy.TLcdGXYView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows a terrain profile: a map view of one degree by one degree holding an elevation raster
 * with a 1000 m hill in its middle, and below it the profile panel. Drag across the map to see
 * the profile of the line you draw.
 */
public final class TerrainProfileExample {

  /**
   * An odd count puts a cell centre exactly on the hill top: column 100 has lon (100 + 0.5) / 201
   * = 0.5, so that cell gets the full 1000 m.
   */
  private static final int SIZE = 201;

  public static void main(String[] aArgs) {
    // Swing components are built and shown on the event dispatch thread.
    SwingUtilities.invokeLater(TerrainProfileExample::start);
  }

  /**
   * A lon/lat raster over [0, 1] x [0, 1] degrees whose heights (metres) form a cone-shaped hill
   * of 1000 m at (0.5, 0.5), flat at 0 m from 0.15 degrees away from its top.
   */
  private static ILcdRaster createHill() {
    short[] heights = new short[SIZE * SIZE];
    for (int row = 0; row < SIZE; row++) {
      for (int col = 0; col < SIZE; col++) {
        double lon = (col + 0.5) / SIZE;
        // Row 0 is the top row, so latitude falls as the row grows: row 0 has lat 1 - 0.5 / 201 ≈
        // 0.9975.
        double lat = 1 - (row + 0.5) / SIZE;
        // Cone height is 1000 * (1 - d / 0.15), clamped at 0, where d is the distance in degrees
        // from (0.5, 0.5); d = 0.075 gives 500 m. Cells are stored row by row.
        heights[col + row * SIZE] = (short) Math.round(Math.max(0, 1000 * (1 - Math.hypot(lon - 0.5, lat - 0.5) / 0.15)));
      }
    }
    return new TLcdSingleTileRaster(new TLcdLonLatBounds(0, 0, 1, 1), new TLcdShortArrayTile(heights, SIZE, SIZE, null),
                                    (short) -32768, null);
  }

  private static void start() {
    TLcd2DBoundsIndexedModel model = new TLcd2DBoundsIndexedModel(
        new TLcdGeodeticReference(), new TLcdRasterModelDescriptor("code", "DEM", "Hill", true));
    model.addElement(createHill(), ILcdModel.FIRE_NOW);

    // The map view shows lon/lat: 600 pixels per degree around (0.5, 0.5).
    TLcdGXYView view = new TLcdGXYView(new TLcdGeodeticReference());
    view.setPreferredSize(new Dimension(600, 600));
    view.setScale(600);
    view.setWorldOrigin(0.5, 0.5);
    view.addLayer(new TLcdGXYLayer(model, "Hill"));

    TLcdProfileViewJPanel profile_panel = new TLcdProfileViewJPanel();
    profile_panel.setProfileReference(new TLcdGeodeticReference());
    profile_panel.setPreferredSize(new Dimension(600, 220));

    TLcdTerrainProfileController controller = new TLcdTerrainProfileController();
    controller.setProfileView(profile_panel);
    // The controller handles the drag on the map and shows the result in the panel it was given.
    view.setGXYController(controller);

    JFrame frame = new JFrame("Terrain profile: drag across the map (hill in the middle)");
    // Closing the window ends the program.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(view, BorderLayout.CENTER);
    frame.getContentPane().add(profile_panel, BorderLayout.SOUTH);
    frame.pack();
    frame.setLocation(0, 0);
    frame.setVisible(true);
  }
}
