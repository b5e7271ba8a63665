// Stand-in for the missing host type com.luciad.internal.earth.tileset.util.TLinEarthCoalescingTileSetWrapper, written from this project's callers.
// plain stand-in: no request coalescing; hands every call on to the wrapped tileset.
package com.luciad.internal.earth.tileset.util;

import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.earth.tileset.util.ALcdEarthTileSetWrapper;

public class TLinEarthCoalescingTileSetWrapper extends ALcdEarthTileSetWrapper {

  public TLinEarthCoalescingTileSetWrapper(ILcdEarthTileSet aDelegate) {
    super(aDelegate);
  }
}
