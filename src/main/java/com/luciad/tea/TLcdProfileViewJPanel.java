package com.luciad.tea;

import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.internal.util.ALinHaloUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdXYPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.text.TLcdAltitudeFormat;
import com.luciad.util.ILcdFormatter;
import com.luciad.util.TLcdAltitudeUnit;
import com.luciad.util.TLcdInterval;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;
import com.luciad.view.gxy.ILcdGXYView;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.EventObject;

import javax.swing.JPanel;

/**
 * JPanel that can be used to draw a profile.
 */
public class TLcdProfileViewJPanel extends JPanel implements ILcdProfileView {

  // Epsilon for doubles in the line of sight
  private static final double EPSILON = 1e-7;

  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdProfileViewJPanel.class.getName());

  /**
   * Bound property whose value is ILcdPoint representing a model point which corresponds to the current mouse cursor location.
   */
  public static final String MODELPOINTATMOUSELOCATION = "modelPointAtMouseLocation";

  /**
   * <code>true</code> (which is also the default) indicates that model value 0 should be positioned on 0 pixel in
   * profile. <code>false</code> indicates the lowest point of
   * the profile should be positioned at pixel 0.
   */
  private boolean zeroInProfile = true;

  /**
   * <code>true</code> indicates that the zero line should be drawn <code>false</code>
   * otherwise. The default value is false.
   */
  private boolean paintZeroLine = false;

  /**
   * The color used for the zero line.
   */
  private Color zeroLineColor = Color.red;

  // the profile points
  private ILcdPoint[] profile;
  private int startIndex;
  private int endIndex;
  /**
   * -1 until displayProfile is called. paint and setMarkPoint do nothing with fewer than 2 points.
   */
  private int profilePointCount = -1;

  // the value formatter, used for rendering the labels. A value of null means the value
  // is simply cast to an int.
  private ILcdFormatter valueFormat = new TLcdAltitudeFormat(TLcdAltitudeUnit.METRE);

  // Width of the profile mark, in pixels (= panel coordinates)
  private int markWidth = 7;
  // Location of the profile mark, in panel coordinates.
  // The X-coordinate of the profile mark is always between margins.
  private double markPixelX;
  // Location of the profile mark, in panel coordinates.
  private double markPixelY = 0.0;
  // Data array index corresponding to the location of the profile mark.
  private int markIndex = -1;

  // the color used by the profile mark.
  private Color markColor = Color.blue;

  // the color used when altitude value is valid, and invalid
  private Color validColor = new Color(85, 121, 61);
  private Color unknownColor = Color.orange;

  private Color visibilityColor = Color.red;

  /**
   * A single mutable instance, moved in place by moveMarkTo and handed out as-is by the getters.
   */
  private TLcdXYZPoint modelPointAtMouse = new TLcdXYZPoint();

  // The pixel coordinates of the profile polygon.
  private int[] pixelXs = new int[100];
  private int[] pixelYs = new int[100];

  // Marks whether the visibility has been calculated for the current mark position
  private boolean visibilityComputed = false;

  //The maximum altitude in this profile, stored from the last profile paint
  private int maxAltitudeIndex;

  // Panel margins
  private int leftMargin = 45, rightMargin = 45, topMargin = 20, bottomMargin = 20;

  // Request flag whether or not to add line-of-sight to the visualization
  private boolean lineOfSightEnabled = false;
  // Request flag whether or not to compute only a simple line-of-sight
  private boolean simpleLineOfSightEnabled = true;
  // Altitude above ground of the observer for line-of-sight
  private double altitudeAboveGroundForLOS = 1.5;
  private double targetAltitudeAboveGroundForLOS = 0.0;
  // Profile altitudes where the line-of-sight coverage covers this profile point
  private double[] sightAltitudes;
  /**
   * Upper edge of the sight cone per sub-step. It is only meaningful when the maximum vertical
   * angle is below 180.
   */
  private double[] sightTopAltitudes;
  // Profile destinations where an obstructions is at the height at which the coverage covers this profile point
  private double[] associatedPointXs;
  private double[] associatedPointYs;

  // Mininum and maximum elevation angles for line-of-sight
  private double minVerticalAngle = 0;
  private double maxVerticalAngle = 180;

  // Geo reference of the profile points, for line-of-sight
  private ILcdGeoReference profileReference;

  /**
   * Flag incidating whether the altitude of the profile point at mouse location can
   * be changed. If this flag is <code>true</code> the altitude of the profile point at
   * mouse location is changed according to the mouse position. If this flag is <code>false</code>
   * the altitude of the profile point at mouse location remains unchanged, but the
   * vertical mouse position is still used to set line-of-sight height above the profile
   * altitude.
   */
  private boolean changeAltitudeOnInteraction = true;

  /**
   * If set to false, only the altitude of the current position is shown.
   */
  private boolean visualizeMarkPoint = true;

  // The previous width of this view.
  private int lastWidth = -1;
  // The previous height of this view.
  private int lastHeight = -1;

  /**
   * Creates a new profile panel.
   */
  public TLcdProfileViewJPanel() {
    // One listener serves both presses and drags.
    MouseInteractionListener myListener = new MouseInteractionListener();

    this.addMouseListener(myListener);
    this.addMouseMotionListener(myListener);
    this.addComponentListener(new ResizeListener());
  }

  /**
   * Sets the width of the left-hand margin, the width of the area between the left border of the profile panel
   * and the start of the x-axis. By default <code>45</code> pixels.
   *
   * @param aMargin the width in pixels.
   *
   * @see #setRightMargin
   * @see #setTopMargin
   * @see #setBottomMargin
   */
  public void setLeftMargin(int aMargin) {
    this.leftMargin = aMargin;
  }

  /**
   * Sets the width of the right-hand margin, the width of the area between the end of the x-axis
   * and the right border of the profile panel. By default <code>45</code> pixels.
   *
   * @param aMargin the width in pixels.
   *
   * @see #setLeftMargin
   * @see #setTopMargin
   * @see #setBottomMargin
   */
  public void setRightMargin(int aMargin) {
    this.rightMargin = aMargin;
  }

  /**
   * Sets the width of the top margin, the width of the area between the top border of the profile panel
   * and the start of the y-axis. By default <code>20</code> pixels.
   *
   * @param aMargin the width in pixels.
   *
   * @see #setLeftMargin
   * @see #setRightMargin
   * @see #setBottomMargin
   */
  public void setTopMargin(int aMargin) {
    this.topMargin = aMargin;
  }

  /**
   * Sets the width of the bottom margin, the width of the area between the bottom border of the profile panel
   * and the end of the y-axis. By default <code>20</code> pixels.
   *
   * @param aMargin the width in pixels.
   *
   * @see #setLeftMargin
   * @see #setRightMargin
   * @see #setTopMargin
   */
  public void setBottomMargin(int aMargin) {
    this.bottomMargin = aMargin;
  }

  public ILcdPoint[] getProfile() {
    return profile;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getEndIndex() {
    return endIndex;
  }

  /**
   * Returns the {@link ILcdPoint} representing the 3D model coordinates of the current mouse cursor location.
   *
   * @return the {@link ILcdPoint} representing the 3D model coordinates of the current mouse cursor location.
   */
  public ILcdPoint getModelPointAtMouseLocation() {
    return modelPointAtMouse;
  }

  /**
   * Sets the mark point given the indexed segment and the fraction along it.
   *
   * @param aProfileSegmentIndex the index of the segment
   * @param aFraction the fraction along the segment
   */
  public void setMarkPoint(int aProfileSegmentIndex, double aFraction) {
    if (profile != null && profilePointCount > 1) {
      int width_of_profile = getSize().width - (leftMargin + rightMargin);
      // Pixels per profile interval. Example: 500 px over 11 points gives 50, so segment 2 at
      // fraction 0.5 is 125 px past the left margin.
      double interval_length = width_of_profile / (double)(profilePointCount - 1);
      int position_in_profile = (int)(interval_length * (aProfileSegmentIndex + aFraction));
      int position_in_panel = position_in_profile + leftMargin;

      moveMarkTo(position_in_panel);
      visibilityComputed = false;
      repaint();
    }
  }

  /**
   * Returns the altitude corresponding to the current mouse cursor location.
   */
  public double getAltitudeAtMouseLocation() {
    return modelPointAtMouse.getZ();
  }

  @Override
  public void displayProfile(ILcdPoint[] aProfile,
                             int aStartIndex,
                             int aEndIndex,
                             ILcdGXYView aGXYView) {
    this.profile = aProfile;
    this.startIndex = aStartIndex;
    this.endIndex = aEndIndex;
    // Start and end indices are inclusive. The mark and any computed visibility are reset, because
    // they refer to the previous profile.
    profilePointCount = aEndIndex - aStartIndex + 1;

    markPixelX = -1;
    visibilityComputed = false;
    markIndex = -1;

    repaint();
  }

  /**
   * Override to prevent the repaint action to clear the background.
   *
   * @param g the graphics object.
   */
  public void update(Graphics g) {
    // The background is not cleared here because paint fills it itself, which avoids flicker.
    paint(g);
  }

  /**
   * Indicates whether model value 0 should be positioned on 0 pixel in profile. <code>true</code> is the default;
   * <code>false</code> indicates the lowest point of the profile should be positioned at pixel 0.
   *
   * @return <code>true</code> vertical model value 0 is positioned in profile,
   *         <code>false</code> otherwise.
   */
  private boolean isZeroInProfile() {
    return zeroInProfile;
  }

  /**
   * Indicates whether model value 0 should be positioned on 0 pixel in profile. <code>true</code> is the default;
   * <code>false</code> indicates the lowest point of the profile should be positioned at pixel 0.
   *
   * @param aZeroInProfile whether model value 0 should be positioned on 0 pixel in profile
   */
  public void setZeroInProfile(boolean aZeroInProfile) {
    zeroInProfile = aZeroInProfile;
  }

  /**
   * Indicates whether the zero line should be painted.
   * The default value is <code>false</code>.
   *
   * @return if the zero line should be painted.
   *
   * @see #setPaintZeroLine(boolean)
   */
  private boolean isPaintZeroLine() {
    return paintZeroLine;
  }

  /**
   * Sets whether the zero line should be painted.
   * The default value is <code>false</code>.
   *
   * @param aPaintZeroLine true if the zero line should be painted, false otherwise.
   */
  public void setPaintZeroLine(boolean aPaintZeroLine) {
    paintZeroLine = aPaintZeroLine;
  }

  /**
   * Returns the color that is used for the zero line.  Default value is <code>Color.red</code>.
   *
   * @return the color that is used for the zero line.
   *
   * @see #setZeroLineColor(Color)
   */
  private Color getZeroLineColor() {
    return zeroLineColor;
  }

  /**
   * Sets the color that is used for the zero line.  Default value is <code>Color.red</code>.
   *
   * @param aZeroLineColor the color that is used for the zero line.
   */
  public void setZeroLineColor(Color aZeroLineColor) {
    zeroLineColor = aZeroLineColor;
  }


  /**
   * This method renders the profile.
   *
   * @param g the graphics object.
   */
  public void paint(Graphics g) {
    // Fewer than two points cannot span an axis, so only the default panel painting is done.
    if (profile == null || profilePointCount <= 1) {
      super.paint(g);
      return;
    }

    // calculate the actual size of the profile drawing area.
    int clip_x = 0;
    int clip_y = 0;
    int clip_width = getSize().width;
    int clip_height = getSize().height;

    // fill background
    g.setColor(getBackground());
    g.fillRect(clip_x, clip_y, clip_width, clip_height);

    // get profile width and height and offsets
    int x = clip_x + leftMargin;
    int y = clip_y + topMargin;
    int available_width = clip_width - (leftMargin + rightMargin);
    int available_height = clip_height - (topMargin + bottomMargin);

    // increase arrays if needed
    if (pixelXs.length < (profilePointCount + 2)) {
      pixelXs = new int[profilePointCount + 100];
      pixelYs = new int[profilePointCount + 100];
    }

    TLcdInterval minMaxAltitude = computeAltitudeRange();
    double min_alt = minMaxAltitude.getMin();
    double max_alt = minMaxAltitude.getMax();

    // Determine which altitude value to use for "unknown" positions
    double unk_alt; // if unknown data => which altitude should be used?
    // Points with unknown elevation are drawn at 0 when 0 is inside the range. Otherwise they sit
    // at the range edge nearest zero: the minimum for all-positive data, the maximum for
    // all-negative data.
    if (isZeroInProfile()) {
      unk_alt = 0;
    } else if (max_alt * min_alt <= 0) {
      unk_alt = 0;
    } else { // if data point negative => position data on the bottom else top
      unk_alt = min_alt > 0 ? min_alt : max_alt;
    }

    // paint profile with color depending on ground (valid) or not
    if (profilePointCount > 1 && max_alt > min_alt) {
      // compute width of interval between points
      double x_step = (double)available_width / (profilePointCount - 1.0);

      {
        // Compute horizontal pixels
        int index;
        for (index = 0; index < profilePointCount; index++) {
          pixelXs[index] = (int)(x + index * x_step);
        }
      }

      {
        // Compute vertical pixels

        // Compute pixel values that are valid.
        int index;
        for (index = 0; index < profilePointCount; index++) {
          double alt = profile[index + startIndex].getZ();
          if (!isValidElevation(alt)) {
            // The point "has no elevation"
            alt = unk_alt;
          }
          // Maps altitude to a pixel row, top of the range at y. Example: y 20, height 200, range
          // 0..400 and altitude 100 give 20 + 200 - 50 = 170.
          pixelYs[index] = (int)(y + available_height - available_height * (alt - min_alt) / (max_alt - min_alt));
        }

      }

      // Compute the relative height of the closing line of the profile polygon.
      double the_y_pixel = 0;

      // if 0 is in profile => draw from 1 to 0, if only neg values => draw
      // from 0 to 1 else (only positive => draw from 0 to 0

      if (isZeroInProfile()) { // zero line always fill until zero.
        // Fraction of the plot height at which altitude 0 lies. Example: range -100..300 gives
        // 0.25, which is row 170 with y 20 and height 200.
        the_y_pixel = (0 - min_alt) / (max_alt - min_alt);
      } else { // zero line not in profile => depending on negative or positive
        // set fill direction
        if (min_alt > 0) { // only positive values
          the_y_pixel = 0.0;
        } else if (max_alt < 0) {
          the_y_pixel = 1.0;
        } else {
          // zero in between
          the_y_pixel = (0 - min_alt) / (max_alt - min_alt);
        }
      }

      // Special case: the last point.
      // Set these extra points so that the polygon is closed to the zero-line and pixelYs valid for zero line.
      pixelXs[profilePointCount] = pixelXs[profilePointCount - 1];
      pixelYs[profilePointCount] = (y + available_height - (int)(the_y_pixel * (double)available_height));

      pixelXs[profilePointCount + 1] = x;
      pixelYs[profilePointCount + 1] = (y + available_height - (int)(the_y_pixel * (double)available_height));

      g.setColor(validColor);
      g.fillPolygon(pixelXs, pixelYs, profilePointCount + 2);

      // Same row as the altitude used for unknown points, so the zero line passes through the
      // unknown stretches.
      int zero_y = (int)(y + available_height - available_height * (unk_alt - min_alt) / (max_alt - min_alt));
      drawZeroLine(g, zero_y,
                   y + available_height - (int)(the_y_pixel * (double)available_height));

      // draw the zero line through y=0 regardless of starting (ending) point.
      if ((max_alt * min_alt) <= 0 && isPaintZeroLine()) {
        g.setColor(getZeroLineColor());
        g.drawLine(x, y + available_height - (int)(available_height * the_y_pixel),
                   x + available_width, y + available_height - (int)(available_height * the_y_pixel));
      }
    }

    // calculate the line of sight
    if ((isLineOfSightEnabled() ||isSimpleLineOfSightEnabled()) && profileReference != null) {
      computeLineOfSight(profileReference);
    }

    // draw line of sight
    if (visibilityComputed && isSimpleLineOfSightEnabled()) {
      drawVisible(g);
    }

    // draw text with coordinates
    // Calculate some draw extents and offsets
    g.setColor(Color.black);
    int text_height1 = g.getFontMetrics().getMaxAscent();
    int text_height2 = text_height1 / 2 + 2;

    int text_x0 = x - leftMargin;
    int text_x1 = available_width + leftMargin + 2;
    int text_y_min = topMargin - 2;
    int text_y_max = topMargin + available_height + 2 + text_height1;

    // maximum and minimum values
    g.drawString(formatAltitude(max_alt),
                 text_x0, text_y_min);
    g.drawString(formatAltitude(min_alt),
                 text_x0, text_y_max);

    // starting altitude value
    double first_altitude = profile[startIndex].getZ();
    if (isValidElevation(first_altitude)) {
      int value_y = pixelYs[0];
      // Clamped between the two range labels. The start label is kept one text height below the
      // maximum label, which shares its left column.
      int text_y0 = Math.max(text_y_min + text_height1, Math.min(value_y + text_height2,
                                                                 text_y_max)); // clip TEXT to min/Max y
      g.drawString(formatAltitude(first_altitude),
                   text_x0, text_y0);
      g.drawLine(text_x0 + leftMargin, value_y, text_x0 + leftMargin + 10, value_y);
    }

    // ending altitude value
    double last_altitude = profile[endIndex].getZ();
    if (isValidElevation(last_altitude)) {
      int value_y = pixelYs[profilePointCount - 1];
      int text_y1 = Math.max(text_y_min, Math.min(value_y + text_height2,
                                                  text_y_max)); // clip text to min/max y
      g.drawString(formatAltitude(last_altitude),
                   text_x1, text_y1);
      g.drawLine(text_x1 - 13, value_y, text_x1 - 3, value_y);
    }

    // draw line of sight
    if (isLineOfSightEnabled()) {
      drawLineOfSight(g, min_alt, max_alt);
    }

    // draw mark value
    if (isVisualizeMarkPoint()) {
      drawCenterMark(g, y, available_height, min_alt, max_alt);
    }

    // draw mouse coordinate label
    if (markPixelX > 0.0) {
      g.setColor(Color.black);

      String altitude = formatAltitude(modelPointAtMouse.getZ());

      // With line-of-sight the label follows the mouse altitude. Otherwise it stays at a fixed row
      // near the top.
      if (isLineOfSightEnabled()) {
        int drawY = (int)(y + available_height -
                          available_height *
                              (modelPointAtMouse.getZ() - min_alt) / (max_alt - min_alt));
        drawHaloText(altitude,
                     (int)Math.round(markPixelX + 2),
                     drawY,
                     Color.black,
                     Color.white,
                     g);
      } else {
        drawHaloText(altitude,
                     (int)Math.round(markPixelX + 2),
                     20,
                     Color.black,
                     Color.white,
                     g);
      }

      // draw vertical line on mouse position
      g.drawLine((int)Math.round(markPixelX),
                 0,
                 (int)Math.round(markPixelX),
                 this.getSize().height);
    }
  }

  /**
   * Finds the lowest and highest elevation / altitude / z-value.
   *
   * @return The maximum and minimum altitude of the profile.
   */
  private TLcdInterval computeAltitudeRange() {
    TLcdInterval altitude = new TLcdInterval();
    // With zeroInProfile the range starts at 0, so 0 is always inside it.
    double minAlt = isZeroInProfile() ? 0 : Double.MAX_VALUE;
    double maxAlt = isZeroInProfile() ? 0 : -Double.MAX_VALUE;
    // collect max and min altitudes
    for (int index = 0; index < profilePointCount; index++) {
      double z = profile[index + startIndex].getZ();
      if (isValidElevation(z)) {
        if (minAlt > z) {
          minAlt = z;
        }
        if (maxAlt < z) {
          maxAlt = z;
          // Index relative to startIndex, recorded as a side effect of every range computation.
          maxAltitudeIndex = index;
        }
      }
    }

    if (maxAlt == -Double.MAX_VALUE || minAlt == Double.MIN_VALUE) {
      maxAlt = minAlt = 0;
    }

    // A flat profile is widened by 1 on each side, so (max - min) is never zero in the pixel
    // mappings. All values at 50 give the range 49..51.
    if (maxAlt == minAlt) {
      maxAlt += 1.0;
      minAlt -= 1.0;
    }

    altitude.setMin(minAlt);
    altitude.setMax(maxAlt);
    return altitude;
  }

  /**
   * Draws the line of sight coverage
   */
  private void drawLineOfSight(Graphics g, double aMinAlt, double aMaxAlt) {
    if (sightAltitudes == null) {
      return;
    }

    // calculate the actual size of the profile drawing area.
    int clip_x = 0;
    int clip_y = 0;
    int clip_width = getSize().width;
    int clip_height = getSize().height;

    // get profile width and height and offsets
    int x = clip_x + leftMargin;
    int y = clip_y + topMargin;
    int available_width = clip_width - (leftMargin + rightMargin);
    int available_height = clip_height - (topMargin + bottomMargin);

    // Same pixels per sub-step as in computeLineOfSight, because length / profilePointCount equals
    // SUBSTEPS. For example, 600 values over 101 points give 500 / (600 - 6) px.
    double x_step = available_width / (sightAltitudes.length -
                                       ((double)sightAltitudes.length) / profilePointCount);

    Color sightFillColor = new Color(128, 128, 255, 64);
    Color sightLineColor = new Color(128, 128, 255, 255);

    int num = sightAltitudes.length;
    for (int i = 0; i < num - 1; ++i) {
      int x0 = (int)(x + i * x_step);
      int x1 = (int)(x + (i + 1) * x_step);

      double alt0 = sightAltitudes[i];
      double alt1 = sightAltitudes[i + 1];
      int y0 = (int)(y + available_height - available_height * (alt0 - aMinAlt) / (aMaxAlt - aMinAlt));
      int y1 = (int)(y + available_height - available_height * (alt1 - aMinAlt) / (aMaxAlt - aMinAlt));

      double alt0Top = sightTopAltitudes[i];
      double alt1Top = sightTopAltitudes[i + 1];
      int y0Top = 0;
      int y1Top = 0;

      // A maximum angle of 180 means the cone has no upper edge. Row -1 lies just above the panel,
      // so the fill reaches the top.
      if (maxVerticalAngle == 180) {
        y0Top = -1;
        y1Top = -1;
      } else {
        y0Top = (int)(y + available_height - available_height * (alt0Top - aMinAlt) / (aMaxAlt - aMinAlt));
        y1Top = (int)(y + available_height - available_height * (alt1Top - aMinAlt) / (aMaxAlt - aMinAlt));
      }

      int DETECT_SPECIAL_VALUE = -32000;

      // Do not draw sight altitude values that are not initialized (they remain -32767)
      if (alt0 > DETECT_SPECIAL_VALUE && alt1 > DETECT_SPECIAL_VALUE) {
        int[] xPoints = new int[]{x0, x1, x1, x0};
        int[] yPoints = new int[]{y0, y1, y1Top, y0Top};

        g.setColor(sightFillColor);
        g.fillPolygon(xPoints, yPoints, xPoints.length);
      }

      if (alt0 > DETECT_SPECIAL_VALUE && alt1 > DETECT_SPECIAL_VALUE) {
        g.setColor(sightLineColor);
        g.drawLine(x0, y0, x1, y1);
      }

      if (alt0Top > DETECT_SPECIAL_VALUE && alt1Top > DETECT_SPECIAL_VALUE) {
        g.setColor(sightLineColor);
        g.drawLine(x0, y0Top, x1, y1Top);
      }
    }
  }

  /**
   * HELPER METHOD: draw the mark (bullet) at mark location. It also
   * displays the altitude at mark location
   */
  private void drawCenterMark(Graphics g, int y,
                              int available_height,
                              double min_alt, double max_alt) {
    g.setColor(Color.blue);
    // A 7-pixel square centred on the mark position.
    g.fillRect((int)Math.round(markPixelX - 3), (int)Math.round(markPixelY - 3), 7,
               7);

    // display the altitude at the profile mark bullet location
    double centerPointAltitude = (getSize().height - topMargin - markPixelY)
                                 * (max_alt - min_alt) / available_height + min_alt;
    String altitude = formatAltitude(centerPointAltitude);

    // compute flipped y-position
    int drawY = (int)(y + available_height -
                      available_height *
                          (centerPointAltitude - min_alt) / (max_alt - min_alt) // percentage of altitude in range
    );

    // draw the height label
    drawHaloText(altitude, (int)Math.round(markPixelX + 2),
                 drawY,
                 Color.blue, Color.white,
                 g);
  }

  /**
   * Draws the given text with the given halo color
   */
  private void drawHaloText(String aString, int aX, int aY, Color aTextColor,
                            Color aHaloColor, Graphics aGraphics) {
    // Setup a ALinHaloUtil
    HaloTextPainter util = new HaloTextPainter();
    util.setHaloColor(aHaloColor);
    util.setHaloThickness(1);
    util.setPosition(aX, aY);
    util.setTextColor(aTextColor);
    util.paintWithHalo(aString, aGraphics);
  }

  private class HaloTextPainter extends ALinHaloUtil {

    /**
     * The X position where this halo text painter should be painted.
     */
    private int positionX;
    /**
     * The Y position where this halo text painter should be painted.
     */
    private int positionY;
    /**
     * The color in which the text should be painted.
     */
    private Color textColor;

    public HaloTextPainter() {
    }

    /**
     * Sets the position where to draw the text.
     *
     * @param aX the X position.
     * @param aY the Y position.
     */
    public void setPosition(int aX, int aY) {
      positionX = aX;
      positionY = aY;
    }

    // Implementations for ALinHaloUtil

    public double boundsSFCT(Object aObject,
                             Graphics aGraphics,
                             Rectangle aRectangle) throws TLcdNoBoundsException {
      FontMetrics font_metrics = aGraphics.getFontMetrics(aGraphics.getFont());
      int width = font_metrics.stringWidth((String)aObject);
      // drawString takes a baseline y, so the bounds rectangle starts one text height above
      // positionY.
      int height = font_metrics.getAscent() - font_metrics.getLeading();
      aRectangle.setLocation(positionX, positionY - height);
      aRectangle.setSize(width, height);
      return 0;
    }

    public boolean paint(Object aObject, Graphics aGraphics) {
      aGraphics.setColor(textColor);
      aGraphics.drawString((String)aObject, positionX, positionY);
      return true;
    }

    /**
     * Returns the textcolor.
     */
    public Color getTextColor() {
      return textColor;
    }

    /**
     * Sets the textcolor.
     */
    public void setTextColor(Color aTextColor) {
      textColor = aTextColor;
    }
  }

  public boolean isSimpleLineOfSightEnabled() {
    return simpleLineOfSightEnabled;
  }

  public void setSimpleLineOfSightEnabled(boolean aSimpleLineOfSightEnabled) {
    simpleLineOfSightEnabled = aSimpleLineOfSightEnabled;
  }

  /**
   * Indicates whether a line of sight visualization is also rendered in the profile.
   *
   * @return <code>true</code> if a line of sight visualization is rendered in the profile,
   *         <code>false</code> otherwise.
   */
  public boolean isLineOfSightEnabled() {
    return lineOfSightEnabled;
  }

  public void setLineOfSightEnabled(boolean aLineOfSightEnabled) {
    lineOfSightEnabled = aLineOfSightEnabled;
  }

  /**
   * The minimum elevation angle for the line of sight.
   *
   * @return the angle in degrees
   */
  public double getMinVerticalAngle() {
    return minVerticalAngle;
  }

  /**
   * Sets the minimum elevation angle for the line of sight.
   *
   * @param aMinVerticalAngle the angle in degrees
   */
  public void setMinVerticalAngle(double aMinVerticalAngle) {
    minVerticalAngle = aMinVerticalAngle;
  }

  /**
   * The maximum elevation angle for the line of sight.
   *
   * @return the angle in degrees
   */
  public double getMaxVerticalAngle() {
    return maxVerticalAngle;
  }

  /**
   * Sets the maximum elevation angle for the line of sight.
   *
   * @param aMaxVerticalAngle the angle in degrees
   */
  public void setMaxVerticalAngle(double aMaxVerticalAngle) {
    maxVerticalAngle = aMaxVerticalAngle;
  }

  /**
   * The geographic reference of the profile points
   *
   * @return the reference
   */
  public ILcdGeoReference getProfileReference() {
    return profileReference;
  }

  /**
   * Sets the geographic reference of the profile points
   *
   * @param aProfileReference the reference
   */
  public void setProfileReference(ILcdGeoReference aProfileReference) {
    profileReference = aProfileReference;
  }

  /**
   * Indicates whether or not the height of the profile point at mouse location is
   * automatically adjusted to mouse vertical location.
   *
   * @return <code>true</code> if the profile point height is automatically adjusted,
   *         <code>false</code> otherwise.
   */
  public boolean isChangeAltitudeOnInteraction() {
    return changeAltitudeOnInteraction;
  }

  /**
   * Sets whether or not the height of the profile point at mouse location is
   * automatically adjusted to mouse vertical location.
   *
   * @param aChangeAltitudeOnInteraction Must be <code>true</code> if the height of the
   * profile point at mouse location must be adjusted to mouse vertical location,
   * <code>false</code> otherwise.
   */
  public void setChangeAltitudeOnInteraction(boolean aChangeAltitudeOnInteraction) {
    changeAltitudeOnInteraction = aChangeAltitudeOnInteraction;
  }

  public boolean isVisualizeMarkPoint() {
    return visualizeMarkPoint;
  }

  public void setVisualizeMarkPoint(boolean aVisualizeMarkPoint) {
    visualizeMarkPoint = aVisualizeMarkPoint;
  }

  /**
   * Utility class to get the altitude of the profile.
   */
  private static class ProfileElevationProvider extends ALcdTerrainElevationProvider {

    private ILcdPoint[] profile;

    private ILcdPoint startPoint;
    private ILcdPoint endPoint;

    /**
     * Creates a new elevation provider
     *
     * @param aProfile the profile points
     * @param aStartPoint the first point
     * @param aEndPoint the last point
     */
    public ProfileElevationProvider(ILcdPoint[] aProfile, ILcdPoint aStartPoint, ILcdPoint aEndPoint) {
      this.profile = aProfile;
      this.startPoint = aStartPoint;
      this.endPoint = aEndPoint;
    }

    @Override
    public double retrieveElevationAt(ILcdPoint aModelPoint, ILcdGeoReference aReference) {
      // Interpolate along X or Y, whichever varies most from the start point to the end point of the profile
      boolean moreHorizontal = Math.abs(startPoint.getX() - endPoint.getX()) > Math.abs(startPoint.getY() - endPoint.getY());
      if (moreHorizontal) {
        double x = aModelPoint.getX();
        double ex0 = startPoint.getX();
        double ex1 = endPoint.getX();
        // Coordinates beyond either end point return that end point's elevation, whichever
        // direction the profile runs.
        if (ex0 < ex1) {
          if (x <= ex0) return startPoint.getZ();
          if (x >= ex1) return endPoint.getZ();
        } else {
          if (x >= ex0) return startPoint.getZ();
          if (x <= ex1) return endPoint.getZ();
        }
        for (int i = 0; i < profile.length - 1; i++) {
          double x0 = profile[i].getX();
          double x1 = profile[i + 1].getX();
          // The first segment containing the coordinate wins, and the elevation is linear between
          // its two points.
          if (((x0 <= x) && (x <= x1)) || ((x1 <= x) && (x <= x0))) {
            double interpolate = (x - x0) / (x1 - x0);
            return (1 - interpolate) * profile[i].getZ() + interpolate * profile[i + 1].getZ();
          }
        }
      } else {
        double y = aModelPoint.getY();
        double ey0 = startPoint.getY();
        double ey1 = endPoint.getY();
        if (ey0 < ey1) {
          if (y <= ey0) return startPoint.getZ();
          if (y >= ey1) return endPoint.getZ();
        } else {
          if (y >= ey0) return startPoint.getZ();
          if (y <= ey1) return endPoint.getZ();
        }
        for (int i = 0; i < profile.length - 1; i++) {
          double y0 = profile[i].getY();
          double y1 = profile[i + 1].getY();
          if (((y0 <= y) && (y <= y1)) || ((y1 <= y) && (y <= y0))) {
            double interpolate = (y - y0) / (y1 - y0);
            return (1 - interpolate) * profile[i].getZ() + interpolate * profile[i + 1].getZ();
          }
        }
      }

      // Reached only when no segment contains the coordinate.
      return endPoint.getZ();
    }
  }

  /**
   * A utility class to calculate line-of-sight coverages based on a profile.
   */
  private static class ProfileLineOfSightFunction extends TLcdLOSRadarPropagationFunction {

    private ILcdPoint[] profile;
    private int pointsPerStep;
    // The sub-step position in the profile that corresponds to the origin of the line-of-sight
    private double markPosition;
    // Determines if this function represents a line-of-sight going right along the profile
    private boolean directionRight;

    /**
     * Creates a new propagation function with the given parameters.
     * The cells are defined along the profile, where each cell represents an interval length of the azimuth.
     * The origin of the line of sight is at the mark position.
     *
     * @param aEarthRepresentationMode The earth representation mode used for the evaluation of line-of-sight.
     * @param aTerrainElevationProvider The line-of-sight function will report obstructions when the elevation of the terrain is equal to or exceeds the sum of the retrieved elevation from the terrain elevation provider and the target altitude above ground.
     * @param aAltitudeMode Indicates whether or not the model points are elevations above the geoid or the ellipsoid.
     * @param aMinVerticalAngle The minimum vertical angle of the line of sight cone (in degrees), measured from the horizon. Negative values - up to -90 degrees - are allowed.
     * @param aMaxVerticalAngle The maximum vertical angle of the line of sight cone (in degrees), measured from the horizon. Values up to 180 degrees are allowed.
     * @param aKFactor The k-factor for calculation of line-of-sight values when the earth representation mode is <code>SPHERICAL_EULER_RADIUS</code>. Line-of-sight is computed with ray tracing. The k-factor determines how much the radio signal bends. The default value is 4/3 = 1.3333.
     * @param aProfile the points of the profile for determining the position of each cell
     * @param aPointsPerStep the number of half-cells (one for negative and one for positive index) for the distance from the observation point along the profile
     * @param aMarkPosition the sub-step position in the profile that corresponds to the origin of the line-of-sight
     * @param aDirectionRight determines if this function represents a line-of-sight going right along the profile
     */
    public ProfileLineOfSightFunction(TLcdEarthRepresentationMode aEarthRepresentationMode,
                                      ALcdTerrainElevationProvider aTerrainElevationProvider,
                                      TLcdCoverageAltitudeMode aAltitudeMode,
                                      double aMinVerticalAngle,
                                      double aMaxVerticalAngle,
                                      double aKFactor,
                                      ILcdPoint[] aProfile,
                                      int aPointsPerStep,
                                      double aMarkPosition,
                                      boolean aDirectionRight) {
      super(aEarthRepresentationMode, aTerrainElevationProvider, aAltitudeMode, aMinVerticalAngle, aMaxVerticalAngle, aKFactor);
      this.profile = aProfile;
      this.pointsPerStep = aPointsPerStep;
      this.markPosition = aMarkPosition;
      this.directionRight = aDirectionRight;
    }

    @Override
    public ILcdLOSCoverageMatrix createLOSCoverageMatrix(ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference) {
      //Test all grid points
      return new LosRadiusCachedCoverage(aLOSCoverage, aMatrixReference, -32767.0, TLcdLOSOptions.newBuilder().build()) {

        @Override
        void computeCellPoint(int aColumnIndex, int aRowIndex,
                              double aDistance /*all distances are the same for this function*/,
                              double aAzimuth,
                              ILcd3DEditablePoint aTempModelPoint) {
          // Row 0 is the mark itself; the rows go right or left of it, one sub-step each.
          double position = directionRight ? markPosition + aRowIndex : markPosition - aRowIndex;

          // Maps a sub-step position onto the profile segment it lies in, clamped so rows beyond
          // either end reuse the first or last point. With pointsPerStep 6 and position 20.5:
          // i0 = 3, i1 = 4, and the fraction along the segment is 2.5 / 6.
          int index = (int) Math.floor(position / pointsPerStep);
          int i0 = Math.min(Math.max(index, 0), profile.length-1);
          int i1 = Math.min(Math.max(index + 1, 0), profile.length-1);

          ILcdPoint p0 = profile[i0];
          ILcdPoint p1 = profile[i1];

          double interpolate = position / pointsPerStep - index;
          double x = (1 - interpolate) * p0.getX() + interpolate * p1.getX();
          double y = (1 - interpolate) * p0.getY() + interpolate * p1.getY();

          // Only the horizontal position matters here. Terrain height is supplied by the elevation
          // provider, so z is left at 0.
          aTempModelPoint.move3D(x, y, 0);
        }
      };
    }
  }

  /**
   * Computes the line of sight from the current mark location, at the altitude of the mark.
   *
   * @param aReference the reference for the profile
   */
  private void computeLineOfSight(ILcdGeoReference aReference) {
    if (profile == null) {
      return;
    }

    // Line-of-sight needs the reference for the Euler radius and the datum. paint skips this
    // when no reference is set, so a missing reference fails only in calculateLineOfSight.
    if (aReference == null) {
      throw new IllegalArgumentException("No geo reference found, a reference must be set with setProfileReference to use line-of-sight.");
    }

    // markIndex stays -1 until the mark is first placed after displayProfile, so no coverage
    // exists before that.
    if (markIndex < 0) {
      sightAltitudes = null;
      return;
    }

    // Determine properties for support grid, on the displayed part of the profile
    ILcdPoint[] profile = Arrays.copyOfRange(this.profile, startIndex, endIndex + 1);
    ILcdPoint startPoint = profile[0];
    ILcdPoint endPoint = profile[profile.length - 1];
    double distance_degrees = TLcdSphereUtil.greatCircleDistance(startPoint, endPoint);
    // azimuth converted from radians to degrees
    double azimuth = TLcdSphereUtil.forwardAzimuth2D(startPoint, endPoint) * 57.29577951308232;
    double radius = aReference.getGeodeticDatum().getEllipsoid().radiusEuler(startPoint.getY(), azimuth * 0.017453292519943295);
    // The great-circle distance is in degrees and is turned into metres using the local Euler
    // radius.
    final double distance_meters = EarthMath.degreesToMeters(distance_degrees, radius);

    // Determine support grid definition

    // Number of columns is evenly distributed along total line length.
    final int SUBSTEPS = Math.max(1, (512 / profile.length)) + 1;
    int numSteps = profile.length * SUBSTEPS;

    // Get the location of the current mark position
    int position_in_panel = (int) Math.round(markPixelX);
    int width_of_profile = getSize().width - (leftMargin + rightMargin);
    int position_in_profile = position_in_panel - leftMargin;
    // Pixels per sub-step, the same as width / ((profilePointCount - 1) * SUBSTEPS). For example,
    // 500 px over 101 points with 6 sub-steps gives 500 / 600, about 0.83 px.
    double interval_length = width_of_profile / ((double) profilePointCount * SUBSTEPS - (double) SUBSTEPS);

    // Sub-step position of the mark, and the index where its rows are stored. The bounds check
    // below leaves sightAltitudes null when this index falls outside 0..numSteps - 1.
    double mark_position = position_in_profile / interval_length;
    int mark_index = ((int) mark_position) + 1;

    if (mark_index < numSteps && mark_index >= 0) {
      // Define support grid

      // Determine offset, this is the index in the profile points that corresponds to the center point of the coverage
      int distance_index = 0;

      TLcdInterval minMaxAltitudes = computeAltitudeRange();
      double min_alt = minMaxAltitudes.getMin();
      double max_alt = minMaxAltitudes.getMax();
      int available_height = getSize().height - (topMargin + bottomMargin);
      // Turns the mark's pixel row back into an altitude on the current vertical scale. Example:
      // height 240, margins 20, range 0..400 and markPixelY 120 give (240 - 20 - 120) * 400 / 200
      // = 200.
      double centerPointAltitude = (getSize().height - topMargin - markPixelY)
                                   * (max_alt - min_alt) / available_height + min_alt;

      // Heights are read as above the geoid whenever the datum carries non-zero heights, and as
      // above the ellipsoid otherwise.
      TLcdCoverageAltitudeMode altitudeMode = TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID;
      if (aReference.getGeodeticDatum().hasNonZeroHeights()) {
        altitudeMode = TLcdCoverageAltitudeMode.ABOVE_GEOID;
      }

      // A coverage matrix is made for the left and for the right side of the mark index. In this way, the radar point does not move.
      ILcdLOSCoverage coverageLeft = new TLcdLOSCoverage(modelPointAtMouse,
                                                         aReference,
                                                         centerPointAltitude, // alt = center point altitude
                                                         altitudeMode,
                                                         distance_meters,
                                                         distance_meters / numSteps,
                                                         -azimuth,
                                                         -1 * distance_index, // deltadistance index
                                                         1 // column step
      );

      ILcdLOSCoverage coverageRight = new TLcdLOSCoverage(modelPointAtMouse,
                                                          aReference,
                                                          centerPointAltitude, // alt = center point altitude
                                                          altitudeMode,
                                                          distance_meters,
                                                          distance_meters / numSteps,
                                                          azimuth,
                                                          -1 * distance_index, // deltadistance index
                                                          1 // column step
      );

      ALcdTerrainElevationProvider elevationProvider = new ProfileElevationProvider(profile, startPoint, endPoint);
      ILcdLOSPropagationFunction functionLeft = new ProfileLineOfSightFunction(TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS,
                                                                          elevationProvider,
                                                                          altitudeMode,
                                                                          getMinVerticalAngle(),
                                                                          getMaxVerticalAngle(),
                                                                          1.0,
                                                                          profile,
                                                                          SUBSTEPS,
                                                                          mark_position,
                                                                          false);
      ILcdLOSPropagationFunction functionRight = new ProfileLineOfSightFunction(TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS,
                                                                          elevationProvider,
                                                                          altitudeMode,
                                                                          getMinVerticalAngle(),
                                                                          getMaxVerticalAngle(),
                                                                          1.0,
                                                                          profile,
                                                                          SUBSTEPS,
                                                                          mark_position,
                                                                          true);
      // These "top" functions use the maximum angle as both limits, so their matrices give the
      // upper edge of the sight cone. The drawing code stores that edge in sightTopAltitudes.
      ILcdLOSPropagationFunction functionLeftTop = new ProfileLineOfSightFunction(TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS,
                                                                           elevationProvider,
                                                                           altitudeMode,
                                                                           getMaxVerticalAngle(),
                                                                           getMaxVerticalAngle(),
                                                                           1.0,
                                                                           profile,
                                                                           SUBSTEPS,
                                                                           mark_position,
                                                                           false);
      ILcdLOSPropagationFunction functionRightTop = new ProfileLineOfSightFunction(TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS,
                                                                            elevationProvider,
                                                                            altitudeMode,
                                                                            getMaxVerticalAngle(),
                                                                            getMaxVerticalAngle(),
                                                                            1.0,
                                                                            profile,
                                                                            SUBSTEPS,
                                                                            mark_position,
                                                                            true);

      TLcdLOSCoverageFactory factory = new TLcdLOSCoverageFactory();

      ILcdLOSCoverageMatrix losCoverageMatrixLeft = null;
      ILcdLOSCoverageMatrix losCoverageMatrixRight = null;
      ILcdLOSCoverageMatrix losCoverageMatrixLeftTop = null;
      ILcdLOSCoverageMatrix losCoverageMatrixRightTop = null;

      try {
        losCoverageMatrixLeft = factory.createLOSCoverageMatrix(functionLeft,
                                                               coverageLeft,
                                                               aReference);
        losCoverageMatrixRight = factory.createLOSCoverageMatrix(functionRight,
                                                                 coverageRight,
                                                                 aReference);

        losCoverageMatrixLeftTop = factory.createLOSCoverageMatrix(functionLeftTop,
                                                                   coverageLeft,
                                                                   aReference);
        losCoverageMatrixRightTop = factory.createLOSCoverageMatrix(functionRightTop,
                                                                    coverageRight,
                                                                    aReference);
      } catch (Throwable e) {
      }
      // Only the left and right matrices are tested. Without both, all four sight arrays are
      // cleared so nothing stale is drawn.
      if (losCoverageMatrixLeft != null && losCoverageMatrixRight != null) {
        double[] sight = new double[numSteps];
        double[] sightTop = new double[numSteps];
        double[] associatedPointX = new double[numSteps];
        double[] associatedPointY = new double[numSteps];

        // The steps from the mark index position are stored in the rows of column 0.
        for (int i = 0; i < numSteps; ++i) {
          if (i + mark_index < numSteps) {
            sight[i + mark_index] = losCoverageMatrixRight.getValue(0, i);
            sightTop[i + mark_index] = losCoverageMatrixRightTop.getValue(0, i);
            associatedPointX[i + mark_index] = losCoverageMatrixRight.retrieveAssociatedPointX(0, i);
            associatedPointY[i + mark_index] = losCoverageMatrixRight.retrieveAssociatedPointY(0, i);
          }
          if (mark_index - i >= 0) {
            sight[mark_index - i] = losCoverageMatrixLeft.getValue(0, i);
            sightTop[mark_index - i] = losCoverageMatrixLeftTop.getValue(0, i);
            associatedPointX[mark_index - i] = losCoverageMatrixLeft.retrieveAssociatedPointX(0, i);
            associatedPointY[mark_index - i] = losCoverageMatrixLeft.retrieveAssociatedPointY(0, i);
          }
        }

        sightAltitudes = sight;
        sightTopAltitudes = sightTop;
        associatedPointXs = associatedPointX;
        associatedPointYs = associatedPointY;
      } else {
        sightAltitudes = null;
        sightTopAltitudes = null;
        associatedPointXs = null;
        associatedPointYs = null;
      }
    } else {
      sightAltitudes = null;
    }
  }

  /**
   * Utility method for drawing the zero lines that are split by unknown areas.
   *
   * @param aZeroY the y coordinate of the 0 elevation
   * @param aBottomY the bottom y
   */
  private void drawZeroLine(Graphics aGraphics, int aZeroY, int aBottomY) {
    boolean ok_started = false;
    boolean nok_started = false;
    int start_ok_index = -1;
    int start_nok_index = -1;

    // draw the zero line, but do not cross unknown points
    for (int index = 0; index < profilePointCount; index++) {
      double alt = profile[index + startIndex].getZ();
      if (!isValidElevation(alt)) {
        if (!nok_started) {
          nok_started = true;
          // An unknown run starts at the preceding point, so the blanked area begins at the last
          // valid point.
          start_nok_index = index == 0 ? 0 : (index - 1);

          // close a valid part?
          if (ok_started) {
            aGraphics.setColor(zeroLineColor);
            aGraphics.drawLine(pixelXs[start_ok_index], aZeroY,
                               pixelXs[index], aZeroY);
            ok_started = false;
          }
        }
      } else {
        if (!ok_started) {
          ok_started = true;
          start_ok_index = index;

          // close a non-valid part?
          if (nok_started) {
            // Clears the terrain fill above and below the zero row across the unknown run, then
            // marks that stretch in the unknown color. If aBottomY is above aZeroY, the negative
            // height makes the second fillRect draw nothing.
            aGraphics.setColor(getBackground());
            aGraphics.fillRect(pixelXs[start_nok_index], 0,
                               pixelXs[index] - pixelXs[start_nok_index], aZeroY);
            aGraphics.fillRect(pixelXs[start_nok_index], aZeroY,
                               pixelXs[index] - pixelXs[start_nok_index], aBottomY - aZeroY);
            aGraphics.setColor(unknownColor);
            aGraphics.drawLine(pixelXs[start_nok_index], aZeroY,
                               pixelXs[index], aZeroY);

            nok_started = false;
          }
        }
      }
    }

    // close final segment
    if (ok_started) {
      aGraphics.setColor(zeroLineColor);
      aGraphics.drawLine(pixelXs[start_ok_index], aZeroY,
                         pixelXs[profilePointCount], aZeroY);
    }
    if (nok_started) {
      aGraphics.setColor(getBackground());
      aGraphics.fillRect(pixelXs[start_nok_index], 0,
                         pixelXs[profilePointCount] - pixelXs[start_nok_index], aZeroY);
      aGraphics.fillRect(pixelXs[start_nok_index], aZeroY,
                         pixelXs[profilePointCount] - pixelXs[start_nok_index], aBottomY - aZeroY);
      aGraphics.setColor(unknownColor);
      aGraphics.drawLine(pixelXs[start_nok_index], aZeroY,
                         pixelXs[profilePointCount], aZeroY);
    }
  }

  /** Interaction to update the profile points with mouse actions.*/
  private class MouseInteractionListener extends MouseAdapter implements MouseMotionListener {

    @Override
    public void mousePressed(MouseEvent aMouseEvent) {
      if (profile == null) {
        return;
      }

      // Move the profile mark with the left mouse button
      int modifiers = aMouseEvent.getModifiers();
      if ((modifiers & InputEvent.BUTTON1_MASK) != 0) {
        moveMarkTo(aMouseEvent.getX());

        if (isChangeAltitudeOnInteraction()) {
          // The mark height follows the mouse but is kept inside the top and bottom margins.
          markPixelY = Math.min(Math.max(aMouseEvent.getY(), topMargin), getSize().height - bottomMargin);
        } else {
          // Without altitude interaction, the mark sits at the ground altitude plus the observer
          // height.
          alignMarkToAltitude();
        }
        visibilityComputed = false;
        repaint();
      }
      else {
        // With other mouse buttons, show where the profile is visible or not
        // if mark index within bounds
        if (markIndex != -1 && isSimpleLineOfSightEnabled()) {
          // Display visibility if a line of sight is available
          visibilityComputed = sightAltitudes != null;
          repaint();
        }
      }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
      // Dragging goes through the same logic as a press, so a left-button drag moves the mark
      // continuously.
      mousePressed(e);
    }
  }

  /**
   * Moves the profile mark to the given horizontal screen position on the profile.
   *
   * @param aX the horizontal screen position on the profile, in pixels.
   */
  private void moveMarkTo(int aX) {
    // Compute horizontal profile position of the profile mark in profile indices.
    int position_in_panel = Math.min(Math.max(aX, leftMargin), getSize().width - rightMargin);
    int width_of_profile = getSize().width - (leftMargin + rightMargin);
    int position_in_profile = position_in_panel - leftMargin;
    double interval_length = width_of_profile / (double)(profilePointCount - 1);
    // Example: width 500 and 11 points give 50 px per interval. Mouse x 170 with margin 45 is 125
    // px in, so index 2 with alpha 0.5.
    int array_index = (int)(position_in_profile / interval_length);

    // Compute the altitude at the position vertical profile mark by means of linear interpolation.
    double alpha = (position_in_profile - array_index * interval_length) / interval_length;
    double beta = 1.0 - alpha;

    double x0, y0, z0;
    // No interpolation at the last index, where index + 1 would run past the data, or when the
    // left point has no valid elevation.
    if (array_index != profilePointCount - 1 && isValidElevation(profile[startIndex + array_index].getZ())) {
      x0 = beta * profile[startIndex + array_index].getX() + alpha * profile[startIndex + array_index + 1].getX();
      y0 = beta * profile[startIndex + array_index].getY() + alpha * profile[startIndex + array_index + 1].getY();
      z0 = beta * profile[startIndex + array_index].getZ() + alpha * profile[startIndex + array_index + 1].getZ();
    } else {
      x0 = profile[startIndex + array_index].getX();
      y0 = profile[startIndex + array_index].getY();
      z0 = profile[startIndex + array_index].getZ();
    }

    // Store the profile mark horizontal screen position and data array index.
    markPixelX = position_in_panel;
    // A non-negative markIndex is what lets computeLineOfSight run.
    markIndex = array_index;

    // Store the property, and fire an event.
    ILcdPoint old_point = (ILcdPoint) modelPointAtMouse.clone();
    modelPointAtMouse.move3D(x0, y0, z0);
    firePropertyChange(MODELPOINTATMOUSELOCATION, old_point, modelPointAtMouse);
  }

  /**
   * Sets the value formatter, used to render the labels.
   *
   * @param aValueFormat the value formatter used to render the labels, or <code>null</code>
   *                   to simply cast the value to an int.
   */
  public void setValueFormat(ILcdFormatter aValueFormat) {
    this.valueFormat = aValueFormat;
  }

  /**
   * If set, this value formatter will be used for rendering the labels.
   * Otherwise, the value will simply be cast to an int.
   */
  public ILcdFormatter getValueFormat() {
    return valueFormat;
  }

  /**
   * Sets the mark width.
   *
   * @param aMarkWidth the new mark width (number of pixels).
   */
  public void setMarkWidth(int aMarkWidth) {
    markWidth = aMarkWidth;
  }

  /**
   * Returns The mark width.
   *
   * @return the mark width (number of pixels).
   */
  public int getMarkWidth() {
    return markWidth;
  }

  /**
   * Sets the mark color.
   *
   * @param aMarkColor The new mark color.
   */
  public void setMarkColor(Color aMarkColor) {
    markColor = aMarkColor;
  }

  /**
   * Return the mark color.
   *
   * @return The mark color.
   */
  public Color getMarkColor() {
    return markColor;
  }

  /**
   * Sets the color for valid profile.
   *
   * @param aValidColor the color in which to draw valid elevation data.
   */
  public void setValidColor(Color aValidColor) {
    validColor = aValidColor;
  }

  /**
   * Returns the color for valid profile.
   * result is also to be applied if the altitude is below 0.
   *
   * @return the color in which to draw valid elevation data.
   *         Also to be applied if the altitude is below 0.
   */
  public Color getValidColor() {
    return validColor;
  }

  /**
   * Sets the color for unknown profile.
   *
   * @param aUnknownColor the new unknown color.
   */
  public void setUnknownColor(Color aUnknownColor) {
    unknownColor = aUnknownColor;
  }

  /**
   * Return the unknown color.
   *
   * @return The unknown color.
   */
  public Color getUnknownColor() {
    return unknownColor;
  }

  public void setVisibilityColor(Color aVisibilityColor) {
    // Null is ignored, so a color is always set.
    if (aVisibilityColor != null) {
      visibilityColor = aVisibilityColor;
    }
  }

  public Color getVisibilityColor() {
    return visibilityColor;
  }


  /**
   * Determines whether or not the specified elevation value is valid.
   * <p/>
   * This method can be overridden to support custom conventions for unknown elevations.
   *
   * @param aElevationValue the elevation for which to check whether it is valid or not.
   *                        If the specified elevation is not valid, then its value is unknown.
   *
   * @return <code>true</code> iff the elevation is a valid value, <code>false</code> otherwise.
   */
  protected boolean isValidElevation(double aElevationValue) {
    return TLinTeaElevationUtil.isValidElevation(aElevationValue);
  }

  /**
   * Fires the property change of the given event, if it is a property change event.
   *
   * @param aEventObject the event to dispatch
   */
  public void dispatch(final EventObject aEventObject) {
    // Other event types are ignored. Property changes are re-fired from this panel to its own
    // listeners.
    if (aEventObject instanceof PropertyChangeEvent) {
      PropertyChangeEvent pce = (PropertyChangeEvent)aEventObject;
      firePropertyChange(pce.getPropertyName(), pce.getOldValue(), pce.getNewValue());
    }
  }

  /**
   * Sets the altitude above ground that is taken for computing the line of sight coverage
   *
   * @param aAltitudeAboveGroundForLOS the altitude above ground
   */
  public void setAltitudeAboveGroundForLineOfSight(double aAltitudeAboveGroundForLOS) {
    altitudeAboveGroundForLOS = aAltitudeAboveGroundForLOS;
  }

  /**
   * Sets the target altitude above ground that is taken for computing the visibility
   *
   * @param aAltitudeAboveGroundForLOS the target altitude above ground
   */
  public void setTargetAltitudeAboveGroundForLineOfSight(double aAltitudeAboveGroundForLOS) {
    targetAltitudeAboveGroundForLOS = aAltitudeAboveGroundForLOS;
  }

  /**
   * Calculates the line of sight coverage with the previously set parameters
   */
  public void calculateLineOfSight() {
    alignMarkToAltitude();
    computeLineOfSight(profileReference);
  }

  /**
   * Moves the mark to an altitude that represents the radar altitude
   */
  private void alignMarkToAltitude() {
    // Adjust the position so that the radar antenna is at the specified radar antenna height
    // calculate the actual size of the profile drawing area.
    TLcdInterval minMaxAltitude = computeAltitudeRange();
    double minAlt = minMaxAltitude.getMin();
    double maxAlt = minMaxAltitude.getMax();

    double visiblePixelRange = getSize().height - (topMargin + bottomMargin);
    double visibleAltitudeRange = maxAlt - minAlt;
    // Ground altitude plus observer height, converted to pixels above the bottom of the plot.
    // Example: range 0..400, 200 px, ground 98.5 and observer 1.5 give 50 px.
    double heightInPixels = ((modelPointAtMouse.getZ() + altitudeAboveGroundForLOS - minAlt) * visiblePixelRange) / visibleAltitudeRange;
    markPixelY = getSize().height - heightInPixels - topMargin;
  }

  /**
   * Calculates the coverage for the current mark view position
   */
  public void calculateVisibility() {
    // visibilityComputed becomes true only if a coverage was actually produced.
    calculateLineOfSight();
    visibilityComputed = sightAltitudes != null;
  }

  /**
   * Draws and calculates a polygon where the coverage is not obstructed by the mouse position
   */
  public void drawVisible(Graphics aGraphics) {
    if (sightAltitudes == null || associatedPointXs == null || associatedPointYs == null) {
      return;
    }

    Graphics g = aGraphics;

    // calculate the actual size of the profile drawing area.
    int clip_x = 0;
    int clip_y = 0;
    int clip_width = getSize().width;
    int clip_height = getSize().height;

    // get profile width and height and offsets
    int x = clip_x + leftMargin;
    int y = clip_y + topMargin;
    int available_width = clip_width - (leftMargin + rightMargin);
    int available_height = clip_height - (topMargin + bottomMargin);

    // Same horizontal spacing as drawLineOfSight, so both overlays line up with the sight arrays.
    double x_step = available_width / (sightAltitudes.length -
                                       ((double)sightAltitudes.length) / profilePointCount);

    TLcdInterval minMaxAltitude = computeAltitudeRange();
    double minAlt = minMaxAltitude.getMin();
    double maxAlt = minMaxAltitude.getMax();

    // Determine which altitude value to use for "unknown" positions
    double unk_alt; // if unknown data => which altitude should be used?
    if (isZeroInProfile()) {
      unk_alt = 0;
    } else if (maxAlt * minAlt <= 0) {
      unk_alt = 0;
    } else { // if data point negative => position data on the bottom else top
      unk_alt = minAlt > 0 ? minAlt : maxAlt;
    }

    int zero_y = (int)(y + available_height - available_height * (unk_alt - minAlt) / (maxAlt - minAlt));

    ILcdPoint[] profile = Arrays.copyOfRange(this.profile, startIndex, endIndex + 1);
    ILcdPoint startPoint = profile[0];
    ILcdPoint endPoint = profile[profile.length - 1];

    // Elevation provider that interpolates the profile points
    ProfileElevationProvider elevationProvider = new ProfileElevationProvider(profile, startPoint, endPoint);

    Color sightFillColor = visibilityColor;

    TLcdXYPoint evaluatedPoint = new TLcdXYPoint();

    // Mark all grid points with color when no obstruction is encountered.
    int num = sightAltitudes.length;
    for (int i = 0; i < num - 1; ++i) {
      int x0 = (int)(x + i * x_step);
      int x1 = (int)(x + (i + 1) * x_step);

      double alt0 = sightAltitudes[i];
      double alt1 = sightAltitudes[i + 1];

      evaluatedPoint.move2D(associatedPointXs[i], associatedPointYs[i]);
      double elevation0 = elevationProvider.retrieveElevationAt(
          evaluatedPoint,
          profileReference);
      evaluatedPoint.move2D(associatedPointXs[i + 1], associatedPointYs[i + 1]);
      double elevation1 = elevationProvider.retrieveElevationAt(
          evaluatedPoint,
          profileReference);

      // An obstruction occurs between this grid position and the origin position.
      // It does not matter if the vertical angle exceeds the minimum or maximum vertical angles.
      // We show the grid position if the altitude was high enough and if the coverage was close enough.

      // Elevation of a cell is the same of that of the first point that lies in it.
      // That is the reason why the current elevation should be compared with the original assumed altitude at this grid position.
      // It's possible that the currrent grid position is at the same height than the cell it belongs to.
      if (elevation0 + targetAltitudeAboveGroundForLOS + EPSILON < alt0) {
        continue;
      }

      int y0 = (int)(y + available_height - available_height * (elevation0 - minAlt) / (maxAlt - minAlt));
      int y1 = (int)(y + available_height - available_height * (elevation1 - minAlt) / (maxAlt - minAlt));

      int y0Top = 0;
      int y1Top = 0;

      // Visible cells are filled from the terrain line down to the same base row used for unknown
      // elevations.
      y0Top = zero_y;
      y1Top = zero_y;

      int DETECT_SPECIAL_VALUE = -32000;

      // Do not draw sight altitude values that are not initialized (they remain -32767)
      if (alt0 > DETECT_SPECIAL_VALUE && alt1 > DETECT_SPECIAL_VALUE) {
        int[] xPoints = new int[]{x0, x1, x1, x0};
        int[] yPoints = new int[]{y0, y1, y1Top, y0Top};

        g.setColor(sightFillColor);
        g.fillPolygon(xPoints, yPoints, xPoints.length);
      }
    }
  }

  /**
   * Converts an altitude value to a string that can be displayed
   * @param aAltitude the altitude
   * @return the formatted altitude
   */
  private String formatAltitude(double aAltitude) {
    // Without a formatter the value is truncated to an int. NaN is printed as text, because the
    // int cast would turn it into 0.
    return (getValueFormat() != null)
               ? getValueFormat().format(new Double(aAltitude))
               : Double.isNaN(aAltitude) ? Double.toString(aAltitude) : Integer.toString((int)aAltitude);
  }

  /**
   * Listens to resizing of the panel so that the mini mark and altitude label can be redrawn.
   */
  private class ResizeListener extends ComponentAdapter {

    @Override
    public void componentResized(ComponentEvent e) {
      if (lastWidth != -1 && lastHeight != -1) {
        if (lastWidth > 0 && getWidth() > 0) {
          // Scales the mark proportionally to the new size. Width 400 to 800 moves x 100 to 200. A
          // hidden mark at -1 stays negative.
          markPixelX /= ((double)lastWidth / getWidth());
        }
        if (lastHeight > 0 && getHeight() > 0) {
          markPixelY /= ((double)lastHeight / getHeight());
        }
        lastWidth = getWidth();
        lastHeight = getHeight();
      } else {
        // The first resize only records the size, because there is nothing to rescale yet.
        lastWidth = getWidth();
        lastHeight = getHeight();
      }
      repaint();
    }
  }
}
