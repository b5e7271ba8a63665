package com.luciad.internal.tea.lightspeed.hypsometry;

import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.internal.view.lightspeed.painter.earth.terrain.TerrainTilePainter;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape2D.TLcdXYPoint;

/**
 * Helpers for the GPU hypsometric tile painter.
 */
public final class HypsometryUtil {

  private HypsometryUtil() {
  }

  /**
   * @return the configuration the hypsometric tile painter hands to its terrain tile painter base.
   */
  public static TerrainTilePainter.PainterConfig createPainterConfig() {
    // A default configuration.
    return new TerrainTilePainter.PainterConfig();
  }

  /**
   * Returns the factor that turns elevations in meters into texels of a tile: one over the texel
   * spacing in meters. As for rasters, the spacing is the square root of the texel area, so that
   * non-square texels get one uniform factor.
   *
   * @param aTileBounds   the bounds of the tile, in aGeoReference
   * @param aGeoReference the reference of the tile
   * @param aWidth        the number of texels along the width of the tile
   * @param aHeight       the number of texels along the height of the tile
   * @return the number of texels per meter of elevation
   */
  public static double computeElevationScale(ILcdBounds aTileBounds, ILcdGeoReference aGeoReference, int aWidth, int aHeight) {
    TLcdXYPoint center = new TLcdXYPoint(aTileBounds.getLocation().getX() + aTileBounds.getWidth() / 2,
                                         aTileBounds.getLocation().getY() + aTileBounds.getHeight() / 2);
    double[] pixelDistances = new double[2];
    // The pixel distances are measured at the tile centre. The result is one over the geometric
    // mean: texels of 30 m by 20 m give a spacing of sqrt(600) ≈ 24.5 m and about 0.041 texels per
    // metre.
    GeoReferenceProjector.computePixelDistances(center, aGeoReference, aGeoReference, aTileBounds, aHeight, aWidth, pixelDistances);
    return 1 / Math.sqrt(pixelDistances[0] * pixelDistances[1]);
  }
}
