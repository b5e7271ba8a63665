package com.luciad.tea;

/**
 * Represents a two dimensional matrix of values.
 */
public interface ILcdMatrix {

  /**
   * Returns the value at the given column and row index.
   *
   * @param aColumn the column index of the requested value
   * @param aRow    the row index of the requested value
   * @return the value at the given column and row index
   */
  public double getValue( int aColumn, int aRow );

  /**
   * Returns the x-coordinate of the associated location of the coverage value with the given column and row
   * index. It is a model coordinate and should not be considered as the x-coordinate of the matrix.
   *
   * @param aColumn the column index
   * @param aRow    the row index
   * @return the x-coordinate of the associated location of the coverage value
   */
  public double getX( int aColumn, int aRow );

  /**
   * Returns the y-coordinate of the associated location of the coverage value with the given column and row
   * index. It is a model coordinate and should not be considered as the y-coordinate of the matrix.
   *
   * @param aColumn the column index
   * @param aRow    the row index
   * @return the y-coordinate of the associated location of the coverage value
   */
  public double getY( int aColumn, int aRow );

  /**
   * Returns the number of columns in this matrix.
   *
   * @return the number of columns in this matrix
   */
  public int getWidth();

  /**
   * Returns the number of rows in this matrix.
   *
   * @return the number of rows in this matrix
   */
  public int getHeight();
}
