// Stand-in for the missing host type com.luciad.view.vertical.TLcdVVJPanel, written from this project's callers.
// plain stand-in: holds a model and its renderer and paints through them. The key points are spread evenly
// over the width, each segment's steps take their step length ratio of the segment, altitudes are scaled
// between the lowest and highest finite value; the mouse position gives the vertical cursor.
package com.luciad.view.vertical;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JPanel;

/**
 * In this stub, paintComponent draws only sub profile 0, and nothing when fewer than two key
 * points are set. With 3 points on a 200 pixel wide panel, each of the 2 segments is 100 pixels
 * wide, so a mouse at x 150 gives left point 1, right point 2 and ratio 0.5.
 */
public class TLcdVVJPanel extends JPanel {

  private ILcdVVModel fVVModel;
  private TLcdDefaultVVRenderer fVVRenderer = new TLcdDefaultVVRenderer();
  private int fCursorX = -1;
  private int fCursorY = -1;

  public TLcdVVJPanel() {
    MouseAdapter cursor_tracker = new MouseAdapter() {
      public void mouseMoved(MouseEvent aEvent) {
        fCursorX = aEvent.getX();
        fCursorY = aEvent.getY();
        repaint();
      }

      public void mouseExited(MouseEvent aEvent) {
        fCursorY = -1;
        repaint();
      }
    };
    addMouseListener(cursor_tracker);
    addMouseMotionListener(cursor_tracker);
  }

  public ILcdVVModel getVVModel() {
    return fVVModel;
  }

  public void setVVModel(ILcdVVModel aVVModel) {
    fVVModel = aVVModel;
    repaint();
  }

  public void setVVRenderer(TLcdDefaultVVRenderer aVVRenderer) {
    fVVRenderer = aVVRenderer;
    repaint();
  }

  protected void paintComponent(Graphics aGraphics) {
    super.paintComponent(aGraphics);
    if (fVVModel == null || fVVRenderer == null || fVVModel.getPointCount() < 2) {
      return;
    }
    int segments = fVVModel.getPointCount() - 1;
    int height = getHeight();
    double segment_width = getWidth() / (double) segments;
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < segments; i++) {
      for (int j = 0; j < fVVModel.subProfilePointCount(i, 0); j++) {
        min = finiteMin(min, fVVModel.minZ(j, i, 0));
        max = finiteMax(max, fVVModel.maxZ(j, i, 0));
      }
    }
    if (min > max) {
      min = 0;
      max = 1;
    } else if (min == max) {
      max = min + 1;
    }
    for (int i = 0; i < segments; i++) {
      int steps = fVVModel.subProfilePointCount(i, 0) - 1;
      double step_start = i * segment_width;
      for (int j = 0; j < steps; j++) {
        double step_end = step_start + fVVModel.stepLenghtRatio(j, i, 0) * segment_width;
        int top = toY(fVVModel.maxZ(j, i, 0), min, max, height);
        int[] x = {(int) step_start, (int) step_end, (int) step_end, (int) step_start};
        int[] y = {top, top, height, height};
        fVVRenderer.fillSubProfileStepPolygon(aGraphics, this, 0, fVVRenderer.getSubProfileRenderingMode(), j, i, 0, x, y);
        step_start = step_end;
      }
    }
    for (int p = 0; p <= segments; p++) {
      fVVRenderer.paintPointLabel(aGraphics, this, p, (int) (p * segment_width),
                                  toY(fVVModel.getPoint(p).getZ(), min, max, height));
    }
    if (fCursorX >= 0 && segment_width > 0) {
      int left = Math.min((int) (fCursorX / segment_width), segments - 1);
      double ratio = (fCursorX - left * segment_width) / segment_width;
      fVVRenderer.paintVerticalCursor(aGraphics, this, fCursorX, 0, height, left, left + 1, fCursorY, ratio);
    }
  }

  private static double finiteMin(double aCurrent, double aValue) {
    return Double.isInfinite(aValue) || Double.isNaN(aValue) ? aCurrent : Math.min(aCurrent, aValue);
  }

  private static double finiteMax(double aCurrent, double aValue) {
    return Double.isInfinite(aValue) || Double.isNaN(aValue) ? aCurrent : Math.max(aCurrent, aValue);
  }

  private static int toY(double aZ, double aMin, double aMax, int aHeight) {
    if (Double.isInfinite(aZ) || Double.isNaN(aZ)) {
      return aHeight;
    }
    return (int) Math.round(aHeight - (aZ - aMin) / (aMax - aMin) * aHeight);
  }
}
