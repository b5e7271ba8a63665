// Stand-in for the missing host type com.luciad.shape.ILcdValuedPolygon, written from this project's callers.
package com.luciad.shape;

public interface ILcdValuedPolygon extends ILcdPolygon {
  double getPolygonValue();

  ILcdPolygon getProjectedPolygon();
}
