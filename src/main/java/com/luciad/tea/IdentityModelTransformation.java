/*
 * Model-model transformation that leaves coordinates unchanged: each point or bounds conversion
 * copies the input into the side-effect output, the same way in both directions. The source and
 * destination references are ignored, so the mapping is correct only when both sides already share
 * one coordinate system.
 */
package com.luciad.tea;

import com.luciad.model.ILcdModelReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.TLcdOutOfBoundsException;

class IdentityModelTransformation implements ILcdModelModelTransformation {

  /**
   * The reference is not stored, so setting either reference has no effect on later conversions.
   */
  public void setSourceReference(ILcdModelReference aModelReference) {
  }

  public void setDestinationReference(ILcdModelReference aModelReference) {
  }

  public void destinationPoint2sourceSFCT(ILcdPoint aPoint, ILcd3DEditablePoint aPointSFCT) throws TLcdOutOfBoundsException {
    aPointSFCT.move3D(aPoint);
  }

  public void sourcePoint2destinationSFCT(ILcdPoint aPoint, ILcd3DEditablePoint aPointSFCT) throws TLcdOutOfBoundsException {
    aPointSFCT.move3D(aPoint);
  }

  public void sourceBounds2destinationSFCT(ILcdBounds aBounds, ILcd3DEditableBounds aBoundsSFCT) throws TLcdNoBoundsException {
    // The location is copied first, then depth, width and height, so the output gets the input's
    // origin and its extent in all three dimensions.
    aBoundsSFCT.move3D(aBounds.getLocation());
    aBoundsSFCT.setDepth(aBounds.getDepth());
    aBoundsSFCT.setWidth(aBounds.getWidth());
    aBoundsSFCT.setHeight(aBounds.getHeight());
  }

  public void destinationBounds2sourceSFCT(ILcdBounds aBounds, ILcd3DEditableBounds aBoundsSFCT) throws TLcdNoBoundsException {
    aBoundsSFCT.move3D(aBounds.getLocation());
    aBoundsSFCT.setDepth(aBounds.getDepth());
    aBoundsSFCT.setWidth(aBounds.getWidth());
    aBoundsSFCT.setHeight(aBounds.getHeight());
  }
}
