package com.luciad.tea;

/**
 * Interface for mapping matrix values to raster values.
 */
public interface ILcdMatrixRasterValueMapper {

  /**
   * Combines the given matrix values into a single raster value, according to the given fill mode.
   */
  public short combineMatrixValues( double[] aMatrixValues, double[] aOffsetMatrixValues, TLcdCoverageFillMode aCoverageFillMode );

  /**
   * Returns the raster value that represents the given matrix value.
   * The <code>aCoverageFillMode</code> determines how a matrix value should be combined with the current raster value.
   *
   * @param rasterValue         the current raster value
   * @param aMatrixValue        the matrix value
   * @param aCoverageFillMode   indicates how a matrix value should be combined with the current raster value
   *
   * @return the raster value
   */
  public short mapMatrixValue( short rasterValue, double aMatrixValue, TLcdCoverageFillMode aCoverageFillMode );

  /**
   * Returns the default raster value. This is the value which should be used to initialize the raster.
   * @return the default raster value
   */
  public short getDefaultValue();
}
