package com.luciad.tea;

/**
 *
 * <p>The special altitude values for visibility that are defined for use with an
 * {@link com.luciad.model.ILcdElevationModel} or an {@link com.luciad.model.ILcdModel}  and a
 * {@link com.luciad.tea.TLcdVisibilityDescriptor}.</p>
 *
 * @see com.luciad.tea.TLcdVisibilityDescriptor
 *
 */
public final class TLcdVisibilityInterpretation {

  /**
   * Special value for a terrain altitude model indicating that the target is visible.
   */
  public static final TLcdVisibilityInterpretation VISIBLE = new TLcdVisibilityInterpretation( "Visible" );

  /**
   * Special value for a terrain altitude model indicating that the target is not visible.
   */
  public static final TLcdVisibilityInterpretation INVISIBLE = new TLcdVisibilityInterpretation( "Invisible" );

  /**
   * Special value for a terrain altitude model indicating that the visibility of
   * the target is uncertain.
   */
  public static final TLcdVisibilityInterpretation UNCERTAIN = new TLcdVisibilityInterpretation( "Uncertain" );

  /**
   * Special value for a terrain altitude model indicating that the visibility of
   * the target has a cone of silence.
   */
  public static final TLcdVisibilityInterpretation CONE_OF_SILENCE = new TLcdVisibilityInterpretation( "Cone of silence" );

  /**
   * Special value for a terrain altitude model indicating that the target lies
   * outside the shape.
   */
  public static final TLcdVisibilityInterpretation OUTSIDE_SHAPE = new TLcdVisibilityInterpretation( "Outside shape" );

  /**
   * Special value for a terrain altitude model indicating that the target has
   * not been computed.
   */
  public static final TLcdVisibilityInterpretation NOT_COMPUTED = new TLcdVisibilityInterpretation( "Not computed" );

  /**
   * Used only by toString; interpretations are compared by identity, so two instances with the
   * same name are still different.
   */
  private String fName;

  /**
   * The constructor is public, so interpretations beyond the six constants can be created and used
   * as values in a custom mapping.
   */
  public TLcdVisibilityInterpretation( String aName ) {
    fName = aName;
  }

  @Override
  public String toString() {
    return fName;
  }
}
