/*
 * Builds the hypsometric terrain rendering for a domain object. createStyles picks the shading and
 * raster styles. createElevationTileSet turns the object into elevation tiles; the object can be
 * the view's own terrain, an earth tile set, or a single or multilevel raster. getTextureMosaic
 * builds the elevation mosaic from those tiles, and getTileSet chains them into a flat terrain
 * tile set and then an asynchronous one. createTilePainter supplies the painter that colors the
 * elevations, and for the view's terrain a single-use model listener invalidates the
 * representation when the terrain model changes.
 */
package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.earth.tileset.ILcdEarthRasterTileSetCoverage;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.earth.tileset.ILcdEarthTileSetCoverage;
import com.luciad.earth.tileset.util.TLcdEarthImageBuilder;
import com.luciad.format.raster.ILcdMultilevelRaster;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.imaging.ALcdMultilevelImageMosaic;
import com.luciad.imaging.operator.ALcdImageOperatorChain;
import com.luciad.internal.earth.tileset.util.TLinEarthCoalescingTileSetWrapper;
import com.luciad.internal.earth.tileset.util.TLinEarthNoDisposeTileSetWrapper;
import com.luciad.internal.earth.tileset.util.TLinEarthWeakMemoryCachingTileSet;
import com.luciad.internal.earth.util.TLinEarthTileSetUtil;
import com.luciad.internal.lightspeed.view.draping.TerrainSupport;
import com.luciad.internal.lightspeed.view.layer.terrain.TLinEarthRasterTileSetFactory;
import com.luciad.internal.lightspeed.view.layer.terrain.VertexArrayGenerator;
import com.luciad.internal.lightspeed.view.layer.terrain.VertexArrayTileSet;
import com.luciad.internal.view.lightspeed.painter.earth.EarthTilePainter;
import com.luciad.internal.view.lightspeed.painter.earth.TLinEarthTiledClipMap;
import com.luciad.internal.view.lightspeed.painter.earth.terrain.TLinEarthTerrainVisualRepresentationProvider;
import com.luciad.internal.view.lightspeed.painter.raster.RasterVisualRepresentation;
import com.luciad.internal.view.lightspeed.painter.raster.StyleInfo;
import com.luciad.model.ILcdModelListener;
import com.luciad.model.TLcdModelChangedEvent;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.style.ALspStyle;
import com.luciad.view.lightspeed.style.TLspRasterStyle;

import java.lang.ref.WeakReference;
import java.util.List;

class HypsometryTerrainProvider extends TLinEarthTerrainVisualRepresentationProvider {

  public HypsometryTerrainProvider() {
  }

  @Override
  protected RasterVisualRepresentation createVisualRepresentation(StyleInfo aStyleInfo,
                                                                  TLinEarthTiledClipMap aClipMap,
                                                                  TLspContext aContext) {
    HypsometricTerrainRepresentation vrep = new HypsometricTerrainRepresentation(aStyleInfo, getBaseConfig(), getTerrainConfig(), aClipMap, getTilePainter());
    // Only the view's own terrain gets a listener; representations for other domain objects are
    // not invalidated from here.
    if (aStyleInfo.getDomainObject() instanceof ViewTerrainBounds) {
      TerrainSupport terrainSupport = (TerrainSupport) aContext.getView().getServices().getTerrainSupport();
      // The listener holds the representation weakly, so registering it on the terrain model does
      // not keep a discarded representation reachable.
      terrainSupport.getTerrainSource().getTerrainModel().addModelListener(new HypsometryModelInvalidator(vrep));
    }
    return vrep;
  }

