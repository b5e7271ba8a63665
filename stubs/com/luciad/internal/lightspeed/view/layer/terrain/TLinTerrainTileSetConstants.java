// Stand-in for the missing host type com.luciad.internal.lightspeed.view.layer.terrain.TLinTerrainTileSetConstants, written from this project's callers.
// the terrain tile set covers the whole earth in a geodetic reference
package com.luciad.internal.lightspeed.view.layer.terrain;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape2D.TLcdLonLatBounds;

public class TLinTerrainTileSetConstants {
  public static final ILcdGeoReference GEO_REFERENCE = new TLcdGeodeticReference();
  public static final ILcdBounds BOUNDS = new TLcdLonLatBounds(-180, -90, 360, 180);

  private TLinTerrainTileSetConstants() {
  }
}
