// Stand-in for the missing host type com.luciad.gui.TLcdAWTUtil, written from this project's callers.
// Small AWT drawing helpers: a plain stroke of a given width, and a string placed in a box.
package com.luciad.gui;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class TLcdAWTUtil {

  public static void changeStrokeToPlainLine(Graphics aGraphics, int aLineWidth) {
    if (aGraphics instanceof Graphics2D) {
      ((Graphics2D) aGraphics).setStroke(new BasicStroke(aLineWidth));
    }
  }

  // aAlignment: 0 left, 1 centered, 2 right; the text is centered vertically in the box.
  public static void drawString(String aString, int aAlignment, Graphics aGraphics, int aX, int aY, int aWidth, int aHeight) {
    FontMetrics fm = aGraphics.getFontMetrics();
    int width = fm.stringWidth(aString);
    int x = aAlignment == 0 ? aX : aAlignment == 2 ? aX + aWidth - width : aX + (aWidth - width) / 2;
    int y = aY + (aHeight - fm.getMaxAscent()) / 2 + fm.getMaxAscent();
    aGraphics.drawString(aString, x, y);
  }
}
