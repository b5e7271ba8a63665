// Stand-in for the missing host type com.luciad.internal.view.lightspeed.resources.vertexarray.TLinElementArray, written from this project's callers.
// keeps the indices, their count and the primitive type
package com.luciad.internal.view.lightspeed.resources.vertexarray;

import com.luciad.view.lightspeed.services.vertexarray.ILspElementArray;
import com.luciad.view.lightspeed.services.vertexarray.TLspPrimitiveType;

import java.nio.IntBuffer;

public class TLinElementArray implements ILspElementArray {
  private final IntBuffer fIndices;
  private final int fCount;
  private final TLspPrimitiveType fPrimitiveType;

  public TLinElementArray(IntBuffer aIndices, int aCount, TLspPrimitiveType aPrimitiveType) {
    fIndices = aIndices;
    fCount = aCount;
    fPrimitiveType = aPrimitiveType;
  }
}
