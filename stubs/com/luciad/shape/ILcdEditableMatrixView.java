// Stand-in for the missing host type com.luciad.shape.ILcdEditableMatrixView, written from this project's callers.
package com.luciad.shape;

public interface ILcdEditableMatrixView extends ILcdMatrixView {
  void setValue(int aColumn, int aRow, double aValue);

  void setAssociatedPointX(int aColumn, int aRow, double aX);

  void setAssociatedPointY(int aColumn, int aRow, double aY);
}
