package com.luciad.tea;

/**
 * Extended matrix view interface that can be used for coverage or visibility information.
 * Defines the reference of the matrix and contains information about the altitude of the the covered or visible area.
 * @see ILcdMatrix ILcdMatrix
 */
public interface ILcdAltitudeMatrixView extends ILcdReferencedMatrixView {

  /**
   * Returns the value for the matrix element with the given column and row index.
   * The special values that can be returned are described by
   * {@link #getAltitudeDescriptor getAltitudeDescriptor}.
   *
   * @param aColumn the column index of the matrix element
   * @param aRow    the row index of the matrix element
   *
   * @return the value of the matrix element with the given column and row index
   *
   * @see TLcdAltitudeDescriptor TLcdAltitudeDescriptor
   */
  @Override
  public double getValue( int aColumn, int aRow );

  /**
   * Returns the altitude mode of this view. Subclasses that return custom values for the altitudeMode,
   * or that have method arguments (such as the elevation offset) that define the elevation
   * interpretation should redefine this method as appropriate.
   * @return the coverage altitude mode of this view
   */
  public TLcdCoverageAltitudeMode getAltitudeMode();

  /**
   * Returns the local altitude descriptor.
   * @return the local altitude descriptor.
   */
  public TLcdAltitudeDescriptor getAltitudeDescriptor();
}
