package com.luciad.tea;

import java.util.HashMap;
import java.util.Map;

/**
 * <P>A class describing the visibility of a {@link com.luciad.model.ILcdModel} or
 * {@link com.luciad.model.ILcdElevationModel}.</p>
 * <br>
 *
 * <p>This class defines 6 special values such that the altitude value corresponding with this
 * value of the associated model is not a terrain elevation value
 * but a visibility value. The visibility value is determined by the special value as explained
 * in the {@link com.luciad.tea.TLcdVisibilityInterpretation} class.</p>
 *
 *
 * <table border="1" summary="">
 * <tr>
 * <td>
 * {@link com.luciad.tea.TLcdVisibilityInterpretation#VISIBLE}
 * </td>
 * <td>-2147483645</td>
 * </tr><tr>
 * <td>
 * {@link com.luciad.tea.TLcdVisibilityInterpretation#INVISIBLE}
 * </td>
 * <td>-2147483647</td>
 * </tr><tr>
 * <td>
 * {@link com.luciad.tea.TLcdVisibilityInterpretation#UNCERTAIN}
 * </td>
 * <td>-2147483646</td>
 * </tr><tr>
 * <td>
 * {@link com.luciad.tea.TLcdVisibilityInterpretation#CONE_OF_SILENCE}
 * </td>
 * <td>-2147483644</td>
 * </tr><tr>
 * <td>
 * {@link com.luciad.tea.TLcdVisibilityInterpretation#OUTSIDE_SHAPE}
 * </td>
 * <td>-2147483643</td>
 * </tr><tr>
 * <td>
 * {@link com.luciad.tea.TLcdVisibilityInterpretation#NOT_COMPUTED}
 * </td>
 * <td>-2147483642</td>
 * </tr>
 * </table>
 *
 * @see com.luciad.model.ILcdElevationModel
 * @see com.luciad.model.ILcdModel
 * @see com.luciad.tea.TLcdVisibilityInterpretation
 */
public class TLcdVisibilityDescriptor {

  /**
   * Special value for invisibility.
   */
  private static final int INVISIBLE = Integer.MIN_VALUE + 1;

  /**
   * Special value for uncertainty.
   */
  private static final int UNCERTAIN = Integer.MIN_VALUE + 2;

  /**
   * Special value for visibility.
   */
  private static final int VISIBLE = Integer.MIN_VALUE + 3;

  /**
   * Special value for cone of silence.
   */
  private static final int CONE_OF_SILENCE = Integer.MIN_VALUE + 4;

  /**
   * Special value for outside of shape.
   */
  private static final int OUTSIDE_SHAPE = Integer.MIN_VALUE + 5;

  /**
   * Special value for non-computed.
   */
  private static final int NOT_COMPUTED = Integer.MIN_VALUE + 6;

  //  Default instance

  private static final TLcdVisibilityDescriptor DEFAULT_INSTANCE;


  static {
    // Keys are Doubles because lookups pass double altitudes; each int special value converts to a
    // double exactly, so a raw value read from a raster matches its key.
    HashMap special_value_map = new HashMap();
    special_value_map.put( new Double( INVISIBLE ), TLcdVisibilityInterpretation.INVISIBLE );
    special_value_map.put( new Double( UNCERTAIN ), TLcdVisibilityInterpretation.UNCERTAIN );
    special_value_map.put( new Double( VISIBLE ), TLcdVisibilityInterpretation.VISIBLE );
    special_value_map.put( new Double( CONE_OF_SILENCE ), TLcdVisibilityInterpretation.CONE_OF_SILENCE );
    special_value_map.put( new Double( OUTSIDE_SHAPE ), TLcdVisibilityInterpretation.OUTSIDE_SHAPE );
    special_value_map.put( new Double( NOT_COMPUTED ), TLcdVisibilityInterpretation.NOT_COMPUTED );
    // The mapping is built once when the class loads, and every caller of getDefaultInstance
    // shares this single instance.
    DEFAULT_INSTANCE = new TLcdVisibilityDescriptor( special_value_map );
  }

  /**
   * Returns the default instance of the descriptor. The default instance contains the special
   * value mappings listed in the table above.
   *
   * @return default instance of this class.
   */
  public static TLcdVisibilityDescriptor getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * This constructor leaves the delegate with no mapping, so a subclass using it has to give the
   * delegate a mapping itself.
   */
  protected TLcdVisibilityDescriptor() {
  }


  /**
   * Creates a visibility descriptor initialized with the given parameters.
   *
   * @param aSpecialValueMap the mapping from reserved values of this type of visibility
   * to the other interpretation of this special value.
   */
  public TLcdVisibilityDescriptor( Map aSpecialValueMap ) {
    // The delegate field initializer runs before this body even though it is declared at the end
    // of the class, so it is never null here.
    delegate.setSpecialValueMapping( aSpecialValueMap );
  }

  /**
   * Returns the mapping between the different types of special values (see the table at the
   * top of this class) to the other interpretation of these special values.
   *
   * @return the mapping between the special value and the interpretation.
   */
  public Map getSpecialValueMappingAsMap() {
    return delegate.getSpecialValueMappingAsMap();
  }

  /**
   * Returns whether or not the given altitude is a special value.
   *
   * @param aValue the altitude to check.
   * @return whether or not the given altitude is a special value.
   */
  public boolean isSpecialValue( double aValue ) {
    return delegate.isSpecialValue( aValue );
  }

  /**
   * Returns the special value that corresponds with the given {@link TLcdVisibilityInterpretation}.
   *
   * @return the special value for the given interpretation.
   */
  public double getSpecialValue( TLcdVisibilityInterpretation aInterpretation ) {
    return delegate.getSpecialValue( aInterpretation );
  }

  /**
   * Returns the interpretation of the given special value.
   *
   * @param aSpecialValue the special value to interpret.
   * @return the interpretation of the given special value.
   */
  public TLcdVisibilityInterpretation getSpecialValueInterpretation( double aSpecialValue ) {
    // The cast assumes every value in the map is a TLcdVisibilityInterpretation; a map passed to
    // the public constructor with other value types fails here.
    return (TLcdVisibilityInterpretation) delegate.getInterpretation( aSpecialValue );
  }


  //  Implementation

  private SpecialValueMapping delegate = new SpecialValueMapping();

}
