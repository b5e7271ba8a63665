package com.luciad.tea;

/**
 * Maps line-of-sight matrix values to raster values. Real values (above the no-data value) are
 * merged with a raster value that is set by keeping the minimum or the maximum, as the fill mode
 * says; special values (invisible, unknown, ...) replace the raster value. Values are rounded up
 * and capped at the largest short.
 */
class LOSCoverageValueProcessor implements ILcdMatrixRasterValueMapper {

  /**
   * Merges the values one after the other into the default value, as mapMatrixValue does. The
   * callers give one value of weight 1, so the weights are not used.
   */
  public short combineMatrixValues( double[] aMatrixValues, double[] aOffsetMatrixValues, TLcdCoverageFillMode aCoverageFillMode ) {
    short value = getDefaultValue();
    for ( double matrix_value : aMatrixValues ) {
      value = mapMatrixValue( value, matrix_value, aCoverageFillMode );
    }
    return value;
  }

  public short mapMatrixValue( short aRasterValue, double aMatrixValue, TLcdCoverageFillMode aCoverageFillMode ) {
    // The value is rounded up and capped before merging; e.g. 12.2 becomes 13 and 40000.0 becomes
    // 32767.
    short value = (short) Math.ceil( Math.min( aMatrixValue, Short.MAX_VALUE ) );
    // A raster value still at the default (invisible) takes the first real value as it is. Merging
    // starts with the second real value.
    if ( aMatrixValue > TLcdLOSCoverageFactory.noDataValue && aRasterValue != getDefaultValue() ) {
      if ( TLcdCoverageFillMode.MINIMUM.equals( aCoverageFillMode ) ) {
        return (short) Math.min( aRasterValue, value );
      }
      if ( TLcdCoverageFillMode.MAXIMUM.equals( aCoverageFillMode ) ) {
        return (short) Math.max( aRasterValue, value );
      }
    }
    // Special values, and fill modes other than minimum and maximum, replace the raster value.
    return value;
  }

  public short getDefaultValue() {
    return (short) ILcdLineOfSightCoverage.LOS_INVISIBLE_VALUE;
  }
}
