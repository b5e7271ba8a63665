/*
 * Holds how line-of-sight coverage is colored: a color map for coverage values, separate colors
 * for the unknown and invisible states, an elevation mode and a set of effects hints. Instances
 * are made through the generic Builder, which supplies defaults and rejects null colors and maps.
 * Whether the color map has any transparency is worked out once at construction, and isCompatible
 * uses the elevation mode to choose between draping and non-draping paint passes. equals and
 * hashCode cover the same fields, so equal styles can be used as map keys.
 */
package com.luciad.tea.lightspeed.los.view;

import com.luciad.util.TLcdColorMap;
import com.luciad.util.TLcdInterval;
import com.luciad.view.lightspeed.TLspPaintPass;
import com.luciad.view.lightspeed.TLspPaintPhase;
import com.luciad.view.lightspeed.style.ALspStyle;
import com.luciad.view.lightspeed.style.ILspEffectsHintStyle;
import com.luciad.view.lightspeed.style.ILspWorldElevationStyle;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A style object containing LOS Coverage style information.
 */
public class TLspLOSCoverageStyle
    extends ALspStyle
    implements ILspEffectsHintStyle, ILspWorldElevationStyle {

  private final TLcdColorMap colorMap;
  private final Color unknownColor;
  private final Color invisibleColor;
  private final boolean transparent;
  private ElevationMode elevationMode;

  private final Collection<EffectsHint> effectsHints;

  /**
   * Unlike the builder path, this constructor accepts null unknown or invisible colors and always
   * starts with an empty set of effects hints.
   */
  private TLspLOSCoverageStyle( TLcdColorMap aColorMap, Color aUnknownColor, Color aInvisibleColor, ElevationMode aElevationMode ) {
    super( 0 );
    if ( aColorMap == null ) {
      throw new IllegalArgumentException( "Color map should not be null." );
    }
    unknownColor = aUnknownColor;
    invisibleColor = aInvisibleColor;

    colorMap = aColorMap;
    // Computed once here; isTransparent returns this cached flag rather than checking the map
    // again.
    transparent = hasTransparency( aColorMap );
    elevationMode = aElevationMode;
    effectsHints = Collections.unmodifiableSet( new HashSet<EffectsHint>() );
  }

  public static Builder<?> newBuilder() {
    return new Builder();
  }

  public Builder<?> asBuilder() {
    // Copies every field through Builder.all, so calling build() on the result without further
    // changes yields a style equal to this one.
    return newBuilder().all( this );
  }

  protected TLspLOSCoverageStyle( Builder<?> aBuilder ) {
    super( 0 );
    colorMap = aBuilder.colorMap;
    transparent = hasTransparency( colorMap );
    elevationMode = aBuilder.elevationMode;
    unknownColor = aBuilder.unknownColor;
    // Hints are copied into a new set, so later changes to the builder's list do not reach the
    // style, duplicates collapse (A, A becomes {A}) and order is lost.
    effectsHints = Collections.unmodifiableSet( new HashSet<>( aBuilder.effectsHints ) );
    invisibleColor = aBuilder.invisibleColor;
  }

  /**
   * Returns the color map used to paint the LOS information.
   *
   * @return the color map
   */
  public TLcdColorMap getColorMap() {
    return colorMap;
  }

  /**
   * The color used to paint the 'unknown' state.
   * @return the color to use for the 'unknown' state
   */
  public Color getUnknownColor() {
    return unknownColor;
  }

  /**
   * The color used to paint the 'invisible' state.
   * @return the color to use for the 'invisible' state
   */
  public Color getInvisibleColor() {
    return invisibleColor;
  }

  public boolean isTransparent() {
    return transparent;
  }

  private boolean hasTransparency( TLcdColorMap aColorMap ) {
    // A master opacity below 255 makes the whole map transparent whatever its colors; the default
    // map's opacity of 128 returns true here.
    if ( aColorMap.getMasterOpacity() < 255 ) {
      return true;
    }

    // Otherwise a single palette color with alpha below 255 is enough to count as transparent.
    for ( int i = 0; i < aColorMap.getColorCount(); i++ ) {
      Color color = aColorMap.getColor( i );
      if ( color.getAlpha() < 255 ) {
        return true;
      }
    }

    return false;
  }

  @Override
  public ElevationMode getElevationMode() {
    return elevationMode;
  }

  @Override
  public Collection<EffectsHint> getEffectsHints() {
    return effectsHints;
  }

  boolean isOnTerrain() {
    // A null elevation mode, the builder's default, does not equal ON_TERRAIN, so such a style
    // counts as not on terrain.
    return ElevationMode.ON_TERRAIN.equals( getElevationMode() );
  }

  /**
   * On-terrain styles are rejected for non-draping passes and other styles for draping passes; a
   * pass with any other draping value is accepted by both.
   */
  public boolean isCompatible( TLspPaintPass aPaintPass ) {
    if ( isOnTerrain() && aPaintPass.getPaintDraping() == TLspPaintPhase.PaintDraping.NOT_DRAPING ) {
      return false;
    }

    if ( !isOnTerrain() && aPaintPass.getPaintDraping() == TLspPaintPhase.PaintDraping.DRAPING ) {
      return false;
    }

    return true;
  }

  @Override
  public boolean equals( Object o ) {
    if ( this == o ) {
      return true;
    }
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    if ( !super.equals( o ) ) {
      return false;
    }

    TLspLOSCoverageStyle that = ( TLspLOSCoverageStyle ) o;

    if ( colorMap != null ? !colorMap.equals( that.colorMap ) : that.colorMap != null ) {
      return false;
    }
    if ( elevationMode != that.elevationMode ) {
      return false;
    }
    if ( invisibleColor != null ? !invisibleColor.equals( that.invisibleColor ) : that.invisibleColor != null ) {
      return false;
    }
    if ( unknownColor != null ? !unknownColor.equals( that.unknownColor ) : that.unknownColor != null ) {
      return false;
    }
    // Hints are compared as sets, so styles built with the same hints in a different order are
    // equal.
    if ( !effectsHints.equals( that.effectsHints ) ) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + ( colorMap != null ? colorMap.hashCode() : 0 );
    result = 31 * result + ( effectsHints.hashCode() );
    result = 31 * result + ( unknownColor != null ? unknownColor.hashCode() : 0 );
    result = 31 * result + ( invisibleColor != null ? invisibleColor.hashCode() : 0 );
    // The ordinal is used for the elevation mode, and null maps to 0.
    result = 31 * result + ( elevationMode != null ? elevationMode.ordinal() : 0 );
    return result;
  }

  public static class Builder<B extends Builder<B>>
      extends ALspStyle.Builder<B>
      implements ILspEffectsHintStyle.Builder, ILspWorldElevationStyle.Builder {

    /**
     * Each builder gets a fresh default map from StyleDefaults, so no two builders share one map
     * instance.
     */
    private TLcdColorMap colorMap = new StyleDefaults().createDefaultColorMap();
    private Color unknownColor = Color.blue;
    /**
     * Alpha 0 makes the invisible state fully transparent by default.
     */
    private Color invisibleColor = new Color( 0, 0, 0, 0 );

    /**
     * Left null unless set, which makes the built style paint only in non-draping passes.
     */
    private ElevationMode elevationMode;
    private List<EffectsHint> effectsHints = Collections.emptyList();

    public B colorMap( TLcdColorMap aColorMap ) {
      if ( aColorMap == null ) {
        throw new IllegalArgumentException( "Color map should not be null." );
      }
      colorMap = aColorMap;
      return ( B ) this;
    }

    public B unknownColor( Color aUnknownColor ) {
      if ( aUnknownColor == null ) {
        throw new IllegalArgumentException( "Unknown color should not be null" );
      }
      unknownColor = aUnknownColor;
      return ( B ) this;
    }

    public B invisibleColor( Color aInvisibleColor ) {
      if ( aInvisibleColor == null ) {
        throw new IllegalArgumentException( "Invisible color should not be null" );
      }
      invisibleColor = aInvisibleColor;
      return ( B ) this;
    }

    @Override
    public B elevationMode( ElevationMode aElevationMode ) {
      elevationMode = aElevationMode;
      return ( B ) this;
    }

    @Override
    public B effectsHints( EffectsHint... aEffectsHints ) {
      // Arrays.asList wraps the given array without copying it; the copy into a set happens only
      // in the style constructor.
      effectsHints = Arrays.asList( aEffectsHints );
      return ( B ) this;
    }

    @Override
    public B all( ALspStyle aLOScoverageStyle ) {
      // Styles of any other type leave the builder unchanged.
      if ( aLOScoverageStyle instanceof TLspLOSCoverageStyle ) {
        TLspLOSCoverageStyle other = ( TLspLOSCoverageStyle ) aLOScoverageStyle;
        elevationMode( other.getElevationMode() );
        invisibleColor( other.getInvisibleColor() );
        colorMap( other.getColorMap() );
        unknownColor( other.getUnknownColor() );
        // The hint collection is turned into an array to fit the varargs setter.
        effectsHints( other.getEffectsHints().toArray( new EffectsHint[other.getEffectsHints().size()] ) );
      }
      return ( B ) this;
    }

    @Override
    public TLspLOSCoverageStyle build() {
      return new TLspLOSCoverageStyle( this );
    }

    @Override
    public String toString() {
      final StringBuilder desc = new StringBuilder();

      desc.append( this.getClass().getName() );
      // Only the class name, color map and elevation mode are printed; colors and hints are left
      // out.
      desc.append( "\nColorMap[" ).append( colorMap ).append( "]" );
      desc.append( "\nElevationMode[" ).append( elevationMode ).append( "]" );

      return desc.toString();
    }
  }

  private static class StyleDefaults {
    /**
     * Each breakpoint is paired with the palette entry at the same index: 0 red, 50 the RGB color
     * (220, 100, 10), 100 yellow, 250 green.
     */
    static double[] breakpoints = {0, 50, 100, 250};
    static Color[] palette = {
        Color.red,
        new Color( 220, 100, 10 ),
        Color.yellow,
        Color.green
    };

    public StyleDefaults() {
    }

    public TLcdColorMap createDefaultColorMap() {
      // The map's interval runs from the first to the last breakpoint, here 0 to 250.
      TLcdColorMap defaultColorMap = new TLcdColorMap( new TLcdInterval( breakpoints[ 0 ], breakpoints[ breakpoints.length - 1 ] ), breakpoints, palette );
      // A master opacity of 128 makes default styles report isTransparent as true.
      defaultColorMap.setMasterOpacity( 128 );
      return defaultColorMap;
    }
  }
}
