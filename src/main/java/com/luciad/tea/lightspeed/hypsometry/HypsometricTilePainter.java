package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.earth.tileset.ALcdEarthTile;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.internal.earth.util.TLinEarthTileSetUtil;
import com.luciad.internal.lightspeed.view.layer.terrain.TLinRasterShaderProgram;
import com.luciad.internal.lightspeed.view.resources.texture.ColorModelTexture;
import com.luciad.internal.lightspeed.view.resources.vertexarray.ProgramVertexArrayRenderer;
import com.luciad.internal.tea.lightspeed.hypsometry.HypsometryUtil;
import com.luciad.internal.view.lightspeed.painter.earth.EarthVisualRepresentation;
import com.luciad.internal.view.lightspeed.painter.earth.terrain.TerrainTilePainter;
import com.luciad.internal.view.lightspeed.painter.raster.TextureTileKey;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.view.lightspeed.ILspView;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.TLspOpenGLProfile;
import com.luciad.view.lightspeed.TLspPaintPass;
import com.luciad.view.lightspeed.TLspPaintProgress;
import com.luciad.view.lightspeed.TLspViewServices;
import com.luciad.view.lightspeed.services.glcache.ALspGLResource;
import com.luciad.view.lightspeed.services.glcache.ILspGLResourceCache;
import com.luciad.view.lightspeed.services.vertexarray.ILspVertexArrayRenderer;
import com.luciad.view.lightspeed.style.TLspRasterStyle;
import com.luciad.view.lightspeed.util.opengl.glsl.TLspShaderProgram;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.awt.image.IndexColorModel;
import java.nio.FloatBuffer;
import java.util.List;

/**
 * Tile painter responsible for painting a hypsometric terrain.
 * The hypsometric shading is done on the GPU, by the shader of the {@link TLspHypsometricShadingStyle}.
 */
class HypsometricTilePainter extends TerrainTilePainter {

  /**
   * Hypsometric shading needs two-channel and float textures on top of the minimum Lightspeed
   * profile.
   */
  private static final TLspOpenGLProfile glProfile = new TLspOpenGLProfile(
    TLspOpenGLProfile.LIGHTSPEED_MINIMUM,
    TLspOpenGLProfile.LIGHTSPEED_MINIMUM.getMajorVersion(),
    TLspOpenGLProfile.LIGHTSPEED_MINIMUM.getMinorVersion(),
    new String[]{"GL_ARB_texture_rg",
                 "GL_ARB_texture_float"});

  private final Object paintKey = new com.luciad.internal.lightspeed.util.boundary.NamedKey("HypsometricTilePainter");

  private TLspHypsometricShadingStyle hypsometricStyle;
  private TLspRasterStyle rasterStyle;

  private TLspShaderProgram shaderProgram;

  HypsometricTilePainter() {
    // Color mapping is off because colors come from the shader, not from the raster's color model.
    super(HypsometryUtil.createPainterConfig());
    setColorMappingEnabled(false);
  }

  public void setStyles(TLspHypsometricShadingStyle aHypsometricShadingStyle,
                        TLspRasterStyle aRasterStyle) {
    this.hypsometricStyle = aHypsometricShadingStyle;
    this.rasterStyle = aRasterStyle;

    if (aRasterStyle != null) {
      setRasterStyle(aRasterStyle, null);
      setColorMappingEnabled(false);
      // A border of 2 matches the kernel radius used in setUpTile, so edge normals have neighbor
      // samples.
      setTextureBorder(2);
    }
  }

  @Override
  public TLspOpenGLProfile getRequiredOpenGLProfile() {
    return TLspOpenGLProfile.getSuperSet(new TLspOpenGLProfile[]{super.getRequiredOpenGLProfile(), glProfile});
  }

