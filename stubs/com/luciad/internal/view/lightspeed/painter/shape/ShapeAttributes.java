// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.shape.ShapeAttributes, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.internal.view.lightspeed.painter.shape;

import com.luciad.internal.view.lightspeed.resources.vertexarray.TLinNonInterleavedVertexAttributeFactory;
import com.luciad.view.lightspeed.services.vertexarray.ILspVertexAttribute;

public class ShapeAttributes {
  public static final ILspVertexAttribute ZERO_ELEVATION_NORMALS = TLinNonInterleavedVertexAttributeFactory.getNonInterleavedVertexAttribute(
      "ZeroElevationNormal", null, ILspVertexAttribute.AttributeType.FLOAT, 1);

  private ShapeAttributes() {
  }
}
