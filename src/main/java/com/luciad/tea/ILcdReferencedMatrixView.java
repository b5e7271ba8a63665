package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdMatrixView;

/**
 * Extended matrix view interface that defines the reference of the matrix.
 * @see ILcdMatrixView ILcdMatrixView
 */
public interface ILcdReferencedMatrixView extends ILcdMatrixView {

  /**
   * Returns the reference of the matrix.
   * @return the reference of the matrix
   */
  public ILcdGeoReference getReference();

  /**
   * Returns the x-coordinate of the associated location of the matrix element
   * with the given column and row index.
   *
   * @param aColumn the column index of the matrix element
   * @param aRow    the row index of the matrix element
   * @return the x-coordinate
   */
  @Override
  public double retrieveAssociatedPointX( int aColumn, int aRow );

  /**
   * Returns the y-coordinate of the associated location of the matrix element with the given
   * column and row index.
   *
   * @param aColumn the column index of the matrix element
   * @param aRow    the row index of the matrix element
   * @return the y-coordinate
   */
  @Override
  public double retrieveAssociatedPointY( int aColumn, int aRow );
}
