package com.luciad.internal.tea;

import com.luciad.shape.ILcdEditableMatrixView;

import java.util.Arrays;

/**
 * An editable matrix of a fixed column and row count, with a value and an associated point per
 * cell. Every cell starts with the same value.
 */
public class CoverageGrid implements ILcdEditableMatrixView {

  private final int fColumnCount;
  private final int fRowCount;
  private final double[] fValues;
  private final double[] fPointX;
  private final double[] fPointY;

  /**
   * @param aColumnCount the number of columns.
   * @param aRowCount    the number of rows.
   * @param aValue       the value every cell starts with.
   */
  public CoverageGrid( int aColumnCount, int aRowCount, double aValue ) {
    fColumnCount = aColumnCount;
    fRowCount = aRowCount;
    // Cells are stored column by column at index column * rowCount + row; with 3 rows, cell (2, 1)
    // is at 7. Indices are not checked per axis, so a row past the last one reads the next column.
    fValues = new double[ aColumnCount * aRowCount ];
    Arrays.fill( fValues, aValue );
    // Associated points start at (0, 0) until they are set.
    fPointX = new double[ fValues.length ];
    fPointY = new double[ fValues.length ];
  }

  public int getColumnCount() {
    return fColumnCount;
  }

  public int getRowCount() {
    return fRowCount;
  }

  public double getValue( int aColumn, int aRow ) {
    return fValues[ aColumn * fRowCount + aRow ];
  }

  public void setValue( int aColumn, int aRow, double aValue ) {
    fValues[ aColumn * fRowCount + aRow ] = aValue;
  }

  public double retrieveAssociatedPointX( int aColumn, int aRow ) {
    return fPointX[ aColumn * fRowCount + aRow ];
  }

  public double retrieveAssociatedPointY( int aColumn, int aRow ) {
    return fPointY[ aColumn * fRowCount + aRow ];
  }

  public void setAssociatedPointX( int aColumn, int aRow, double aX ) {
    fPointX[ aColumn * fRowCount + aRow ] = aX;
  }

  public void setAssociatedPointY( int aColumn, int aRow, double aY ) {
    fPointY[ aColumn * fRowCount + aRow ] = aY;
  }
}
