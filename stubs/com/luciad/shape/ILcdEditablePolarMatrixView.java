// Stand-in for the missing host type com.luciad.shape.ILcdEditablePolarMatrixView, written from this project's callers.
// An editable matrix whose columns are azimuths (and rows radii) around a center.
package com.luciad.shape;

public interface ILcdEditablePolarMatrixView extends ILcdEditableMatrixView {
  int getColumn(double aAzimuth);

  double getAzimuth(int aColumn);
}
