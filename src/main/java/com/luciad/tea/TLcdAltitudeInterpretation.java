package com.luciad.tea;

/**
 * Objects of this class describe the meaning and the interpretation of elevation values in a raster. They are used
 * in combination with a {@link TLcdAltitudeDescriptor}.
 * <ul>
 * <li>{@link #OUTSIDE_RASTER_BOUNDS} the location lies outside the elevation raster</li>
 * <li>{@link #UNKNOWN_ELEVATION} there is no known elevation in the given location</li>
 * <li>{@link #OUTSIDE_SHAPE} the given location does not lie inside the the shape on which the request is done</li>
 * </ul>
 * Applications and subclasses are free to add more interpretations.
 *
 * @see TLcdAltitudeDescriptor
 */
public final class TLcdAltitudeInterpretation {

  /**
   * Interpretation of <i>unknown elevation</i>.
   */
  public static final TLcdAltitudeInterpretation UNKNOWN_ELEVATION = new TLcdAltitudeInterpretation( "Unknown elevation" );

  /**
   * Interpretation of <i>Outside raster bounds</i>.
   * Used when the location given to {@link ALcdTerrainElevationProvider#retrieveElevationAt}, lies outside the elevation raster.
   */
  public static final TLcdAltitudeInterpretation OUTSIDE_RASTER_BOUNDS = new TLcdAltitudeInterpretation( "Outside raster bounds" );

  /**
   * Interpretation of <i>Outside shape</i>.
   * Used when the given location does not lie inside the the shape on which the request is done.
   */
  public static final TLcdAltitudeInterpretation OUTSIDE_SHAPE = new TLcdAltitudeInterpretation( "Outside shape" );

  /**
   * The name is used only for toString; instances are compared by identity, so two interpretations
   * with the same name stay distinct.
   */
  private String fName;

  /**
   * Constructs a TLcdAltitudeInterpretation with the given name.
   *
   * @param aName the name for this interpretation.
   */
  public TLcdAltitudeInterpretation( String aName ) {
    fName = aName;
  }

  /**
   * Returns the name for this {@code TLcdAltitudeInterpretation}. The name is also used as the {@code toString()}
   * representation.
   *
   * @return the name of this interpretation.
   */
  @Override
  public String toString() {
    return fName;
  }
}
