// Stand-in for the missing host type com.luciad.internal.lightspeed.view.draping.TerrainSupport, written from this project's callers.
// plain stand-in: the accessors the project reads; the plain view has no terrain, so nothing makes one
package com.luciad.internal.lightspeed.view.draping;

import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.model.ILcdModel;

public abstract class TerrainSupport {

  public abstract TerrainSource getTerrainSource();

  public abstract ILcdEarthTileSet getTerrainTileSet();

  public abstract static class TerrainSource {

    public abstract ILcdModel getTerrainModel();
  }
}
