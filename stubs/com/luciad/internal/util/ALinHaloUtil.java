// Stand-in for the missing host type com.luciad.internal.util.ALinHaloUtil, written from this project's callers.
// Paints an object with a halo: the object is painted into an image, the halo color fills every pixel within
// the halo thickness of a painted pixel, and the object is drawn on top of that.
package com.luciad.internal.util;

import com.luciad.util.TLcdNoBoundsException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public abstract class ALinHaloUtil {

  private Color fHaloColor = Color.white;
  private int fHaloThickness = 1;

  public void setHaloColor(Color aHaloColor) {
    fHaloColor = aHaloColor;
  }

  public void setHaloThickness(int aHaloThickness) {
    fHaloThickness = aHaloThickness;
  }

  public abstract double boundsSFCT(Object aObject, Graphics aGraphics, Rectangle aRectangle) throws TLcdNoBoundsException;

  public abstract boolean paint(Object aObject, Graphics aGraphics);

  public void paintWithHalo(Object aObject, Graphics aGraphics) {
    Rectangle bounds = new Rectangle();
    try {
      boundsSFCT(aObject, aGraphics, bounds);
    } catch (TLcdNoBoundsException e) {
      paint(aObject, aGraphics);
      return;
    }
    // The margin leaves room for the halo and for parts painted just outside the bounds (e.g. descenders).
    int margin = fHaloThickness + Math.max(2, bounds.height / 2);
    int width = bounds.width + 2 * margin;
    int height = bounds.height + 2 * margin;
    if (width <= 0 || height <= 0) {
      paint(aObject, aGraphics);
      return;
    }
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    g.setFont(aGraphics.getFont());
    if (aGraphics instanceof Graphics2D) {
      g.setRenderingHints(((Graphics2D) aGraphics).getRenderingHints());
    }
    g.translate(margin - bounds.x, margin - bounds.y);
    boolean painted = paint(aObject, g);
    g.dispose();

    int halo = fHaloColor.getRGB();
    int t = fHaloThickness;
    BufferedImage haloImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        if ((image.getRGB(x, y) >>> 24) == 0) {
          continue;
        }
        for (int dy = -t; dy <= t; dy++) {
          for (int dx = -t; dx <= t; dx++) {
            int hx = x + dx;
            int hy = y + dy;
            if (hx >= 0 && hy >= 0 && hx < width && hy < height) {
              haloImage.setRGB(hx, hy, halo);
            }
          }
        }
      }
    }
    if (painted) {
      aGraphics.drawImage(haloImage, bounds.x - margin, bounds.y - margin, null);
      aGraphics.drawImage(image, bounds.x - margin, bounds.y - margin, null);
    }
  }
}
