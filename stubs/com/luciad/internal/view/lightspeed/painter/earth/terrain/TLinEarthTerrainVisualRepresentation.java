// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.earth.terrain.TLinEarthTerrainVisualRepresentation, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.internal.view.lightspeed.painter.earth.terrain;

import com.luciad.internal.view.lightspeed.painter.earth.EarthTilePainter;
import com.luciad.internal.view.lightspeed.painter.earth.TLinEarthTiledClipMap;
import com.luciad.internal.view.lightspeed.painter.earth.base.BaseConfig;
import com.luciad.internal.view.lightspeed.painter.raster.RasterVisualRepresentation;
import com.luciad.internal.view.lightspeed.painter.raster.StyleInfo;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

public class TLinEarthTerrainVisualRepresentation extends RasterVisualRepresentation {
  private final EarthTilePainter fTilePainter;

  public TLinEarthTerrainVisualRepresentation(StyleInfo aStyleInfo, BaseConfig aBaseConfig, TLinEarthTerrainVisualRepresentationProvider.TerrainConfig aTerrainConfig,
                                              TLinEarthTiledClipMap aClipMap, EarthTilePainter aTilePainter) {
    super(aStyleInfo);
    fTilePainter = aTilePainter;
  }

  public boolean update(TLinEarthTerrainVisualRepresentationProvider.TerrainConfig aTerrainConfig, TLspContext aContext) {
    return true;
  }

  public EarthTilePainter getTilePainter() {
    return fTilePainter;
  }

  protected void setupShader(ILcdGLDrawable aGLDrawable, TLspContext aContext, TLinEarthTerrainVisualRepresentationProvider.Styles aStyles, StyleInfo aStyleInfo) {
  }

  protected void tearDownShader(ILcdGLDrawable aGLDrawable, TLspContext aContext, TLinEarthTerrainVisualRepresentationProvider.Styles aStyles, StyleInfo aStyleInfo) {
  }
}
