/*
 * Pairs an editable referenced matrix with a fixed visibility descriptor to expose it as an
 * editable visibility matrix view. Every matrix read and write, and the geo reference, go straight
 * to the delegate. Values set here are therefore seen through the delegate, and the reverse; only
 * the descriptor is held locally.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

class DelegatingVisibilityMatrixView implements ILcdEditableVisibilityMatrixView {

  private ILcdEditableReferencedMatrixView delegate;
  private TLcdVisibilityDescriptor         visibilityDescriptor;

  public DelegatingVisibilityMatrixView(ILcdEditableReferencedMatrixView delegate, TLcdVisibilityDescriptor visibilityDescriptor) {
    this.delegate = delegate;
    this.visibilityDescriptor = visibilityDescriptor;
  }

  /**
   * Returns the descriptor given at construction. Nothing in this class replaces it, so it stays
   * the same for the view's whole life.
   */
  public TLcdVisibilityDescriptor getVisibilityDescriptor() {
    return visibilityDescriptor;
  }

  public ILcdGeoReference getReference() {
    return delegate.getReference();
  }

  public void setValue(int columnIndex, int rowIndex, double value) {
    delegate.setValue(columnIndex, rowIndex, value);
  }

  public void setAssociatedPointX(int columnIndex, int rowIndex, double x) {
    delegate.setAssociatedPointX(columnIndex, rowIndex, x);
  }

  public void setAssociatedPointY(int columnIndex, int rowIndex, double y) {
    delegate.setAssociatedPointY(columnIndex, rowIndex, y);
  }

  public double getValue(int columnIndex, int rowIndex) {
    return delegate.getValue(columnIndex, rowIndex);
  }

  public double retrieveAssociatedPointX(int columnIndex, int rowIndex) {
    return delegate.retrieveAssociatedPointX(columnIndex, rowIndex);
  }

  public double retrieveAssociatedPointY(int columnIndex, int rowIndex) {
    return delegate.retrieveAssociatedPointY(columnIndex, rowIndex);
  }

  public int getRowCount() {
    return delegate.getRowCount();
  }

  public int getColumnCount() {
    return delegate.getColumnCount();
  }
}
