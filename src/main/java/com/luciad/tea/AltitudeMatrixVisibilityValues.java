package com.luciad.tea;

import com.luciad.internal.tea.CoverageGrid;

/**
 * The editable visibility values of an altitude matrix: a grid of the altitude matrix's size whose
 * cells start with the given value and keep that matrix's associated points.
 */
class AltitudeMatrixVisibilityValues extends CoverageGrid {

  public AltitudeMatrixVisibilityValues( ILcdAltitudeMatrixView aAltitudeMatrixView, double aValue ) {
    super( aAltitudeMatrixView.getColumnCount(), aAltitudeMatrixView.getRowCount(), aValue );
    // The associated points are copied once, so later changes to the altitude matrix are not seen
    // here.
    for ( int column = 0; column < getColumnCount(); column++ ) {
      for ( int row = 0; row < getRowCount(); row++ ) {
        setAssociatedPointX( column, row, aAltitudeMatrixView.retrieveAssociatedPointX( column, row ) );
        setAssociatedPointY( column, row, aAltitudeMatrixView.retrieveAssociatedPointY( column, row ) );
      }
    }
  }
}
