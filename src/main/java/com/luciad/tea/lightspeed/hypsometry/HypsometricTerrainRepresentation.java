/*
 * Presents terrain tiles with hypsometric shading by handing styles to its tile painter around
 * each paint pass. While valid, updates are passed on to the base representation. Once invalidate
 * is called, update returns false for good and never reaches the base class. setupShader gives the
 * painter the shading and raster styles, and tearDownShader clears them to null. Both methods cast
 * the tile painter to HypsometricTilePainter; setupShader also casts the styles to
 * HypsometryStyles, so other types throw ClassCastException.
 */
package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.internal.view.lightspeed.painter.earth.EarthTilePainter;
import com.luciad.internal.view.lightspeed.painter.earth.TLinEarthTiledClipMap;
import com.luciad.internal.view.lightspeed.painter.earth.base.BaseConfig;
import com.luciad.internal.view.lightspeed.painter.earth.terrain.TLinEarthTerrainVisualRepresentation;
import com.luciad.internal.view.lightspeed.painter.earth.terrain.TLinEarthTerrainVisualRepresentationProvider;
import com.luciad.internal.view.lightspeed.painter.raster.StyleInfo;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.style.TLspRasterStyle;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

class HypsometricTerrainRepresentation extends TLinEarthTerrainVisualRepresentation {

  /**
   * Starts true. Only invalidate changes it, and nothing in this class sets it back to true.
   */
  private boolean fValid = true;

  HypsometricTerrainRepresentation(StyleInfo aStyleInfo, BaseConfig aBaseConfig, TLinEarthTerrainVisualRepresentationProvider.TerrainConfig aTerrainConfig, TLinEarthTiledClipMap aClipMap, EarthTilePainter aTilePainter) {
    super(aStyleInfo, aBaseConfig, aTerrainConfig, aClipMap, aTilePainter);
  }

  public void invalidate() {
    fValid = false;
  }

  @Override
  public boolean update(TLinEarthTerrainVisualRepresentationProvider.TerrainConfig aTerrainConfig, TLspContext aContext) {
    // The && short-circuits: after invalidate, super.update is not called at all and the result is
    // false.
    return fValid && super.update(aTerrainConfig, aContext);
  }

  protected void setupShader(ILcdGLDrawable aGLDrawable, TLspContext aContext, TLinEarthTerrainVisualRepresentationProvider.Styles aStyles, StyleInfo aStyleInfo) {
    // Throws ClassCastException if the provider supplied styles that are not HypsometryStyles.
    HypsometryTerrainProvider.HypsometryStyles hypStyles = (HypsometryTerrainProvider.HypsometryStyles) aStyles;
    ((HypsometricTilePainter) getTilePainter()).setStyles(hypStyles.getHypsometricShadingStyle(), hypStyles.getRasterStyle());
  }

  /**
   * Resets both styles to null, so the painter keeps no styles from the finished pass.
   */
  protected void tearDownShader(ILcdGLDrawable aGLDrawable, TLspContext aContext, TLinEarthTerrainVisualRepresentationProvider.Styles aStyles, StyleInfo aStyleInfo) {
    ((HypsometricTilePainter) getTilePainter()).setStyles((TLspHypsometricShadingStyle) null, (TLspRasterStyle) null);
  }
}
