package com.luciad.tea;

/**
 * Extended matrix view interface that can be used for visibility information.
 * @see ILcdMatrix ILcdMatrix
 */
public interface ILcdVisibilityMatrixView extends ILcdReferencedMatrixView {

  /**
   * Returns the value for the matrix element with the given column and row index.
   * The special values that can be returned are described by
   * {@link #getVisibilityDescriptor getVisibilityDescriptor}.
   *
   * @param aColumn the column index of the matrix element
   * @param aRow    the row index of the matrix element
   * @return the value of the matrix element with the given column and row index
   */
  @Override
  public double getValue( int aColumn, int aRow );

  /**
   * Returns the local visibility descriptor.
   * @return the local visibility descriptor.
   */
  public TLcdVisibilityDescriptor getVisibilityDescriptor();
}