  @Override
  protected Styles createStyles(Object aObject, List<ALspStyle> aStyles, TLspContext aContext) {
    TLspHypsometricShadingStyle hypsometricShadingStyle = null;
    TLspRasterStyle rasterStyle = null;

    // Extract the styles of the layer
    for (ALspStyle style : aStyles) {
      // The first style of each type wins; later shading or raster styles in the list are ignored.
      if (hypsometricShadingStyle == null && style instanceof TLspHypsometricShadingStyle) {
        hypsometricShadingStyle = (TLspHypsometricShadingStyle) style;
      }
      if (rasterStyle == null && style instanceof TLspRasterStyle) {
        rasterStyle = (TLspRasterStyle) style;
      }
    }

    // Without a shading style the result carries no styles and flatten is false, e.g. a list
    // holding only a TLspRasterStyle yields HypsometryStyles(null, null, false).
    if (hypsometricShadingStyle == null) {
      // The layer is not configured for hypsometric shading
      return new HypsometryStyles(null, null, false);
    }

    // We'll do the hypsometric shading, but we need to make sure
    // that the data is not pre-colored.
    if (rasterStyle == null) {
      // Fall back to a default raster style
      rasterStyle = TLspRasterStyle.newBuilder()
                                   .startResolutionFactor(Double.MAX_VALUE)
                                   .build();
    } else if (rasterStyle.getColorModel() != null) {
      // Set the color model to null, so the data is not pre-colored
      rasterStyle = rasterStyle.asBuilder()
                               .colorModel(null)
                               .build();
    }

    // Flattening is decided on the adjusted raster style, after a default was supplied or the
    // color model was stripped.
    boolean flatten = isFlatten(aObject, rasterStyle, aContext);

    return new HypsometryStyles(hypsometricShadingStyle, rasterStyle, flatten);
  }

  @Override
  public EarthTilePainter createTilePainter() {
    return new HypsometricTilePainter();
  }

  protected ILcdEarthTileSet getTileSet(Object aObject,
                                        ALcdMultilevelImageMosaic aTextureMosaic,
                                        TLspContext aContext,
                                        Styles aStyles) {

    // Tiles pass through three stages in order: raw elevation tiles, a flat terrain tile set built
    // from them with the texture mosaic, the styles and the value 0.0, then an asynchronous tile
    // set around that.
    ILcdEarthTileSet baseTileSet = createElevationTileSet(aObject, aContext);
    ILcdEarthTileSet hypsometricTileSet = createHypsometricTileSet(aObject, aContext, baseTileSet, aTextureMosaic, aStyles);
    return createAsynchronousTileSet(aObject, aContext, hypsometricTileSet);

  }

  @Override
  protected TextureMosaicInfo getTextureMosaic(Object aObject, TLspContext aContext, Styles aStyles) {
    // The texture mosaic contains the elevation data of the domain object
    ILcdEarthTileSet tileSet = createElevationTileSet(aObject, aContext);
    // createElevationTileSet returns null both for unknown object types and for earth tile sets
    // without an elevation coverage, so both fail here.
    if (tileSet == null) {
      throw new IllegalArgumentException("Unsupported domain object: " + aObject);
    }
    ILcdEarthRasterTileSetCoverage coverage = TLinEarthTileSetUtil.findRasterCoverage(tileSet, TLinEarthTileSetUtil.ELEVATION_FORMAT,
                                                                                      (ILcdGeoReference) aContext.getModelReference(),
                                                                                      ILcdEarthTileSetCoverage.CoverageType.ELEVATION);
    // A tile set can still lack a raster coverage in the elevation format for the context's model
    // reference; that case fails with its own message.
    if (coverage == null) {
      throw new IllegalArgumentException("Domain object does not contain elevation data: " + aObject);
    }

    ALcdMultilevelImageMosaic mosaic = TLcdEarthImageBuilder.newBuilder()
                                                            .tileSet(tileSet)
                                                            .coverage(coverage)
                                                            .buildMultilevelImageMosaic();
    return new TextureMosaicInfo(mosaic, false);
  }

  @Override
  protected ALcdImageOperatorChain getImagePostFilter() {
    // No image post-filter is applied to the elevation mosaic.
    return null;
  }

  @Override
  protected String getName() {
    return "Hypsometry";
  }

