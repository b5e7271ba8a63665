// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.earth.terrain.TLinEarthTerrainVisualRepresentationProvider, written from this project's callers.
// plain stand-in: tile sets are handed on unchanged (no asynchronous loading, no flattening)
package com.luciad.internal.view.lightspeed.painter.earth.terrain;

import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.imaging.ALcdMultilevelImageMosaic;
import com.luciad.imaging.operator.ALcdImageOperatorChain;
import com.luciad.internal.lightspeed.view.layer.terrain.VertexArrayGenerator;
import com.luciad.internal.view.lightspeed.painter.earth.EarthTilePainter;
import com.luciad.internal.view.lightspeed.painter.earth.TLinEarthTiledClipMap;
import com.luciad.internal.view.lightspeed.painter.earth.base.BaseConfig;
import com.luciad.internal.view.lightspeed.painter.raster.RasterVisualRepresentation;
import com.luciad.internal.view.lightspeed.painter.raster.StyleInfo;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.style.ALspStyle;
import com.luciad.view.lightspeed.style.TLspRasterStyle;

import java.util.List;

public abstract class TLinEarthTerrainVisualRepresentationProvider {
  private final BaseConfig fBaseConfig = new BaseConfig();
  private final TerrainConfig fTerrainConfig = new TerrainConfig();
  private EarthTilePainter fTilePainter;

  protected abstract RasterVisualRepresentation createVisualRepresentation(StyleInfo aStyleInfo, TLinEarthTiledClipMap aClipMap, TLspContext aContext);

  protected abstract Styles createStyles(Object aObject, List<ALspStyle> aStyles, TLspContext aContext);

  public abstract EarthTilePainter createTilePainter();

  protected abstract TextureMosaicInfo getTextureMosaic(Object aObject, TLspContext aContext, Styles aStyles);

  protected abstract ALcdImageOperatorChain getImagePostFilter();

  protected abstract String getName();

  public BaseConfig getBaseConfig() {
    return fBaseConfig;
  }

  public TerrainConfig getTerrainConfig() {
    return fTerrainConfig;
  }

  public synchronized EarthTilePainter getTilePainter() {
    if (fTilePainter == null) {
      fTilePainter = createTilePainter();
    }
    return fTilePainter;
  }

  protected boolean isFlatten(Object aObject, TLspRasterStyle aRasterStyle, TLspContext aContext) {
    return false;
  }

  protected ILcdEarthTileSet createAsynchronousTileSet(Object aObject, TLspContext aContext, ILcdEarthTileSet aTileSet) {
    return aTileSet;
  }

  protected ILcdEarthTileSet createFlatTerrainTileSet(TLspContext aContext, ILcdEarthTileSet aElevationTileSet, ALcdMultilevelImageMosaic aTextureMosaic, Styles aStyles, double aHeight) {
    return aElevationTileSet;
  }

  protected VertexArrayGenerator getVertexArrayGenerator(ILcdEarthTileSet aTileSet) {
    return VertexArrayGenerator.newBuilder().build();
  }

  public static class TerrainConfig {
  }

  public static class Styles {
    private final TLspRasterStyle fRasterStyle;

    public Styles(TLspRasterStyle aRasterStyle, ALspStyle aOverlayStyle, boolean aFlatten) {
      fRasterStyle = aRasterStyle;
    }

    public TLspRasterStyle getRasterStyle() {
      return fRasterStyle;
    }
  }

  public static class TextureMosaicInfo {

    public TextureMosaicInfo(ALcdMultilevelImageMosaic aMosaic, boolean aFlag) {
    }
  }
}
