// Stand-in for the missing host type com.luciad.format.object3d.ILcd3DMesh, written from this project's callers.
package com.luciad.format.object3d;

import com.luciad.shape.shape3D.ILcd3DEditablePoint;

public interface ILcd3DMesh {

  int getPrimitiveCount();

  ILcd3DPrimitive getPrimitive( int aIndex );

  void getVertexSFCT( int aVertexIndex, ILcd3DEditablePoint aPointSFCT );
}
