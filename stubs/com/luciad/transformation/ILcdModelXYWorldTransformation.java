// Stand-in for the missing host type com.luciad.transformation.ILcdModelXYWorldTransformation, written from this project's callers.
// Converts between model coordinates and the 2D world of a view's XY world reference
// (lon/lat for a geodetic world, grid x/y for a grid world).
package com.luciad.transformation;

import com.luciad.model.ILcdModelReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.view.ILcdXYWorldReference;

public interface ILcdModelXYWorldTransformation {

  void setModelReference(ILcdModelReference aModelReference);

  void setXYWorldReference(ILcdXYWorldReference aXYWorldReference);

  void modelPoint2worldSFCT(ILcdPoint aModelPoint, ILcd2DEditablePoint aWorldPointSFCT) throws TLcdOutOfBoundsException;

  void worldPoint2modelSFCT(ILcdPoint aWorldPoint, ILcd3DEditablePoint aModelPointSFCT) throws TLcdOutOfBoundsException;

  void modelBounds2worldSFCT(ILcdBounds aModelBounds, ILcd2DEditableBounds aWorldBoundsSFCT) throws TLcdNoBoundsException;
}
