// Stand-in for the missing host type com.luciad.internal.view.lightspeed.resources.vertexarray.TLinNonInterleavedIndexedVertexArray, written from this project's callers.
// keeps one data buffer per vertex attribute; getData hands back what was set
package com.luciad.internal.view.lightspeed.resources.vertexarray;

import com.luciad.view.lightspeed.services.vertexarray.ILspElementArray;
import com.luciad.view.lightspeed.services.vertexarray.ILspVertexAttribute;

import java.nio.Buffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class TLinNonInterleavedIndexedVertexArray implements ILinNonInterleavedIndexedVertexArray {
  private final Map<ILspVertexAttribute, Buffer> fData = new LinkedHashMap<>();

  public TLinNonInterleavedIndexedVertexArray(ILspVertexAttribute[] aVertexAttributes, ILspElementArray[] aElementArrays) {
    if (aVertexAttributes != null) {
      for (ILspVertexAttribute attribute : aVertexAttributes) {
        fData.put(attribute, null);
      }
    }
  }

  public void setVertexAttribute(ILspVertexAttribute aAttribute, Buffer aData) {
    fData.put(aAttribute, aData);
  }

  @Override
  public Buffer getData(ILspVertexAttribute aAttribute) {
    return fData.get(aAttribute);
  }
}
