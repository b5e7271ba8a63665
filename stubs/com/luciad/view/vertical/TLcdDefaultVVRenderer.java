// Stand-in for the missing host type com.luciad.view.vertical.TLcdDefaultVVRenderer, written from this project's callers.
// plain stand-in: keeps the settings it reads back; fills step polygons, draws point labels and the vertical cursor line.
package com.luciad.view.vertical;

import com.luciad.gui.ILcdIcon;

import java.awt.Color;
import java.awt.Graphics;

/**
 * In this stub, setMainProfileRenderingMode and setPointIcon ignore their arguments, every step
 * polygon is filled in the sub profile color whatever its state or mode, labels show the point's
 * Z, and the cursor is one line.
 */
public class TLcdDefaultVVRenderer {

  private int fSubProfileRenderingMode;
  private Color fSubProfileColor = Color.gray;
  private Color fVerticalCursorColor = Color.black;

  public void setMainProfileRenderingMode(int aMode) {
  }

  public void setSubProfileRenderingMode(int aMode) {
    fSubProfileRenderingMode = aMode;
  }

  public int getSubProfileRenderingMode() {
    return fSubProfileRenderingMode;
  }

  public void setPointIcon(ILcdIcon aPointIcon) {
  }

  public void setSubProfileColor(Color aSubProfileColor) {
    fSubProfileColor = aSubProfileColor;
  }

  public Color getSubProfileColor() {
    return fSubProfileColor;
  }

  public void setVerticalCursorColor(Color aVerticalCursorColor) {
    fVerticalCursorColor = aVerticalCursorColor;
  }

  public void fillSubProfileStepPolygon(Graphics aGraphics, TLcdVVJPanel aVView, int aState, int aRenderingMode,
                                        int aSubProfileStepIndex, int aSegmentIndex, int aSubProfileIndex,
                                        int aXArray[], int aYArray[]) {
    aGraphics.setColor(fSubProfileColor);
    aGraphics.fillPolygon(aXArray, aYArray, 4);
  }

  public void paintPointLabel(Graphics aGraphics, TLcdVVJPanel aVView, int aPoint, int aX, int aY) {
    aGraphics.drawString(String.valueOf(aVView.getVVModel().getPoint(aPoint).getZ()), aX, aY);
  }

  public void paintVerticalCursor(Graphics aGraphics, TLcdVVJPanel aVView, int aCurrentXPosition, int aYOffset,
                                  int aHeight, int aLeftPointIndex, int aRightPointIndex, int aMouseY, double aRatio) {
    aGraphics.setColor(fVerticalCursorColor);
    aGraphics.drawLine(aCurrentXPosition, aYOffset, aCurrentXPosition, aYOffset + aHeight);
  }
}
