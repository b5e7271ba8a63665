// Stand-in for the missing host type com.luciad.shape.shape3D.ILcd3DEditablePointList, written from this project's callers.
package com.luciad.shape.shape3D;

import com.luciad.shape.ILcdPointList;

public interface ILcd3DEditablePointList extends ILcdPointList {
  void move3DPoint(int aIndex, double aX, double aY, double aZ);

  void insert3DPoint(int aIndex, double aX, double aY, double aZ);
}
