// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.earth.terrain.TerrainTilePainter, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.internal.view.lightspeed.painter.earth.terrain;

import com.luciad.earth.tileset.ALcdEarthTile;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.internal.view.lightspeed.painter.earth.EarthTilePainter;
import com.luciad.internal.view.lightspeed.painter.raster.TextureTileKey;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.services.glcache.ALspGLResource;
import com.luciad.view.lightspeed.style.TLspRasterStyle;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.nio.FloatBuffer;

public class TerrainTilePainter extends EarthTilePainter {

  public TerrainTilePainter(PainterConfig aConfig) {
  }

  public void setColorMappingEnabled(boolean aColorMappingEnabled) {
  }

  public void setRasterStyle(TLspRasterStyle aRasterStyle, TLspContext aContext) {
  }

  public void setTextureBorder(int aTextureBorder) {
  }

  protected void setUpTile(ILcdGLDrawable aGLDrawable, ILcdEarthTileSet aTileSet, TLspContext aContext, ALcdEarthTile aTile, TextureTileKey aMosaicTileKey, FloatBuffer aTextureMatrix, ALspGLResource aTextureHandler) {
  }

  public static class PainterConfig {
  }
}
