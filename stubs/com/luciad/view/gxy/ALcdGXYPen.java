// Stand-in for the missing host type com.luciad.view.gxy.ALcdGXYPen, written from this project's callers.
// plain stand-in: keeps its world distance threshold and draws the line it is given between the two view points.
package com.luciad.view.gxy;

import com.luciad.transformation.ILcdModelXYWorldTransformation;
import com.luciad.util.TLcdOutOfBoundsException;

import java.awt.Graphics;

public abstract class ALcdGXYPen {

  private double fWorldDistanceThreshold;

  public void setWorldDistanceThreshold(double aWorldDistanceThreshold) {
    fWorldDistanceThreshold = aWorldDistanceThreshold;
  }

  public double getWorldDistanceThreshold() {
    return fWorldDistanceThreshold;
  }

  /**
   * Both thresholds are ignored in this stub, unlike Luciad's pen, which stores them.
   */
  public void setViewDistanceThreshold(double aViewDistanceThreshold) {
  }

  public void setAngleThreshold(double aAngleThreshold) {
  }

  public void drawLine(int aX1, int aY1, int aX2, int aY2,
                       ILcdModelXYWorldTransformation aModelXYWorldTransformation,
                       ILcdGXYViewXYWorldTransformation aViewXYWorldTransformation,
                       Graphics aGraphics) throws TLcdOutOfBoundsException {
    aGraphics.drawLine(aX1, aY1, aX2, aY2);
  }
}
