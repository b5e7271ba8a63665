package com.luciad.tea;

import java.util.Hashtable;
import java.util.Map;

/**
 * Abstract base class for all data based elevation providers backed by numerical rasters. It contains cutoff values that
 * can be set using the setters. Once a cutoff value is set, it is set as a special value in the {@link TLcdAltitudeDescriptor}.
 * Only one value can be mapped to a particular kind of raster value, if the <code>Unknown elevation</code> mapping is registered
 * for example, the previous mapping is removed from the altitude descriptor.
 * <p/>
 * Note that currently only elevation values in the range [min, max] (both inclusive) are
 * considered valid. The range can be changed using setters.
 */
public abstract class ALcdRasterTerrainElevationProvider extends ALcdTerrainElevationProvider {
  /**
   * Inclusive bounds checked by isValidRasterValue; a raster value of 20000 is valid and 20001 is
   * not.
   */
  private int minimumValidRasterValue = -20000;
  private int maximumValidRasterValue = 20000;
  /**
   * NaN defaults match the descriptor defaults for unknown elevation, but the out-of-bounds
   * default of NaN differs from the descriptor's -Integer.MAX_VALUE.
   */
  private double unknownElevation = Double.NaN;
  private double outOfRasterBoundsValue = Double.NaN;

  protected ALcdRasterTerrainElevationProvider() {
  }

  /**
   * Sets the value that is mapped to <code>Unknown Elevation</code>specified as a double.
   * @param aUnknownElevation the value that is mapped to <code>Unknown Elevation</code>
   */
  public void setUnknownElevation( double aUnknownElevation ) {
    // The descriptor is updated before the field, because replaceSpecialValue needs the previous
    // value to find the old mapping.
    replaceSpecialValue( unknownElevation, aUnknownElevation, TLcdAltitudeInterpretation.UNKNOWN_ELEVATION );
    unknownElevation = aUnknownElevation;
  }

  /**
   * Returns the value that is mapped to <code>Unknown Elevation</code> as a double.
   * You can change the value using {@link #setUnknownElevation(double)}.
   * @return the value that is mapped to <code>Unknown Elevation</code>
   */
  public double getUnknownElevation() {
    return unknownElevation;
  }

  /**
   * Sets the value that is mapped to <code>Outside raster bounds</code>specified as a double.
   * @param aOutOfRasterBoundsValue the value that is mapped to <code>Outside raster bounds</code>
   */
  public void setOutOfRasterBoundsValue( double aOutOfRasterBoundsValue ) {
    replaceSpecialValue( outOfRasterBoundsValue, aOutOfRasterBoundsValue, TLcdAltitudeInterpretation.OUTSIDE_RASTER_BOUNDS );
    outOfRasterBoundsValue = aOutOfRasterBoundsValue;
  }

  /**
   * Returns the value that is mapped to <code>Outside raster bounds</code> as a double.
   * You can change the value using {@link #setOutOfRasterBoundsValue(double)}.
   * @return the value that is mapped to <code>Outside raster bounds</code>
   */
  public double getOutOfRasterBoundsValue() {
    return outOfRasterBoundsValue;
  }

  /**
   * Determines the minimum elevation value for which the raster value is regarded
   * valid. By default, the minimum value is -20000 m.
   */
  public void setMinimumValidRasterValue( int aMinimumValidRasterValue ) {
    this.minimumValidRasterValue = aMinimumValidRasterValue;
  }

  /**
   * Returns the minimum elevation values for which the raster value is regarded valid.
   * You can change the value using {@link #setMinimumValidRasterValue(int)}.
   * @return the minimum valid raster value
   */
  public int getMinimumValidRasterValue() {
    return minimumValidRasterValue;
  }

  /**
   * Determines the maximum elevation value for which the raster value is regarded
   * valid. By default, the maximum value is 20000 m.
   */
  public void setMaximumValidRasterValue( int aMaximumValidRasterValue ) {
    this.maximumValidRasterValue = aMaximumValidRasterValue;
  }

  /**
   * Returns the maximum elevation values for which the raster value is regarded valid.
   * You can change the value using {@link #setMaximumValidRasterValue(int)}.
   * @return the maximum valid raster value
   */
  public int getMaximumValidRasterValue() {
    return maximumValidRasterValue;
  }

  /**
   * Returns a flag indicating whether or not the given raster value can
   * be regarded a validation elevation, depending on the limits that were
   * set for this raster.
   *
   * @param aRasterValue the value to test
   * @return <code>true</code> if the given elevation value is valid, <code>false</code> otherwise
   */
  public boolean isValidRasterValue( int aRasterValue ) {
    // No check that min is at most max; with min greater than max every value is invalid.
    return aRasterValue >= minimumValidRasterValue && aRasterValue <= maximumValidRasterValue;
  }

  /**
   * Inserts a given value as new special value with the given interpretation.
   * If the old value is mapped to the given interpretation, that mapping is removed.
   * Nothing happens if the new value already is a special value.
   * @param aOldValue the old value for the special value
   * @param aNewValue the new value for the special value
   * @param aInterpretation the interpretation of the special value
   */
  private void replaceSpecialValue( double aOldValue, double aNewValue, TLcdAltitudeInterpretation aInterpretation ) {
    TLcdAltitudeDescriptor descriptor = getAltitudeDescriptor();
    // If the new value is already special for any interpretation, the descriptor is left
    // unchanged. The field is still updated by the caller, so the two can disagree.
    if ( descriptor != null && !descriptor.isSpecialValue( aNewValue ) ) {
      //copy the current special values
      Map mapping = new Hashtable( descriptor.getSpecialValueMappingAsMap() );
      // The old key is removed only if it still carries this interpretation, so a value shared
      // with another interpretation keeps that mapping.
      if ( descriptor.isSpecialValue( aOldValue ) && descriptor.getSpecialValueInterpretation( aOldValue ) == aInterpretation ) {
        //remove the old value
        mapping.remove( new Double( aOldValue ) );
      }
      //add the new value
      mapping.put( new Double( aNewValue ), aInterpretation );
      // A new descriptor is built from a copy instead of editing the current one, so the shared
      // default instance is never changed.
      setAltitudeDescriptor( new TLcdAltitudeDescriptor( mapping ) );
    }
  }
}
