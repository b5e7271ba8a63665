// Stand-in for the missing host type com.luciad.shape.ILcdPolygon, written from this project's callers.
// getOrientation: 0 is clockwise, 1 is counterclockwise (as the callers read it).
package com.luciad.shape;

public interface ILcdPolygon extends ILcdPointList, ILcdShape {
  int getOrientation();
}
