// Stand-in for the missing host type com.luciad.shape.shape3D.ILcdExtrudedShape, written from this project's callers.
// A base shape extruded between a minimum and a maximum Z.
package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdShape;

public interface ILcdExtrudedShape extends ILcdShape {
  ILcdShape getBaseShape();

  double getMinimumZ();

  double getMaximumZ();
}
