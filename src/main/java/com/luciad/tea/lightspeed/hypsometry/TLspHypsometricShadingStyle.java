package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.view.lightspeed.style.ALspStyle;

import java.awt.Color;
import java.awt.Transparency;
import java.awt.image.IndexColorModel;

/**
 * <p>
 * This a style that determines how to render elevation data in a hypsometric layer.
 * </p>
 */
public class TLspHypsometricShadingStyle extends ALspStyle {

  private final ALspHypsometricShader shader;
  private final IndexColorModel colorModel;
  private final Color unknownValueColor;

  private TLspHypsometricShadingStyle(Builder<?> aBuilder) {
    // The style always gets a fixed value of 0 from the superclass constructor.
    super(0);
    shader = aBuilder.shader;
    colorModel = aBuilder.colorModel;
    unknownValueColor = aBuilder.unknownValueColor;
  }

  /**
   * Creates a new builder for styles.
   *
   * @return a new builder for styles.
   */
  public static Builder<?> newBuilder() {
    return new Builder<>();
  }

  @Override
  public Builder<?> asBuilder() {
    return newBuilder().all(this);
  }

  /**
   * Returns the shader for this style.
   *
   * @return the shader for this style.
   */
  public ALspHypsometricShader getShader() {
    return shader;
  }

  /**
   * Returns the color model for this style.
   *
   * @return the color model for this style.
   */
  public IndexColorModel getColorModel() {
    return colorModel;
  }

  /**
   * Returns the color for values that are outside of the minimum/maximum range.
   *
   * @return the color for values that are outside of the minimum/maximum range.
   */
  public Color getUnknownValueColor() {
    return unknownValueColor;
  }

  public boolean isTransparent() {
    // The style is transparent if the palette is not opaque or the unknown-value color is not
    // fully opaque. The default unknown-value color has alpha 0, so defaults count as transparent.
    return this.colorModel.getTransparency() != Transparency.OPAQUE || unknownValueColor.getAlpha() != 0xFF;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TLspHypsometricShadingStyle)) {
      return false;
    }

    if (!super.equals(o)) {
      return false;
    }

    TLspHypsometricShadingStyle that = (TLspHypsometricShadingStyle) o;

    // unknownValueColor takes part in equality and hashCode, so styles that differ only in that
    // color compare unequal.
    if (!unknownValueColor.equals(that.unknownValueColor)) {
      return false;
    }
    if (!colorModel.equals(that.colorModel)) {
      return false;
    }
    if (!shader.equals(that.shader)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + shader.hashCode();
    result = 31 * result + colorModel.hashCode();
    result = 31 * result + unknownValueColor.hashCode();
    return result;
  }

  /**
   * Builder for {@link TLspHypsometricShadingStyle hypsometric shading styles}.
   *
   */
  public static class Builder<B extends Builder<B>> extends ALspStyle.Builder<B> {

    /**
     * Fully transparent black, so values outside the range draw nothing by default.
     */
    private static final Color DEFAULT_UNKNOWN_VALUE_COLOR = new Color(0, 0, 0, 0);

    private ALspHypsometricShader shader;
    private IndexColorModel colorModel;
    private Color unknownValueColor = DEFAULT_UNKNOWN_VALUE_COLOR;

    protected Builder() {
    }

    /**
     * Sets the shader on the style being built.
     *
     * @param aShader The shader to set.
     * @return the builder.
     */
    public B shader(ALspHypsometricShader aShader) {
      shader = aShader;
      return (B) this;
    }

    /**
     * Sets the color model on the style being built.
     *
     * @param aColorModel The color model to set.
     * @return the builder.
     */
    public B colorModel(IndexColorModel aColorModel) {
      colorModel = aColorModel;
      return (B) this;
    }

    /**
     * Sets the color to use for values that are outside of the minimum/maximum range.
     *
     * @param aColor The color to use for unknown values.
     * @return the builder.
     */
    public B unknownValueColor(Color aColor) {
      // Rejecting null keeps getUnknownValueColor() and isTransparent() free of nulls.
      if (aColor == null) {
        throw new IllegalArgumentException("Invalid color: " + aColor);
      }
      unknownValueColor = aColor;
      return (B) this;
    }

    @Override
    public B all(ALspStyle aStyle) {
      // A style of another type leaves this builder unchanged and raises no error.
      if (aStyle instanceof TLspHypsometricShadingStyle) {
        TLspHypsometricShadingStyle hypsometricShadingStyle = (TLspHypsometricShadingStyle) aStyle;
        shader(hypsometricShadingStyle.getShader());
        colorModel(hypsometricShadingStyle.getColorModel());
        unknownValueColor(hypsometricShadingStyle.getUnknownValueColor());
      }
      return (B) this;
    }

    @Override
    public TLspHypsometricShadingStyle build() {
      // The shader and color model are required; equals, hashCode and isTransparent dereference
      // them without checks.
      if (shader == null) {
        throw new IllegalStateException("A valid shader must be set");
      }
      if (colorModel == null) {
        throw new IllegalStateException("A valid color model must be set");
      }
      return new TLspHypsometricShadingStyle(this);
    }
  }
}
