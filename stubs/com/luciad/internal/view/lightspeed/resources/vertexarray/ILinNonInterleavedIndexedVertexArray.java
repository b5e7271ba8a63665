// Stand-in for the missing host type com.luciad.internal.view.lightspeed.resources.vertexarray.ILinNonInterleavedIndexedVertexArray, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.internal.view.lightspeed.resources.vertexarray;

import com.luciad.view.lightspeed.services.vertexarray.ILspVertexAttribute;

import java.nio.Buffer;

public interface ILinNonInterleavedIndexedVertexArray {
  Buffer getData(ILspVertexAttribute aAttribute);
}
