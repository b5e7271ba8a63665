/*
 * Marker domain object standing for the view's own terrain; its bounds are a fixed constant, and
 * the provider resolves it to the view's terrain tile set.
 */
package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.internal.lightspeed.view.layer.terrain.TLinTerrainTileSetConstants;
import com.luciad.shape.ILcdBounded;
import com.luciad.shape.ILcdBounds;

class ViewTerrainBounds implements ILcdBounded {

  @Override
  public ILcdBounds getBounds() {
    return TLinTerrainTileSetConstants.BOUNDS;
  }

  @Override
  public String toString() {
    return "Hypsometry based on view\'s terrain";
  }

}
