/*
 * Implements a model-to-model transformation that copies coordinates and bounds unchanged in both
 * directions and ignores any source or destination reference. The grid triangle strategy pairs it
 * with polygons that are already in the needed reference.
 */
package com.luciad.internal.tea.viewshed;

import com.luciad.model.ILcdModelReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.TLcdOutOfBoundsException;

/**
 * An identity transformation. Coordinates are not altered.
 */
public class TLinIdentityTransformation implements ILcdModelModelTransformation {

  /**
   * Both reference setters do nothing, so no reference is stored and the results never depend on
   * one.
   */
  @Override
  public void setSourceReference(ILcdModelReference aSourceReference) {
  }

  @Override
  public void setDestinationReference(ILcdModelReference aDestinationReference) {
  }

  @Override
  public void destinationPoint2sourceSFCT(ILcdPoint aDestinationPoint, ILcd3DEditablePoint aSourcePointSFCT) throws TLcdOutOfBoundsException {
    // Writes the input point's coordinates into the output point. The declared out-of-bounds
    // exception is not thrown here.
    aSourcePointSFCT.move3D(aDestinationPoint);
  }

  @Override
  public void sourcePoint2destinationSFCT(ILcdPoint aSourcePoint, ILcd3DEditablePoint aDestinationPointSFCT) throws TLcdOutOfBoundsException {
    aDestinationPointSFCT.move3D(aSourcePoint);
  }

  @Override
  public void sourceBounds2destinationSFCT(ILcdBounds aSourceBounds, ILcd3DEditableBounds aDestinationBoundsSFCT) throws TLcdNoBoundsException {
    // Copies location, width, height and depth one at a time, so bounds at (1, 2, 0) with width 10
    // come out identical.
    aDestinationBoundsSFCT.move3D(aSourceBounds.getLocation());
    aDestinationBoundsSFCT.setWidth(aSourceBounds.getWidth());
    aDestinationBoundsSFCT.setHeight(aSourceBounds.getHeight());
    aDestinationBoundsSFCT.setDepth(aSourceBounds.getDepth());
  }

  /**
   * Does the same copy as the source-to-destination direction, since both directions are the
   * identity.
   */
  public void destinationBounds2sourceSFCT(ILcdBounds aDestinationBounds, ILcd3DEditableBounds aSourceBoundsSFCT) throws TLcdNoBoundsException {
    aSourceBoundsSFCT.move3D(aDestinationBounds.getLocation());
    aSourceBoundsSFCT.setWidth(aDestinationBounds.getWidth());
    aSourceBoundsSFCT.setHeight(aDestinationBounds.getHeight());
    aSourceBoundsSFCT.setDepth(aDestinationBounds.getDepth());
  }
}
