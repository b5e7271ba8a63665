package com.luciad.tea;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes a mapping from {@code Double} values to altitude interpretations objects. The altitude interpretation objects
 * are used to interpret elevation values.
 *
 * @see TLcdAltitudeInterpretation
 */
public class TLcdAltitudeDescriptor {
  private static final double UNKNOWN_ELEVATION = Double.NaN;
  /**
   * -Integer.MAX_VALUE is -2147483647, exactly representable as a double.
   */
  private static final double OUTSIDE_RASTER_BOUNDS_VALUE = -Integer.MAX_VALUE; // 0x80000001;
  /**
   * This evaluates to -2147483646, one above the out-of-raster-bounds value.
   */
  private static final double OUTSIDE_SHAPE_VALUE = -Integer.MAX_VALUE + 1; //0x80000002;

  /**
   * TLcdAltitudeDescriptor with the default special values.
   */
  private static final TLcdAltitudeDescriptor DEFAULT_INSTANCE;

  static {
    //initialize DEFAULT_INSTANCE
    Map specialValues = new HashMap();
    // A Double key can hold NaN because Double.equals compares bit patterns, so the NaN key can be
    // looked up again.
    specialValues.put( new Double( UNKNOWN_ELEVATION ), TLcdAltitudeInterpretation.UNKNOWN_ELEVATION );
    specialValues.put( new Double( OUTSIDE_RASTER_BOUNDS_VALUE ), TLcdAltitudeInterpretation.OUTSIDE_RASTER_BOUNDS );
    specialValues.put( new Double( OUTSIDE_SHAPE_VALUE ), TLcdAltitudeInterpretation.OUTSIDE_SHAPE );
    // The default instance is shared by every provider that has not replaced its descriptor.
    DEFAULT_INSTANCE = new TLcdAltitudeDescriptor( specialValues );
  }

  private SpecialValueMapping specialValues = new SpecialValueMapping();

  /**
   * Returns a TLcdAltitudeDescriptor that maps
   * {@link Double#NaN} to {@link TLcdAltitudeInterpretation#UNKNOWN_ELEVATION},
   * {@code -Integer.MAX_VALUE} to {@link TLcdAltitudeInterpretation#OUTSIDE_RASTER_BOUNDS}
   * and {@code -Integer.MAX_VALUE + 1} to {@link TLcdAltitudeInterpretation#OUTSIDE_SHAPE}.
   *
   * @return a TLcdAltitudeDescriptor with default values
   */
  public static TLcdAltitudeDescriptor getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Create a TLcdAltitudeDescriptor with an empty special value mapping.
   */
  protected TLcdAltitudeDescriptor() {
  }

  /**
   * Create a TLcdAltitudeDescriptor with a given special value mapping. You can retrieve the mapping using
   * {@link #getSpecialValueMappingAsMap()}.
   *
   * @param aSpecialValueMap A map with, as key, some Double object containing some double value
   *                         and as value, a TLcdAltitudeInterpretation.
   */
  public TLcdAltitudeDescriptor( Map aSpecialValueMap ) {
    specialValues.setSpecialValueMapping( aSpecialValueMap );
  }

  /**
   * Returns a map with, as key, some Double object containing a special double value
   * and as value, a TLcdAltitudeInterpretation.
   *
   * @return a Map
   */
  public Map getSpecialValueMappingAsMap() {
    return specialValues.getSpecialValueMappingAsMap();
  }

  /**
   * Returns whether the given value holds a special meaning.
   *
   * @param aValue The value to test
   * @return {@code true} if the given value is special.
   * @see #getSpecialValue(TLcdAltitudeInterpretation)
   */
  public boolean isSpecialValue( double aValue ) {
    return specialValues.isSpecialValue( aValue );
  }

  /**
   * Returns the special value that is mapped to the given interpretation.
   *
   * @param aInterpretation the interpretation
   * @return the double value mapped to the given interpretation.
   * @see #isSpecialValue(double)
   */
  public double getSpecialValue( TLcdAltitudeInterpretation aInterpretation ) {
    return specialValues.getSpecialValue( aInterpretation );
  }

  /**
   * Returns the {@link TLcdAltitudeInterpretation} that is mapped to the given special value.
   *
   * @param aSpecialValue the special value
   * @return the altitude interpretation.
   */
  public TLcdAltitudeInterpretation getSpecialValueInterpretation( double aSpecialValue ) {
    return (TLcdAltitudeInterpretation) specialValues.getInterpretation( aSpecialValue );
  }
}
