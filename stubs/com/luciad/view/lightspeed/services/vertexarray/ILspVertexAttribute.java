// Stand-in for the missing host type com.luciad.view.lightspeed.services.vertexarray.ILspVertexAttribute, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.services.vertexarray;

public interface ILspVertexAttribute {
  enum AttributeSemantics {
    POSITION,
    COLOR
  }

  enum AttributeType {
    FLOAT,
    DOUBLE
  }
}
