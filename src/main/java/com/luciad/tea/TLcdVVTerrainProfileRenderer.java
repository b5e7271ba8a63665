/*
 * Draws a terrain profile in a vertical view panel. Each sub-profile step is filled as a
 * rectangle, coloured by whether its altitude is a valid elevation, key points are labelled with
 * their Z, and the vertical cursor shows the altitude under it. Step and cursor altitudes come
 * from the model's maxZ and minZ, combined by one shared helper. The altitude format and the
 * colour for unknown elevations can be changed after construction.
 */
package com.luciad.tea;

import com.luciad.gui.ILcdIcon;
import com.luciad.gui.TLcdSymbol;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.text.TLcdAltitudeFormat;
import com.luciad.util.TLcdAltitudeUnit;
import com.luciad.view.vertical.ILcdVVModel;
import com.luciad.view.vertical.TLcdDefaultVVRenderer;
import com.luciad.view.vertical.TLcdVVJPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.Format;

public class TLcdVVTerrainProfileRenderer extends TLcdDefaultVVRenderer {

  private Color subProfileColor = new Color(85, 121, 61);
  private Color labelColor = Color.blue;
  private ILcdIcon pointIcon = new TLcdSymbol(3, 5,  Color.orange);
  /**
   * Reused across fills; getClipBounds writes the current clip into it on every step.
   */
  private Rectangle clipRect = new Rectangle();
  private Format altitudeFormat = new TLcdAltitudeFormat(TLcdAltitudeUnit.METRE);
  /**
   * Colour for steps whose altitude fails isValidElevation.
   */
  private Color unknownColor = Color.red;

  /**
   * Creates a new instance to render a profile model.
   */
  public TLcdVVTerrainProfileRenderer(){
    setMainProfileRenderingMode(1);

    setPointIcon(pointIcon);

    setSubProfileRenderingMode(16);
    setSubProfileColor(subProfileColor);

    setVerticalCursorColor(Color.red);
  }

  /**
   * Null is rejected so that the label and cursor painting always have a format to call.
   */
  public void setAltitudeFormat(Format aAltitudeFormat) {
    if (aAltitudeFormat == null) {
      throw new IllegalArgumentException("Altitude format must not be null");
    }
    this.altitudeFormat = aAltitudeFormat;
  }

  public Format getAltitudeFormat() {
    return this.altitudeFormat;
  }


  /**
   * @see com.luciad.view.vertical.TLcdVVRenderer#fillSubProfileStepPolygon
   */
  public void fillSubProfileStepPolygon(Graphics aGraphics,
                                        TLcdVVJPanel aVView,
                                        int aState,
                                        int aRenderingMode,
                                        int aSubProfileStepIndex,
                                        int aSegmentIndex,
                                        int aSubProfileIndex,
                                        int aXArray[],
                                        int aYArray[]) {
    final ILcdVVModel vv_model = aVView.getVVModel();
    final double altitude = getStepAltitude(vv_model, aSubProfileStepIndex, aSegmentIndex);
    // Invalid altitudes are painted in the unknown colour, red by default, instead of the
    // sub-profile colour.
    final Color color = isValidElevation(altitude) ? getSubProfileColor() : unknownColor;
    aGraphics.setColor(color);

    // Width and height are clamped to at least one pixel, so a step whose corners share an X, for
    // example 10 and 10, is still drawn 1 pixel wide.
    int width = Math.max(aXArray[1] - aXArray[0], 1);
    int height = Math.max(aYArray[3] - aYArray[0], 1);
    aGraphics.getClipBounds(clipRect);
    // The step is filled when its right edge lies past the clip's left side or its left edge lies
    // before the clip's right side.
    if ((width != 0 && height != 0) &&
        (aXArray[1] > clipRect.getX() ||
         aXArray[0] < (clipRect.getX() + clipRect.getWidth()))) {
      aGraphics.fillRect(aXArray[0], aYArray[0], width, height);
    }
    // The last step also fills the strip between its top right and bottom right corners, one pixel
    // wide, so the profile's right edge is closed.
    int lastIndex = vv_model.subProfilePointCount(aSegmentIndex, aSubProfileIndex) - 2;
    if (aSubProfileStepIndex == lastIndex) {
      // The strip's height runs from the top right corner down to the bottom right corner, again
      // at least one pixel.
      height = Math.max(aYArray[2] - aYArray[1], 1);
      aGraphics.fillRect(aXArray[1], aYArray[1], 1, height);
    }
  }

