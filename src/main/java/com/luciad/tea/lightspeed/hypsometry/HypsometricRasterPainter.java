package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.internal.view.lightspeed.painter.raster.TerrainRasterPainter;

/**
 * Painting elevation data as a hypsometric shading styled raster data spread over tiles.
 *
 */
class HypsometricRasterPainter extends TerrainRasterPainter {

  public HypsometricRasterPainter() {
    // Each painter gets its own new terrain provider.
    super(new HypsometryTerrainProvider());
  }

}
