// Stand-in for the missing host type com.luciad.view.vertical.ILcdVVModel, written from this project's callers.
// Model of a vertical view: key points, and per segment between two key points a sub profile of steps.
package com.luciad.view.vertical;

import com.luciad.shape.ILcdPoint;

public interface ILcdVVModel {

  int getPointCount();

  ILcdPoint getPoint(int aPointIndex) throws IndexOutOfBoundsException;

  int getSubProfileCount();

  int subProfilePointCount(int aSegmentIndex, int aSubProfileIndex) throws IndexOutOfBoundsException;

  float stepLenghtRatio(int aPoint, int aSegmentIndex, int aSubProfileIndex) throws IndexOutOfBoundsException;

  double minZ(int aPoint, int aSegmentIndex, int aSubProfileIndex) throws IndexOutOfBoundsException;

  double maxZ(int aPoint, int aSegmentIndex, int aSubProfileIndex) throws IndexOutOfBoundsException;

  boolean isEditable();
}