  /**
   * @see com.luciad.view.vertical.TLcdVVRenderer#paintPointLabel
   */
  public void paintPointLabel(Graphics graphics, TLcdVVJPanel vv, int point, int x, int y) {
    double altitude = vv.getVVModel().getPoint(point).getZ();
    // The key point's own Z is formatted, in metres unless another format was set.
    String informationToPaint = altitudeFormat.format(new Double(altitude));
    graphics.setColor(labelColor);
    graphics.drawString(informationToPaint, x, y);
  }

  /**
   * @see com.luciad.view.vertical.TLcdVVRenderer#paintVerticalCursor
   */
  public void paintVerticalCursor(Graphics aGraphics,
                                  TLcdVVJPanel aVView,
                                  int aCurrentXPosition,
                                  int aYOffset,
                                  int aHeight,
                                  int aLeftPointIndex,
                                  int aRightPointIndex,
                                  int aMouseY,
                                  double aRatio) {
    super.paintVerticalCursor(aGraphics, aVView, aCurrentXPosition, aYOffset, aHeight, aLeftPointIndex, aRightPointIndex, aMouseY, aRatio);
    double altitude = getAltitudeAtRatio(aVView.getVVModel(), aLeftPointIndex, aRatio);
    String height_string = altitudeFormat.format(new Double(altitude));
    aGraphics.setColor(Color.black);
    // The text sits 2 pixels right of the cursor, at the mouse Y, or halfway down the panel when
    // the mouse Y is -1.
    aGraphics.drawString(height_string, aCurrentXPosition + 2, aMouseY == -1 ? aYOffset+aHeight/2 : aMouseY);
  }

  /**
   * Maps a ratio along the segment to a profile point by dividing it by the segment's step ratio.
   * For example, ratio 0.37 with step ratio 0.1 gives 3.7, floored to index 3. The index is
   * clamped to the last point, and a segment with no points gives NaN.
   */
  private static double getAltitudeAtRatio(ILcdVVModel aModel, int aLeftPointIndex, double aRatio) {
    double height = Double.NaN;
    int subProfilePointCount = aModel.subProfilePointCount(aLeftPointIndex, 0);
    if (subProfilePointCount > 0) {
      int subProfilePointIndex = (int) Math.floor(aRatio / aModel.stepLenghtRatio(0, aLeftPointIndex, 0));
      subProfilePointIndex = Math.min(subProfilePointIndex, subProfilePointCount - 1);
      height = getStepAltitude(aModel, subProfilePointIndex, aLeftPointIndex);
    }
    return height;
  }

  /**
   * Uses maxZ unless it is exactly 0, then falls back to minZ. For a model whose maxZ returns 0
   * for valid negative values, a point at Z -20 yields maxZ 0 and then minZ -20, while a point at
   * 150 yields 150 directly.
   */
  private static double getStepAltitude(ILcdVVModel vvModel, int aSubProfilePointIndex, int aSegmentIndex) {
    double height;
    if ((height = vvModel.maxZ(aSubProfilePointIndex, aSegmentIndex, 0)) == 0.0) {
      height = vvModel.minZ(aSubProfilePointIndex, aSegmentIndex, 0);
    }
    return height;
  }

  public void setUnknownColor(Color aUnknownColor) {
    this.unknownColor = aUnknownColor;
  }

  public Color getUnknownColor() {
    return unknownColor;
  }

  /**
   * Decides which step altitudes use the unknown colour; subclasses can override it to change that
   * rule.
   */
  protected boolean isValidElevation(double aElevationValue) {
    return TLinTeaElevationUtil.isValidElevation(aElevationValue);
  }
}
