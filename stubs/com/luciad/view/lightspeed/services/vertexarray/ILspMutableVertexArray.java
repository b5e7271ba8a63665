// Stand-in for the missing host type com.luciad.view.lightspeed.services.vertexarray.ILspMutableVertexArray, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.services.vertexarray;

public interface ILspMutableVertexArray {
  boolean isDirty();

  void setDirty(boolean aDirty);
}
