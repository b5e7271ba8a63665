// Stand-in for the missing host type com.luciad.transformation.ILcdModelXYZWorldTransformation, written from this project's callers.
// Converts model points to the 3D world of a view and back.
package com.luciad.transformation;

import com.luciad.model.ILcdModelReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.TLcdOutOfBoundsException;

public interface ILcdModelXYZWorldTransformation {

  ILcdModelReference getModelReference();

  void modelPoint2worldSFCT(ILcdPoint aModelPoint, ILcd3DEditablePoint aWorldPointSFCT) throws TLcdOutOfBoundsException;

  void worldPoint2modelSFCT(ILcdPoint aWorldPoint, ILcd3DEditablePoint aModelPointSFCT) throws TLcdOutOfBoundsException;
}
