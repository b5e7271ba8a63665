// Stand-in for the missing host type com.luciad.internal.earth.tileset.util.TLinEarthNoDisposeTileSetWrapper, written from this project's callers.
// Hands every call on to the wrapped tileset except dispose, so the wrapped tileset stays usable.
package com.luciad.internal.earth.tileset.util;

import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.earth.tileset.util.ALcdEarthTileSetWrapper;

public class TLinEarthNoDisposeTileSetWrapper extends ALcdEarthTileSetWrapper {

  public TLinEarthNoDisposeTileSetWrapper(ILcdEarthTileSet aDelegate) {
    super(aDelegate);
  }

  @Override
  public void dispose() {
  }
}
