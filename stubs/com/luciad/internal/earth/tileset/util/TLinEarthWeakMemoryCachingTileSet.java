// Stand-in for the missing host type com.luciad.internal.earth.tileset.util.TLinEarthWeakMemoryCachingTileSet, written from this project's callers.
// plain stand-in: no tile cache; hands every call on to the wrapped tileset.
package com.luciad.internal.earth.tileset.util;

import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.earth.tileset.util.ALcdEarthTileSetWrapper;

public class TLinEarthWeakMemoryCachingTileSet extends ALcdEarthTileSetWrapper {

  public TLinEarthWeakMemoryCachingTileSet(ILcdEarthTileSet aDelegate) {
    super(aDelegate);
  }
}
