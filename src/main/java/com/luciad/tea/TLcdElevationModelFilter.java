package com.luciad.tea;

import com.luciad.format.raster.TLcdElevationUtil;
import com.luciad.model.ILcdModel;
import com.luciad.util.ILcdFilter;

/**
 * <p>Filter for TEA elevation models.</p>
 */
public class TLcdElevationModelFilter implements ILcdFilter {

  /**
   * Array of model types for elevation models.
   */
  public static final String[] TERRAIN_MODEL_TYPES = {
      "DTED", "DMED", "DEM", "DHM", "ETOPO"
  };

  @Override
  public boolean accept(Object aObject) {
    // Non-models are rejected before the cast. TERRAIN_MODEL_TYPES is not consulted here;
    // acceptance depends only on TLcdElevationUtil.
    return aObject instanceof ILcdModel && TLcdElevationUtil.isElevationModel(((ILcdModel) aObject));
  }
}
