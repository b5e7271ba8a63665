package com.luciad.tea;

import com.luciad.shape.ILcdEditableMatrixView;

/**
 * Editable matrix view interface that defines the reference of the matrix.
 */
public interface ILcdEditableReferencedMatrixView extends ILcdEditableMatrixView, ILcdReferencedMatrixView {

  /**
   * Sets the x-coordinate of the associated location of the matrix element with the given
   * column and row index.
   * @param aColumn the column index of the matrix element
   * @param aRow    the row index of the matrix element
   * @param aX      the x-coordinate
   */
  @Override
  public void setAssociatedPointX( int aColumn, int aRow, double aX );

  /**
   * Sets the y-coordinate of the associated location of the matrix element with the given
   * column and row index.
   * @param aColumn the column index of the matrix element
   * @param aRow    the row index of the matrix element
   * @param aY      the y-coordinate
   */
  @Override
  public void setAssociatedPointY( int aColumn, int aRow, double aY );
}
