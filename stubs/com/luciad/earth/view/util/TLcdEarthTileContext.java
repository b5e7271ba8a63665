// Stand-in for the missing host type com.luciad.earth.view.util.TLcdEarthTileContext, written from this project's callers.
// plain stand-in: keeps state, no rendering. Holds the tiles a painter has for one tileset, by tile ID.
package com.luciad.earth.view.util;

import com.luciad.earth.tileset.ALcdEarthTile;
import com.luciad.earth.util.TLcdEarthTileID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TLcdEarthTileContext {

  private final Map<TLcdEarthTileID, ALcdEarthTile> fTiles = new ConcurrentHashMap<>();

  public TLcdEarthTileContext() {
  }

  public Map<TLcdEarthTileID, ALcdEarthTile> getTiles() {
    return fTiles;
  }
}
