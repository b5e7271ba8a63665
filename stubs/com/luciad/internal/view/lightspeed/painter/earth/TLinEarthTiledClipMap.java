// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.earth.TLinEarthTiledClipMap, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.internal.view.lightspeed.painter.earth;

public class TLinEarthTiledClipMap {
}
