// Stand-in for the missing host type com.luciad.shape.ILcdPointList, written from this project's callers.
package com.luciad.shape;

public interface ILcdPointList {
  int getPointCount();

  ILcdPoint getPoint(int aIndex);
}
