// Stand-in for the missing host type com.luciad.view.gxy.ILcdGXYView, written from this project's callers.
// A 2D map view holding layers, with a world reference, a scale and a view-to-world transformation.
package com.luciad.view.gxy;

import com.luciad.view.ILcdLayered;
import com.luciad.view.ILcdView;
import com.luciad.view.ILcdXYWorldReference;

import java.awt.Graphics;
import java.awt.Image;

public interface ILcdGXYView extends ILcdView, ILcdLayered {

  ILcdXYWorldReference getXYWorldReference();

  ILcdGXYViewXYWorldTransformation getGXYViewXYWorldTransformation();

  double getScale();

  Graphics getGraphics();

  Image getImage();

  int getWidth();

  int getHeight();

  void repaint();
}