  @Override
  public TLspPaintProgress paintTiles(ILcdGLDrawable aGLDrawable, EarthVisualRepresentation aVrep, ILcdEarthTileSet aTileSet, List<ALcdEarthTile> aTiles, TLspPaintPass aPass, TLspContext aContext) {
    // Returns early so no GL state is bound when there are no tiles.
    if (aTiles.isEmpty()) {
      // Nothing to paint
      return TLspPaintProgress.COMPLETE;
    }

    ILcdGL gl = aGLDrawable.getGL();
    ILspView view = aContext.getView();
    TLspViewServices services = view.getServices();
    ILspGLResourceCache glResourceCache = services.getGLResourceCache();
    ILspVertexArrayRenderer vertexArrayRenderer = services.getVertexArrayRenderer();

    // Get the texture idx2rgb color model
    IndexColorModel indexColorModel = hypsometricStyle.getColorModel();

    // Prep the texture
    Object[] keys = new Object[]{view, paintKey, System.identityHashCode(indexColorModel)};
    ColorModelTexture colorModelTexture = (ColorModelTexture) glResourceCache.get(keys);
    if (colorModelTexture == null) {
      colorModelTexture = new ColorModelTexture("Hypsometry", indexColorModel);
      glResourceCache.put(keys, colorModelTexture);
    }
    // Bind the color model texture to texture unit 1
    gl.glActiveTexture(ILcdGL.GL_TEXTURE1);
    colorModelTexture.bind(aGLDrawable);
    gl.glActiveTexture(ILcdGL.GL_TEXTURE0);

    // Set up shader
    final ALspHypsometricShader shader = hypsometricStyle.getShader();
    // One program per shader class and view, so shaders of the same class share a cached program.
    keys = new Object[]{view, paintKey, shader.getClass()};
    TLspShaderProgram program = (TLspShaderProgram) glResourceCache.get(keys);
    if (program == null) {
      program = shader.createShaderProgram(aGLDrawable);
      glResourceCache.put(keys, program);
    }

    // Kept in a field so setUpTile can set per-tile uniforms during super.paintTiles.
    shaderProgram = program;
    shaderProgram.bind(aGLDrawable);
    shaderProgram.setUniformData(gl, "raster", 0);
    shaderProgram.setUniformData(gl, "color_texture", 1);

    // Set unknown value color
    float[] color = new float[4];
    hypsometricStyle.getUnknownValueColor().getRGBComponents(color);
    shaderProgram.setUniformData(gl, "unknown_value_color", 4, FloatBuffer.wrap(color));

    // Set remaining shader state
    // Set image filters (if any)
    TLinRasterShaderProgram.setUpImageFilterShaderState(program, gl, rasterStyle);
    // Set custom uniform state by the shader
    shader.applyUniforms(aGLDrawable, shaderProgram, aContext);

    // Paint using the tile painter
    if (vertexArrayRenderer instanceof ProgramVertexArrayRenderer) {
      ((ProgramVertexArrayRenderer) vertexArrayRenderer).setShaderProgram(program);
    }
    // The renderer uses our program only for this call and is reset to null afterwards.
    TLspPaintProgress paintProgress = super.paintTiles(aGLDrawable, aVrep, aTileSet, aTiles, aPass, aContext);
    if (vertexArrayRenderer instanceof ProgramVertexArrayRenderer) {
      ((ProgramVertexArrayRenderer) vertexArrayRenderer).setShaderProgram(null);
    }

    // Unset everything again
    shader.unbind(aGLDrawable, aContext);
    shaderProgram.unbind(aGLDrawable);
    // Cleared so setUpTile cannot use a program that is no longer bound.
    shaderProgram = null;

    gl.glActiveTexture(ILcdGL.GL_TEXTURE1);
    colorModelTexture.unbind(aGLDrawable);
    gl.glActiveTexture(ILcdGL.GL_TEXTURE0);

    return paintProgress;
  }

  /**
   * Sets the per-tile shader uniforms for a tile that has a texture.
   *
   * @param aGLDrawable     the drawable we're painting on
   * @param aTileSet        the tile set the tile belongs to
   * @param aContext        the context in which we're painting
   * @param aTile           the tile that needs to be painted
   * @param aMosaicTileKey  the mosaic tile key
   * @param aTextureMatrix  the transformation from texture space to data space
   * @param aTextureHandler the texture of the tile
   */
  protected void setUpTile(ILcdGLDrawable aGLDrawable, ILcdEarthTileSet aTileSet, TLspContext aContext, ALcdEarthTile aTile, TextureTileKey aMosaicTileKey, FloatBuffer aTextureMatrix, ALspGLResource aTextureHandler) {
    // Tiles without a texture key get no per-tile uniforms.
    if (aMosaicTileKey != null) {
      // Painting a tile with a texture: fill our shader with the necessary data
      ILcdGL gl = aGLDrawable.getGL();
      int tileWidth = aMosaicTileKey.getTextureWidth();
      int tileHeight = aMosaicTileKey.getTextureHeight();
      // The height data is available on a grid. Some of the values on the edge of the grid need to be discarded to be able
      // to create a normal at the edge of the data. The extra grid points are requested using the texture offset and texture size uniforms.
      int kernelRadius = 2;
      // Scale relates elevation units to the tile's ground spacing, which the shader needs to
      // derive normals.
      double elevationScale = HypsometryUtil.computeElevationScale(TLinEarthTileSetUtil.getTileBounds(aTileSet, aMosaicTileKey.getTileLevel(), aMosaicTileKey.getTileX(), aMosaicTileKey.getTileY(), (ILcdGeoReference) aContext.getModelReference()),
                                                                   (ILcdGeoReference) aContext.getModelReference(),
                                                                   tileWidth,
                                                                   tileHeight);
      shaderProgram.setUniformData(gl, "texture_offset", kernelRadius);
      // Altitude exaggeration is applied here so shading slopes match the exaggerated terrain.
      shaderProgram.setUniformData(gl, "elevation_scale", (float) elevationScale * aContext.getView().getAltitudeExaggerationFactor());
      // Example: a 256 by 256 tile with radius 2 samples a 260 by 260 texture.
      shaderProgram.setUniformData(gl, "rasterTextureSize", tileWidth + 2 * kernelRadius, tileHeight + 2 * kernelRadius);
    }
  }
}
