package com.luciad.tea;

import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.gui.TLcdAWTUtil;
import com.luciad.gui.TLcdGUIIcon;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.text.TLcdAltitudeFormat;
import com.luciad.transformation.TLcdGeodetic2Grid;
import com.luciad.util.ILcdFormatter;
import com.luciad.util.ILcdOnPointFunction;
import com.luciad.util.TLcdAltitudeUnit;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.view.gxy.ALcdGXYPen;
import com.luciad.view.gxy.ILcdGXYView;
import com.luciad.view.gxy.ILcdGXYViewXYWorldTransformation;
import com.luciad.view.gxy.controller.ALcdGXYSmartController;
import com.luciad.view.map.TLcdGeodeticPen;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * Controlles the creation of a terrain profile.
 *
 */
public class TLcdTerrainProfileController
    extends ALcdGXYSmartController
    implements MouseListener, MouseMotionListener, PropertyChangeListener {

  /**
   * Every point of the terrain profile and every hover label reads its elevations from this
   * provider, so replacing it must also go through the generator, as the setter does.
   */
  private TLcdGXYViewBasedTerrainElevationProvider elevationProvider = new DensityElevationProvider();
  private TLcdProfileGenerator profileGenerator = new TLcdProfileGenerator(elevationProvider);
  /**
   * One collector is reused for every profile; updateProfile resets it before each run so points
   * from an earlier drag never leak into the new profile.
   */
  private PointCollector profileCollector = new PointCollector();

  private double scanResolution;

  private ILcdProfileView profileView = null;

  private Color ghostColor = SystemColor.controlShadow;
  private int ghostLineWidth = 2;

  private Color markColor = Color.blue;
  private Color markForeground = Color.black;
  private Color markBackground = Color.white;
  private int markWidth = 7;
  private int markHeight = 7;

  /**
   * Set when the profile view reports a new mouse location, and cleared on each mouse press, so a
   * mark from an old profile is not drawn on the new ghost line.
   */
  private boolean profileHoverPending = false;

  private TLcdXYZPoint startModelPoint = new TLcdXYZPoint();
  private TLcdXYZPoint endModelPoint = new TLcdXYZPoint();
  private TLcdXYZPoint startWorldPoint = new TLcdXYZPoint();
  private TLcdXYZPoint endWorldPoint = new TLcdXYZPoint();
  private Point startViewPoint = new Point();
  private Point endViewPoint = new Point();
  /**
   * Shared scratch point for hover labels and profile marks; painting runs on one thread, so
   * reusing it avoids an allocation on every repaint.
   */
  private TLcdXYZPoint scratchWorldPoint = new TLcdXYZPoint();
  private boolean hasStartPoint = false;
  private boolean hasEndPoint = false;

  /**
   * Chooses whether the mark label goes below or above the mark so it does not overlap the ghost
   * line; computed on mouse release.
   */
  private boolean ghostPointingUp = false;
  private boolean mouseHovering = false;
  private boolean dragging = false;
  private MouseEvent lastMouseEvent;
  private ALcdGXYPen ghostPen = new TLcdGeodeticPen(false);
  private TLcdGeodetic2Grid geoToGrid = new TLcdGeodetic2Grid();

  private Font font = null;

  private Color textColor = Color.black;
  private Color foreground = Color.gray;
  private Color background = Color.white;
  private ILcdFormatter valueFormat = new TLcdAltitudeFormat(TLcdAltitudeUnit.METRE);
  private boolean unknownElevationLabeled = false;
  private boolean outOfRasterBoundsValueLabeled = false;

  public TLcdTerrainProfileController() {
    setName("Prof");
    setIcon(new TLcdGUIIcon((short) 103));
    setShortDescription("Terrain Profile Controller: Drag over map to create a terrain profile");
    setPanOnMouseDragExit(true);
    setPanOnMouseMoveExit(false);

    // The profile is computed in geodetic coordinates on this default datum, whatever world
    // reference the view uses; geoToGrid converts world points into this reference.
    TLcdGeodeticReference reference = new TLcdGeodeticReference(new TLcdGeodeticDatum());
    geoToGrid.setModelReference(reference);
    // Must come after the ghost pen and the elevation provider exist, because the setter also
    // configures both of them.
    setScanResolution(1000);
    profileGenerator.setSegmentReference(reference);
  }

  /**
   * Returns the terrain elevation provider used to retrieve the terrain elevations.
   * @return the terrain elevation provider.
   */
  public TLcdGXYViewBasedTerrainElevationProvider getGXYViewBasedTerrainElevationProvider() {
    return elevationProvider;
  }

  /**
   * Sets the terrain elevation provider used to retrieve the terrain elevations.
   * @param aViewElevationProvider aViewElevationProvider the terrain elevation provider.
   */
  public void setGXYViewBasedTerrainElevationProvider(TLcdGXYViewBasedTerrainElevationProvider aViewElevationProvider) {
    elevationProvider = aViewElevationProvider;
    profileGenerator.setTerrainElevationProvider(elevationProvider);
  }

  /**
   * Resets the profile
   */
  public void resetProfile() {
    if (profileView != null) {
      // Passing null with an end index of -1 tells the profile view to show an empty profile.
      profileView.displayProfile(null, 0, -1, getGXYView());
    }
    hasStartPoint = false;
    hasEndPoint = false;
  }

  public void startInteraction(ILcdGXYView aGXYView) {
    super.startInteraction(aGXYView);
    // The elevation provider and the world-to-model transformation both depend on the view, so
    // they are bound again each time the controller is activated.
    elevationProvider.setGXYView(aGXYView);
    geoToGrid.setXYWorldReference(aGXYView.getXYWorldReference());
    aGXYView.repaint();
  }

  public void terminateInteraction(ILcdGXYView aGXYView) {
    cleanGhost(aGXYView);
    super.terminateInteraction(aGXYView);
  }

  /**
   * Removes the ghost by copying the view's buffered image back onto the screen, instead of
   * repainting the whole view.
   */
  public void cleanGhost(ILcdGXYView aGXYView) {
    Graphics graphics = aGXYView.getGraphics();
    if (graphics != null) {
      graphics.drawImage(
          aGXYView.getImage(),
          0,
          0,
          aGXYView.getWidth(),
          aGXYView.getHeight(),
          null
      );
      graphics.dispose();
    }
  }

  /**
   * Runs only when a view is attached and both end points are known. If either point cannot be
   * converted to model coordinates, the profile view keeps showing the previous profile.
   */
  private void updateProfile() {
    if (profileView != null && hasStartPoint && hasEndPoint) {
      profileCollector.reset();
      try {
        geoToGrid.worldPoint2modelSFCT(startWorldPoint, startModelPoint);
        geoToGrid.worldPoint2modelSFCT(endWorldPoint, endModelPoint);
        profileGenerator.generateTerrainProfile(startModelPoint, endModelPoint, scanResolution, profileCollector);
        ILcdPoint[] profile = profileCollector.getProfile();
        // The profile always covers the whole collected point list, from index 0 to the last one.
        profileView.displayProfile(profile, 0, profile.length - 1, getGXYView());
      } catch (TLcdOutOfBoundsException e) {
        // did the get the modelpoint -> profile will stay the same
      }
    }
  }

  public void paint(Graphics aGraphics) {
    if (hasStartPoint && hasEndPoint) {
      if (getGhostColor() != null) {
        aGraphics.setColor(getGhostColor());
      }
      TLcdAWTUtil.changeStrokeToPlainLine(aGraphics, getGhostLineWidth());
      drawGhost(startWorldPoint, endWorldPoint, aGraphics, getGXYView());
      // The mark position and altitude come from TLcdProfileViewJPanel, so other ILcdProfileView
      // implementations never get a mark on the map.
      if (profileHoverPending && profileView instanceof TLcdProfileViewJPanel) {
        if (markColor != null) {
          aGraphics.setColor(markColor);
        }
        drawProfileMark(
            ((TLcdProfileViewJPanel) profileView).getModelPointAtMouseLocation(),
            ((TLcdProfileViewJPanel) profileView).getAltitudeAtMouseLocation(),
            markWidth,
            markHeight,
            markForeground,
            markBackground,
            ghostPointingUp,
            aGraphics,
            getGXYView()
        );
      }
    }

    if (mouseHovering || dragging) {
      drawHoverLabel(aGraphics, lastMouseEvent);
    }

    // The profile is recomputed during painting while a drag is in progress, so it follows each
    // repaint that mouseDragged asks for.
    if (dragging) {
      updateProfile();
    }
  }

  public void mousePressed(MouseEvent e) {
    super.mousePressed(e);
    // Only the start point is updated here. The end point keeps its old value until the first drag
    // event, but updateProfile needs both flags, and hasEndPoint may still be true from a previous
    // profile.
    getGXYView().getGXYViewXYWorldTransformation().viewAWTPoint2worldSFCT(e.getPoint(), startWorldPoint);
    hasStartPoint = true;
    profileHoverPending = false;
  }

  public void mouseReleased(MouseEvent e) {
    super.mouseReleased(e);
    dragging = false;
    if (hasStartPoint && hasEndPoint) {
      // The product is positive when the start lies both right of and above the end, or both left
      // of and below it, in world coordinates. For example, a start at (10,10) and an end at (0,0)
      // give 10*10 = 100 > 0.
      ghostPointingUp = (startWorldPoint.getX() - endWorldPoint.getX()) * (startWorldPoint.getY() - endWorldPoint.getY()) > 0;
    }
    mouseHovering = true;
  }

  public void mouseClicked(MouseEvent e) {
    super.mouseClicked(e);
    // A click without a drag clears the profile and both end points.
    resetProfile();
    getGXYView().repaint();
  }

  public void mouseEntered(MouseEvent e) {
    super.mouseEntered(e);
  }

  public void mouseExited(MouseEvent e) {
    super.mouseExited(e);
    mouseHovering = false;
  }

  public void mouseDragged(MouseEvent e) {
    super.mouseDragged(e);
    mouseHovering = false;
    dragging = true;
    getGXYView().getGXYViewXYWorldTransformation().viewAWTPoint2worldSFCT(e.getPoint(), endWorldPoint);
    hasEndPoint = true;
    lastMouseEvent = e;
    getGXYView().repaint();
  }

  public void mouseMoved(MouseEvent e) {
    super.mouseMoved(e);
    mouseHovering = true;
    lastMouseEvent = e;
    getGXYView().repaint();
  }

  /**
   * Sets the profile view to be controlled by this controller.
   * @param aProfileView the profile view to be controlled.
   */
  public void setProfileView(ILcdProfileView aProfileView) {
    // Moves the property change listener from the old view to the new one, so a view that has been
    // replaced no longer triggers repaints.
    if (profileView != null) {
      profileView.removePropertyChangeListener(this);
    }
    profileView = aProfileView;
    if (profileView != null) {
      profileView.addPropertyChangeListener(this);
    }
  }

  /**
   * Returns the profile view being controlled by this controller.
   * @return the profile view being controlled by this controller.
   */
  public ILcdProfileView getProfileView() {
    return profileView;
  }

  /**
   * Sets the color of the ghost, i.e. the line from start to current location.
   *
   * @param aGhostColor the new ghost color
   */
  public void setGhostColor(Color aGhostColor) {
    ghostColor = aGhostColor;
  }

  /**
   * Returns the color of the ghost, i.e. the line from start to current location.
   *
   * @return the color of the ghost.
   */
  public Color getGhostColor() {
    return ghostColor;
  }

  /**
   * Sets the line width (in pixels) of the ghost.
   *
   * @param aGhostLineWidth the line width for the ghost.
   */
  public void setGhostLineWidth(int aGhostLineWidth) {
    ghostLineWidth = aGhostLineWidth;
  }

  /**
   * Returns the line width (in pixels) of the ghost.
   *
   * @return the line width (in pixels) of the ghost.
   */
  public int getGhostLineWidth() {
    return ghostLineWidth;
  }

  /**
   * @see #getFont()
   */
  public void setFont(Font newFont) {
    font = newFont;
  }

  /**
   * Returns the font used for drawing the altitude labels.
   *
   * @return the font used for drawing the altitude labels.
   */
  public Font getFont() {
    return font;
  }

  /**
   * The provider stores the opposite flag: falling back on non-visible layers means not using only
   * visible layers.
   */
  public void setFallBackOnNonVisibleLayers(boolean aFallBackOnNonVisibleLayers) {
    elevationProvider.setUseOnlyVisibleLayers(!aFallBackOnNonVisibleLayers);
  }

  public boolean isFallBackOnNonVisibleLayers() {
    return !elevationProvider.isUseOnlyVisibleLayers();
  }

  /**
   * Sets the color used for the altitude label.
   *
   * @param newForeground the new foreground color.
   */
  public void setForeground(Color newForeground) {
    foreground = newForeground;
  }

  /**
   * Returns the color for the altitude label.
   *
   * @return the color for the altitude label.
   */
  public Color getForeground() {
    return foreground;
  }

  /**
   * Sets the background color used for the Altitude label.
   *
   * @param aBackground the color for the altitude label.
   */
  public void setBackground(Color aBackground) {
    background = aBackground;
  }

  /**
   * Returns the background color used for the altitude label.
   *
   * @return the background color used for the altitude label.
   */
  public Color getBackground() {
    return background;
  }

  /**
   * Sets the text color used for the altitude label.
   *
   * @see #getTextColor() for a description of the use of this color
   */
  public void setTextColor(Color aTextColor) {
    textColor = aTextColor;
  }

  /**
   * Returns the text color.
   *
   * If the text color is not <code>null</code>, it is used to draw the text in the altitude label, otherwise the foreground color is used.
   *
   * @return the text color used for the altitude label.
   */
  public Color getTextColor() {
    return textColor;
  }

  /**
   * Sets the format used to format the a altitude value.
   *
   * @param aValueFormat the format used to format the altitude.
   *
   * @see com.luciad.text.TLcdAltitudeFormat
   */
  public void setValueFormat(ILcdFormatter aValueFormat) {
    valueFormat = aValueFormat;
  }

  /**
   * Returns the format used to format the altitude value.
   *
   * @return the format used to format the altitude value.
   */
  public ILcdFormatter getValueFormat() {
    return valueFormat;
  }

  /**
   * Sets the scan resolution
   *
   * @param aScanResolution the new scan resolution
   */
  public void setScanResolution(double aScanResolution) {
    scanResolution = aScanResolution;
    // The ghost line is subdivided at one eighth of the scan resolution; with the default of 1000,
    // that is 125 world units.
    ghostPen.setWorldDistanceThreshold(aScanResolution / 8);
    // Only the built-in provider turns the resolution into a pixel density. A provider set through
    // the setter keeps its own settings.
    if (elevationProvider instanceof DensityElevationProvider) {
      ((DensityElevationProvider) elevationProvider).setScanResolution(aScanResolution);
    }
  }

  /**
   * Returns the current scan resolution.
   *
   * @return the scan resolution
   */
  public double getScanResolution() {
    return scanResolution;
  }

  /**
   * Sets whether or not the points for which the elevation value is not known are labeled.
   * @param aUnknownElevationLabeled true if the points for which the elevation value is not known are labeled,
   * false otherwise.
   */
  public void setUnknownElevationLabeled(boolean aUnknownElevationLabeled) {
    unknownElevationLabeled = aUnknownElevationLabeled;
  }

  /**
   * Returns the whether or not the points for which the elevation value is not known are labeled.
   * @return true if the points for which the elevation value is not known are labeled, false otherwise.
   */
  public boolean isUnknownElevationLabeled() {
    return unknownElevationLabeled;
  }

  /**
   * Sets whether or not the points for which the elevation value is out of raster bounds are labeled.
   * @param aOutOfRasterBoundsValueLabeled true if the points for which the elevation value is out of raster bounds
   * are labeled, false otherwise.
   */
  public void setOutOfRasterBoundsValueLabeled(boolean aOutOfRasterBoundsValueLabeled) {
    outOfRasterBoundsValueLabeled = aOutOfRasterBoundsValueLabeled;
  }

  /**
   * Returns whether or not the points for which the elevation value is out of raster bounds are labeled.
   * @return true if the points for which the elevation value is out of raster bounds are labeled, false otherwise.
   */
  public boolean isOutOfRasterBoundsValueLabeled() {
    return outOfRasterBoundsValueLabeled;
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Only this property signals a new hover location on the profile; any other property change is
    // ignored.
    if (e.getPropertyName().equalsIgnoreCase("modelPointAtMouseLocation") &&
        profileView instanceof TLcdProfileViewJPanel) {
      profileHoverPending = true;
      if (getGXYView() != null) {
        getGXYView().repaint();
      }
    }
  }

  private void drawHoverLabel(Graphics aGraphics, MouseEvent aMouseEvent) {
    getGXYView().getGXYViewXYWorldTransformation().viewAWTPoint2worldSFCT(
        aMouseEvent.getPoint(),
        scratchWorldPoint
    );
    // Each mouse move or drag event costs one elevation lookup. The cast requires the view's world
    // reference to be an ILcdGeoReference.
    double elevation = TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid(
        elevationProvider,
        scratchWorldPoint,
        (ILcdGeoReference) getGXYView().getXYWorldReference()
    );
    if (shouldDisplayLabel(elevation)) {
      drawLabel(
          aGraphics,
          aMouseEvent.getX() + 10,
          aMouseEvent.getY() + 10,
          4,  // small margins
          elevation,
          getTextColor() != null ? getTextColor() : getForeground(),
          getBackground()
      );
    }
  }

  private void drawGhost(ILcdPoint aStartWorldPoint, ILcdPoint aEndWorldPoint, Graphics aGraphics, ILcdGXYView aGXYView) {
    geoToGrid.setXYWorldReference(aGXYView.getXYWorldReference());
    try {
      ILcdGXYViewXYWorldTransformation vwt = aGXYView.getGXYViewXYWorldTransformation();
      vwt.worldPoint2viewAWTPointSFCT(aStartWorldPoint, startViewPoint);
      vwt.worldPoint2viewAWTPointSFCT(aEndWorldPoint, endViewPoint);
      ghostPen.setAngleThreshold(0.125);
      // Converts the world distance threshold into pixels at the current scale, so the line is
      // subdivided by the same amount at any zoom level.
      ghostPen.setViewDistanceThreshold(ghostPen.getWorldDistanceThreshold() * aGXYView.getScale());
      ghostPen.drawLine(
          (int) startViewPoint.getX(),
          (int) startViewPoint.getY(),
          (int) endViewPoint.getX(),
          (int) endViewPoint.getY(),
          geoToGrid,
          vwt,
          aGraphics
      );
    } catch (TLcdOutOfBoundsException e) {
      e.printStackTrace();
    }
  }

  private void drawProfileMark(ILcdPoint aMarkModelPoint, double aMarkAltitude,
                               int aMarkWidth, int aMarkHeight,
                               Color aForegroundColor, Color aBackgroundColor, boolean isGhostPointingUp,
                               Graphics aGraphics, ILcdGXYView aGXYView) {
    geoToGrid.setXYWorldReference(aGXYView.getXYWorldReference());
    try {
      geoToGrid.modelPoint2worldSFCT(aMarkModelPoint, scratchWorldPoint);
      // startViewPoint is reused here as scratch space; drawGhost sets it again before each use.
      aGXYView.getGXYViewXYWorldTransformation().worldPoint2viewAWTPointSFCT(scratchWorldPoint, startViewPoint);
      int mark_x_screen = startViewPoint.x;
      int mark_y_screen = startViewPoint.y;

      aGraphics.fillRect(mark_x_screen - aMarkWidth / 2, mark_y_screen - aMarkHeight / 2, aMarkWidth, aMarkHeight);

      if (shouldDisplayLabel(aMarkAltitude)) {
        // The label is placed below the mark when the ghost points up and above it otherwise, so
        // it stays clear of the line. An offset of -30 leaves room for a label about 20 px tall.
        int vgap = isGhostPointingUp ? 10 : -30;
        drawLabel(
            aGraphics,
            mark_x_screen + 10,
            mark_y_screen + vgap,
            4,  // small margins
            aMarkAltitude,
            aForegroundColor,
            aBackgroundColor
        );
      }
    } catch (TLcdOutOfBoundsException e) {
      e.printStackTrace();
    }
  }

  protected String formatAltitude(double aAltitude) {
    if (valueFormat != null) {
      return valueFormat.format(new Double(aAltitude));
    }
    return Double.toString(aAltitude);
  }

  /**
   * Special values are checked before the validity test so that each has its own labeling switch.
   * Out-of-raster-bounds is checked first, so it takes priority when both sentinel values are the
   * same.
   */
  protected boolean shouldDisplayLabel(double aElevationValue) {
    boolean is_outofrasterbounds = equals(aElevationValue, elevationProvider.getOutOfRasterBoundsValue());
    if (is_outofrasterbounds) {
      return outOfRasterBoundsValueLabeled;
    }
    boolean is_unknownelevation = equals(aElevationValue, elevationProvider.getUnknownElevation());
    if (is_unknownelevation) {
      return unknownElevationLabeled;
    }
    return elevationProvider.isValidElevation(aElevationValue);
  }

  //------------------------------------------------------------------------------------------

  private static boolean equals(double d1, double d2) {
    return TLcdTerrainProfileController.compare(d1, d2) == 0;
  }

  /**
   * Works like Double.compare: two NaN values count as equal, and -0.0 differs from 0.0. This lets
   * NaN sentinel values be matched, which == would never do.
   */
  private static int compare(double d1, double d2) {
    if (d1 < d2) {
      return -1;
    }
    if (d1 > d2) {
      return 1;
    }
    long thisBits = Double.doubleToLongBits(d1);
    long anotherBits = Double.doubleToLongBits(d2);
    return (thisBits == anotherBits ? 0 : (thisBits < anotherBits ? -1 : 1));
  }

  private void drawLabel(Graphics aGraphics, int aX, int aY, int aMargin,
                         double aAltitude, Color aForegroundColor, Color aBackgroundColor) {
    if (getFont() != null) {
      aGraphics.setFont(getFont());
    }
    FontMetrics fm = aGraphics.getFontMetrics();
    String str_value = formatAltitude(aAltitude);
    int w = fm.stringWidth(str_value) + 2 * aMargin;
    // The label height uses only the maximum ascent plus the margins, so descenders may extend
    // below the box; with a margin of 4 and an ascent of 12, h is 20.
    int h = fm.getMaxAscent() + 2 * aMargin;

    if (aBackgroundColor != null) {
      aGraphics.setColor(aBackgroundColor);
    }
    aGraphics.fillRect(aX, aY, w, h);

    if (aForegroundColor != null) {
      aGraphics.setColor(aForegroundColor);
    }
    TLcdAWTUtil.drawString(str_value, 1, aGraphics, aX, aY, w, h);
  }

  //------------------------------------------------------------------------------------------

  private static class PointCollector implements ILcdOnPointFunction {

    private Vector points = new Vector();

    public boolean applyOnPoint(ILcdPoint aPoint) throws IllegalArgumentException {
      // Each point is cloned because the generator may pass the same mutable point again for the
      // next sample.
      points.add(aPoint.cloneAs3DEditablePoint());
      return true;
    }

    public ILcdPoint[] getProfile() {
      return (ILcdPoint[]) points.toArray(new ILcdPoint[points.size()]);
    }

    public void reset() {
      points.clear();
    }
  }

  //------------------------------------------------------------------------------------------

  private static class DensityElevationProvider
      extends TLcdGXYViewBasedTerrainElevationProvider {
    /**
     * Static, so every instance of this provider shares one raster provider and one pixel density;
     * setting the scan resolution on one controller affects the others.
     */
    private static final TLcdDensityBasedRasterElevationProvider rasterProvider =
        new TLcdDensityBasedRasterElevationProvider();

    public DensityElevationProvider() {
      super(rasterProvider);
    }

    public void setScanResolution(double aScanResolution) {
      rasterProvider.setPixelDensity(
          TLcdDensityBasedRasterElevationProvider.computePixelDensityFromDistanceDelta(aScanResolution, true)
      );
    }
  }

}
