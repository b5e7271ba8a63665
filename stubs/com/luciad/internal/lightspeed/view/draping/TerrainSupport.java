// Stand-in for the missing host type com.luciad.internal.lightspeed.view.draping.TerrainSupport, written from this project's callers.
// plain stand-in: keeps the view's terrain model and terrain tile set
package com.luciad.internal.lightspeed.view.draping;

import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.model.ILcdModel;

public class TerrainSupport {
  private final TerrainSource fTerrainSource;
  private final ILcdEarthTileSet fTerrainTileSet;

  public TerrainSupport(ILcdModel aTerrainModel, ILcdEarthTileSet aTerrainTileSet) {
    fTerrainSource = new TerrainSource(aTerrainModel);
    fTerrainTileSet = aTerrainTileSet;
  }

  public TerrainSource getTerrainSource() {
    return fTerrainSource;
  }

  public ILcdEarthTileSet getTerrainTileSet() {
    return fTerrainTileSet;
  }

  public static class TerrainSource {
    private final ILcdModel fTerrainModel;

    public TerrainSource(ILcdModel aTerrainModel) {
      fTerrainModel = aTerrainModel;
    }

    public ILcdModel getTerrainModel() {
      return fTerrainModel;
    }
  }
}
