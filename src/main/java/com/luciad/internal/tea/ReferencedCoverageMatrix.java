/*
 * Gives an editable matrix a fixed geo reference by forwarding every read and write to the wrapped
 * matrix, so changes made through this view land in the wrapped matrix and changes made there show
 * up here.
 */
package com.luciad.internal.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdEditableMatrixView;
import com.luciad.tea.ILcdEditableReferencedMatrixView;

/**
 * Gives an editable matrix a geo reference: every matrix call is handed on to the wrapped matrix.
 */
public class ReferencedCoverageMatrix implements ILcdEditableReferencedMatrixView {

  /**
   * The wrapper keeps no values or points of its own; all cell data lives in this matrix.
   */
  private final ILcdEditableMatrixView fMatrix;
  private final ILcdGeoReference fReference;

  public ReferencedCoverageMatrix( ILcdEditableMatrixView aMatrix, ILcdGeoReference aReference ) {
    fMatrix = aMatrix;
    fReference = aReference;
  }

  /**
   * The reference is only stored and returned; nothing here ties it to the associated points the
   * wrapped matrix holds.
   */
  public ILcdGeoReference getReference() {
    return fReference;
  }

  public int getColumnCount() {
    return fMatrix.getColumnCount();
  }

  public int getRowCount() {
    return fMatrix.getRowCount();
  }

  public double getValue( int aColumn, int aRow ) {
    return fMatrix.getValue( aColumn, aRow );
  }

  public void setValue( int aColumn, int aRow, double aValue ) {
    fMatrix.setValue( aColumn, aRow, aValue );
  }

  public double retrieveAssociatedPointX( int aColumn, int aRow ) {
    return fMatrix.retrieveAssociatedPointX( aColumn, aRow );
  }

  public double retrieveAssociatedPointY( int aColumn, int aRow ) {
    return fMatrix.retrieveAssociatedPointY( aColumn, aRow );
  }

  public void setAssociatedPointX( int aColumn, int aRow, double aX ) {
    fMatrix.setAssociatedPointX( aColumn, aRow, aX );
  }

  public void setAssociatedPointY( int aColumn, int aRow, double aY ) {
    fMatrix.setAssociatedPointY( aColumn, aRow, aY );
  }
}
