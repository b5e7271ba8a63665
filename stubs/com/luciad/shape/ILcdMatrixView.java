// Stand-in for the missing host type com.luciad.shape.ILcdMatrixView, written from this project's callers.
package com.luciad.shape;

public interface ILcdMatrixView {
  int getColumnCount();

  int getRowCount();

  double getValue(int aColumn, int aRow);

  double retrieveAssociatedPointX(int aColumn, int aRow);

  double retrieveAssociatedPointY(int aColumn, int aRow);
}