  private ILcdEarthTileSet createElevationTileSet(Object aObject, TLspContext aContext) {
    // Every branch except the view's terrain puts a coalescing wrapper inside a weak memory cache;
    // the view's terrain tile set only gets the no-dispose wrapper.
    if (aObject instanceof ViewTerrainBounds) {
      // The terrain that belongs to the LSP view
      TerrainSupport terrainSupport = (TerrainSupport) aContext.getView().getServices().getTerrainSupport();
      return new TLinEarthNoDisposeTileSetWrapper(terrainSupport.getTerrainTileSet());
    } else if (aObject instanceof ILcdEarthTileSet) {
      ILcdEarthTileSet tileSet = (ILcdEarthTileSet) aObject;
      ILcdEarthRasterTileSetCoverage cov = TLinEarthRasterTileSetFactory.findElevationCoverage(tileSet);
      // Returning null here is what makes getTextureMosaic reject such a tile set.
      if (cov == null) {
        return null;
      }
      return new TLinEarthWeakMemoryCachingTileSet(new TLinEarthCoalescingTileSetWrapper(new TLinEarthNoDisposeTileSetWrapper(tileSet)));
    } else if (aObject instanceof ILcdRaster) {
      // Both raster branches build elevation tiles in the context's model reference with a default
      // raster style whose start resolution factor is Double.MAX_VALUE, the same default
      // createStyles falls back to.
      return new TLinEarthWeakMemoryCachingTileSet(
        new TLinEarthCoalescingTileSetWrapper(
          TLinEarthRasterTileSetFactory.createEarthElevationTileSet((ILcdRaster) aObject,
                                                                    (ILcdGeoReference) aContext.getModelReference(),
                                                                    TLspRasterStyle.newBuilder()
                                                                                   .startResolutionFactor(Double.MAX_VALUE)
                                                                                   .build())));
    } else if (aObject instanceof ILcdMultilevelRaster) {
      return new TLinEarthWeakMemoryCachingTileSet(
        new TLinEarthCoalescingTileSetWrapper(
          TLinEarthRasterTileSetFactory.createEarthElevationTileSet((ILcdMultilevelRaster) aObject,
                                                                    (ILcdGeoReference) aContext.getModelReference(),
                                                                    TLspRasterStyle.newBuilder()
                                                                                   .startResolutionFactor(Double.MAX_VALUE)
                                                                                   .build())));
    }
    // Any other type, including null, yields null.
    return null;
  }

  private ILcdEarthTileSet createHypsometricTileSet(@SuppressWarnings("unused") Object aObject,
                                                    TLspContext aContext,
                                                    ILcdEarthTileSet aElevationTileSet,
                                                    ALcdMultilevelImageMosaic aTextureMosaic,
                                                    Styles aStyles) {

    // The domain object is ignored; only the elevation tiles, the mosaic and the styles shape the
    // result.
    return createFlatTerrainTileSet(aContext, aElevationTileSet, aTextureMosaic, aStyles, 0.0);
  }

  protected VertexArrayGenerator createVertexArrayGenerator(TLspContext aContext, boolean aFlatten) {
    // Every generator emits texture coordinates and skirts; aFlatten only adds the flatten step on
    // top.
    VertexArrayGenerator.Builder builder = VertexArrayGenerator.newBuilder()
                                                               .withTextureCoordinates()
                                                               .withSkirts();
    if (aFlatten) {
      builder.flatten();
    }
    return builder.build();
  }

  @Override
  protected VertexArrayGenerator getVertexArrayGenerator(ILcdEarthTileSet aTileSet) {
    // A VertexArrayTileSet supplies its own generator; any other tile set falls back to the
    // inherited lookup.
    if (aTileSet instanceof VertexArrayTileSet) {
      return ((VertexArrayTileSet) aTileSet).getVertexArrayGenerator();
    } else {
      return super.getVertexArrayGenerator(aTileSet);
    }
  }

  /**
   * Styles that also carry the shading style, which is null when the layer has none; the second
   * base constructor argument is always null here.
   */
  static class HypsometryStyles extends Styles {

    private final TLspHypsometricShadingStyle hypsometricShadingStyle;

    public HypsometryStyles(TLspHypsometricShadingStyle aHypsometricShadingStyle, TLspRasterStyle aRasterStyle, boolean aFlatten) {
      super(aRasterStyle, null, aFlatten);
      this.hypsometricShadingStyle = aHypsometricShadingStyle;
    }

    public final TLspHypsometricShadingStyle getHypsometricShadingStyle() {
      return hypsometricShadingStyle;
    }
  }

  /**
   * Single-use listener: on the first change it unregisters itself from the model that fired, then
   * invalidates the representation if that has not been garbage collected.
   */
  private static class HypsometryModelInvalidator implements ILcdModelListener {

    private WeakReference<HypsometricTerrainRepresentation> vrepRef;

    public HypsometryModelInvalidator(HypsometricTerrainRepresentation aVrep) {
      vrepRef = new WeakReference<>(aVrep);
    }

    @Override
    public void modelChanged(TLcdModelChangedEvent aEvent) {
      // Removing the listener before invalidating means later changes reach only listeners
      // registered by representations created afterwards.
      aEvent.getModel().removeModelListener(this);

      HypsometricTerrainRepresentation vrep = vrepRef.get();
      if (vrep != null) {
        vrep.invalidate();
      }

    }
  }
}
