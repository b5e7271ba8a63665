// Stand-in for the missing host type com.luciad.internal.view.lightspeed.resources.vertexarray.TLinElementArray, written from this project's callers.
// plain stand-in: nothing reads an element array back, so it keeps nothing
package com.luciad.internal.view.lightspeed.resources.vertexarray;

import com.luciad.view.lightspeed.services.vertexarray.ILspElementArray;
import com.luciad.view.lightspeed.services.vertexarray.TLspPrimitiveType;

import java.nio.IntBuffer;

public class TLinElementArray implements ILspElementArray {

  public TLinElementArray(IntBuffer aIndices, int aCount, TLspPrimitiveType aPrimitiveType) {
  }
}
