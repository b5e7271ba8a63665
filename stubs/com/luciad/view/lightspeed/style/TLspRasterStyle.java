// Stand-in for the missing host type com.luciad.view.lightspeed.style.TLspRasterStyle, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.style;

import java.awt.image.ColorModel;

public class TLspRasterStyle extends ALspStyle {
  private final double fStartResolutionFactor;
  private final ColorModel fColorModel;

  private TLspRasterStyle(Builder<?> aBuilder) {
    // Key 0 makes every raster style in this stub equal to every other, whatever its settings,
    // unlike Lightspeed, where styles compare by their properties.
    super(0);
    fStartResolutionFactor = aBuilder.fStartResolutionFactor;
    fColorModel = aBuilder.fColorModel;
  }

  public static Builder<?> newBuilder() {
    return new Builder<>();
  }

  @Override
  public Builder<?> asBuilder() {
    return newBuilder().all(this);
  }

  public ColorModel getColorModel() {
    return fColorModel;
  }

  public static class Builder<B extends Builder<B>> extends ALspStyle.Builder<B> {
    private double fStartResolutionFactor = 1.0;
    private ColorModel fColorModel;

    protected Builder() {
    }

    public B startResolutionFactor(double aStartResolutionFactor) {
      fStartResolutionFactor = aStartResolutionFactor;
      return (B) this;
    }

    public B colorModel(ColorModel aColorModel) {
      fColorModel = aColorModel;
      return (B) this;
    }

    @Override
    public B all(ALspStyle aStyle) {
      if (aStyle instanceof TLspRasterStyle) {
        startResolutionFactor(((TLspRasterStyle) aStyle).fStartResolutionFactor);
        colorModel(((TLspRasterStyle) aStyle).fColorModel);
      }
      return (B) this;
    }

    @Override
    public TLspRasterStyle build() {
      return new TLspRasterStyle(this);
    }
  }
}
