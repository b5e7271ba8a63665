package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdMultilevelRaster;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.TLcdMultilevelRaster;

/**
 * <p> <code>TLcdHypsometricMultilevelRasterFactory</code> creates a hypsometric <code>ILcdMultilevelRaster</code>
 * from an <code>ILcdMultilevelRaster</code>.
 * </p> 
 */
public class TLcdHypsometricMultilevelRasterFactory
    implements ILcdHypsometricMultilevelRasterFactory {

  private ILcdHypsometricRasterFactory hypsometricRasterFactory;

  public TLcdHypsometricMultilevelRasterFactory(ILcdHypsometricRasterFactory aHypsometricRasterFactory) {
    hypsometricRasterFactory = aHypsometricRasterFactory;
  }

  /**
   * Retrieves the hypsometric raster factory used by the multilevel raster factory.
   * @return the hypsometric raster factory.
   */
  public ILcdHypsometricRasterFactory getHypsometricRasterFactory() {
    return hypsometricRasterFactory;
  }

  /**
   * <p> Creates a hypsometric <code>ILcdMultilevelRaster</code> from an <code>ILcdMultilevelRaster</code>
   * using the factory's <code>ILcdHypsometricRasterFactory</code> for each level.
   * </p> 
   * @param aMultilevelRaster The input multilevel raster.
   * @param aElevationScale The elevation scale that is passed on to the hypsometric raster factory.
   * @return The computed hypsometric multilevel raster.
   */
  @Override
  public ILcdMultilevelRaster createHypsometricMultilevelRaster(
      ILcdMultilevelRaster aMultilevelRaster,
      double aElevationScale) {
    // Builds one hypsometric raster per level, in the input order, all with the same elevation
    // scale. An input without levels gives an empty result.
    ILcdRaster[] hypsometricRasters = new ILcdRaster[aMultilevelRaster.getRasterCount()];
    for (int i = 0; i < aMultilevelRaster.getRasterCount(); i++) {
      hypsometricRasters[i] = hypsometricRasterFactory.
          createHypsometricRaster(aMultilevelRaster.getRaster(i), aElevationScale);
    }
    // The result reuses the bounds of the input multilevel raster.
    return new TLcdMultilevelRaster(aMultilevelRaster.getBounds(), hypsometricRasters);
  }
}
