/*
 * Wraps an editable referenced matrix so it can also serve as an altitude matrix view. Every cell
 * read, write, count and reference lookup is forwarded to the wrapped matrix, while the altitude
 * descriptor and altitude mode are fixed at construction and only returned. The wrapper keeps no
 * copy of cell values, so values written through it and values written directly to the wrapped
 * matrix are visible through both.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

/**
 * Class combining writable and readable altitude matrix view.
 */
class ReferencedAltitudeMatrix implements ILcdAltitudeMatrixView, ILcdEditableReferencedMatrixView {

  /**
   * Receives every cell access unchanged; the wrapper adds no index checks of its own, so
   * out-of-range indices behave as this matrix defines.
   */
  private ILcdEditableReferencedMatrixView matrix;
  private TLcdAltitudeDescriptor altitudeDescriptor;
  /**
   * Together with the descriptor, this tells callers how the stored values are to be read as
   * altitudes; neither is applied to the values themselves.
   */
  private TLcdCoverageAltitudeMode altitudeMode;

  /**
   * Constructor for the class.
   * @param aEditableReferencedMatrixView the editable referenced matrix view
   * @param aAltitudeDescriptor           the corresponding altitude descriptor
   * @param aAltitudeMode                 the corresponding altitude mode
   */
  public ReferencedAltitudeMatrix(ILcdEditableReferencedMatrixView aEditableReferencedMatrixView,
                                  TLcdAltitudeDescriptor aAltitudeDescriptor, TLcdCoverageAltitudeMode aAltitudeMode) {
    matrix = aEditableReferencedMatrixView;
    altitudeDescriptor = aAltitudeDescriptor;
    altitudeMode = aAltitudeMode;
  }

  //Implementation of ILcdAltitudeMatrixView.

  public TLcdAltitudeDescriptor getAltitudeDescriptor() {
    return altitudeDescriptor;
  }

  public TLcdCoverageAltitudeMode getAltitudeMode() {
    return altitudeMode;
  }

  //Implementation of ILcdEditableReferencedMatrixView.

  public ILcdGeoReference getReference() {
    return matrix.getReference();
  }

  public void setValue(int aColumnIndex, int aRowIndex, double aValue) {
    // Writes go straight to the wrapped matrix, so a later getValue with the same indices reads
    // that matrix's stored value.
    matrix.setValue(aColumnIndex, aRowIndex, aValue);
  }

  public void setAssociatedPointX(int aColumnIndex, int aRowIndex, double aValue) {
    matrix.setAssociatedPointX(aColumnIndex, aRowIndex, aValue);
  }

  public void setAssociatedPointY(int aColumnIndex, int aRowIndex, double aValue) {
    matrix.setAssociatedPointY(aColumnIndex, aRowIndex, aValue);
  }

  public double getValue(int aColumnIndex, int aRowIndex) {
    return matrix.getValue(aColumnIndex, aRowIndex);
  }

  public double retrieveAssociatedPointX(int aColumnIndex, int aRowIndex) {
    return matrix.retrieveAssociatedPointX(aColumnIndex, aRowIndex);
  }

  public double retrieveAssociatedPointY(int aColumnIndex, int aRowIndex) {
    return matrix.retrieveAssociatedPointY(aColumnIndex, aRowIndex);
  }

  public int getRowCount() {
    return matrix.getRowCount();
  }

  public int getColumnCount() {
    return matrix.getColumnCount();
  }
}
