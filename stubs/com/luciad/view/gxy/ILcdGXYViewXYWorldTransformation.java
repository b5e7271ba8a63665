// Stand-in for the missing host type com.luciad.view.gxy.ILcdGXYViewXYWorldTransformation, written from this project's callers.
// Converts between AWT view points (pixels) and 2D world points of a view.
package com.luciad.view.gxy;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;

import java.awt.Point;

public interface ILcdGXYViewXYWorldTransformation {

  void viewAWTPoint2worldSFCT(Point aViewPoint, ILcd2DEditablePoint aWorldPointSFCT);

  void worldPoint2viewAWTPointSFCT(ILcdPoint aWorldPoint, Point aViewPointSFCT);
}
