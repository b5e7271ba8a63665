// Stand-in for the missing host type com.luciad.shape.ILcdComplexPolygon, written from this project's callers.
package com.luciad.shape;

public interface ILcdComplexPolygon extends ILcdShape {
  int getPolygonCount();

  ILcdPolygon getPolygon(int aIndex);
}
