package com.luciad.tea.hypsometry;

import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.TLcdXYBounds;
import com.luciad.transformation.ILcdModelXYWorldTransformation;
import com.luciad.transformation.TLcdDefaultModelXYWorldTransformation;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.view.ILcdXYWorldReference;

class ElevationScale {

  /**
   * Computes a scale factor for elevation values along the Z axis that compensates between
   * the model and world coordinate systems.
   */
  public static double getElevationScale(ILcdBounds aModelBounds, ILcdXYWorldReference aXYWorldReference, ILcdModelXYWorldTransformation aModelXYWorldTransformation) {
    // Only filled in by the transformation; if that throws, the scale stays 1 before the unit
    // correction.
    ILcd2DEditableBounds world_bounds = new TLcdXYBounds();
    double elevation_scale = 1.;

    try {
      // The elevation scale factor compensates between the model and world coordinate systems.
      aModelXYWorldTransformation.modelBounds2worldSFCT(aModelBounds, world_bounds);
      // Square root of the model-to-world area ratio, a uniform linear factor. Example: model 2 x
      // 2 mapping to world 200 x 200 gives sqrt(4 / 40000) = 0.01. Zero-area world bounds yield
      // infinity.
      elevation_scale = Math.sqrt(
        (aModelBounds.getWidth() * aModelBounds.getHeight()) /
        (world_bounds.getWidth() * world_bounds.getHeight()));
    } catch (TLcdNoBoundsException e) {
      // ignored
    }

    // Compensate for the unit of measure of grid references.
    if (aXYWorldReference instanceof ILcdGridReference) {
      // Applied even when the bounds transformation failed.
      elevation_scale /= ((ILcdGridReference) aXYWorldReference).getUnitOfMeasure();
    }

    return elevation_scale;
  }

  /**
   * Computes a scale factor for elevation values along the Z axis, using a model-world
   * transformation between the given model reference and world reference.
   */
  public static double getElevationScaleForModelReference(ILcdBounds aModelBounds, ILcdModelReference aModelReference, ILcdXYWorldReference aXYWorldReference) {
    TLcdDefaultModelXYWorldTransformation model_xy_world_transformation = new TLcdDefaultModelXYWorldTransformation();
    model_xy_world_transformation.setModelReference(aModelReference);
    model_xy_world_transformation.setXYWorldReference(aXYWorldReference);
    return getElevationScale(aModelBounds, aXYWorldReference, model_xy_world_transformation);
  }
}
