package com.luciad.tea;

import com.luciad.shape.ILcdMatrixView;

/**
 * Simple implementation of the ILcdMatrixView and ILcdMatrix interfaces. <br/>
 * The view dimension is [coordX.length x coordY.length]. <br/>
 * The x coordinate of a point only depends on its column index, the y coordinate only on its row index.
 * Rotation is not supported.
 */

public class TLcdMatrix implements ILcdMatrixView, ILcdMatrix {

  /**
   * Indexed [column][row], that is values[x index][y index]. The first dimension pairs with
   * xCoordinates and the second with yCoordinates.
   */
  private double[][] values;
  private double[] xCoordinates;
  private double[] yCoordinates;

  /**
   * @param aValueArray value array filled at the xCoordinates and yCoordinates points.
   * @param aXArray     Array of x coordinate values in user space, one for each element of the first dimension of the value array.
   * @param aYArray     Array of y coordinate values in user space, one for each element of the second dimension of the value array.
   * @throws java.lang.IllegalArgumentException if the array sizes and the dimensions of aValueArray do not match
   */
  public TLcdMatrix(double[][] aValueArray, double[] aXArray, double[] aYArray) {
    // Only the first inner array is length-checked, so an empty value array reaches aValueArray[0]
    // before any IllegalArgumentException can be thrown. The arrays are stored by reference, not
    // copied.
    if (aValueArray.length == aXArray.length && aValueArray[0].length == aYArray.length) {
      values = aValueArray;
      xCoordinates = aXArray;
      yCoordinates = aYArray;
    }
    else {
      throw new IllegalArgumentException(
          "The dimensions of the arrays do not match");
    }
  }

  /**
   * i is the column (x) index and j is the row (y) index, matching the order of the values array.
   */
  public double getValue(int i, int j) {
    return values[i][j];
  }

  public double retrieveAssociatedPointX(int i, int j) {
    return xCoordinates[i]; // because the grid is orthogonal;
  }

  public double retrieveAssociatedPointY(int i, int j) {
    return yCoordinates[j];// because the grid is orthogonal;
  }

  /**
   * The row count comes from the y coordinates and the column count from the x coordinates, so
   * getWidth is columns and getHeight is rows.
   */
  public int getRowCount() {
    return yCoordinates.length;
  }

  public int getColumnCount() {
    return xCoordinates.length;
  }

  public double getX(int i, int j) {
    return retrieveAssociatedPointX(i, j);
  }

  public double getY(int i, int j) {
    return retrieveAssociatedPointY(i, j);
  }

  public int getWidth() {
    return getColumnCount();
  }

  public int getHeight() {
    return getRowCount();
  }

}
