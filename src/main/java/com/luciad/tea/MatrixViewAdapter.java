/*
 * Exposes an ILcdMatrix through the ILcdMatrixView interface by forwarding every call, with width
 * read as column count, height as row count, and cell values and X/Y coordinates passed straight
 * through.
 */
package com.luciad.tea;

import com.luciad.shape.ILcdMatrixView;

class MatrixViewAdapter implements ILcdMatrixView {
  /**
   * Kept by reference, not copied.
   */
  private ILcdMatrix matrix;

  public MatrixViewAdapter( ILcdMatrix aMatrix ) {
    matrix = aMatrix;
  }

  public int getColumnCount() {
    return matrix.getWidth();
  }

  public int getRowCount() {
    return matrix.getHeight();
  }

  public double getValue( int i, int j ) {
    return matrix.getValue( i, j );
  }

  public double retrieveAssociatedPointX( int i, int j ) {
    return matrix.getX( i, j );
  }

  public double retrieveAssociatedPointY( int i, int j ) {
    return matrix.getY( i, j );
  }
}
