// Stand-in for the missing host type com.luciad.internal.view.lightspeed.resources.vertexarray.TLinNonInterleavedVertexAttributeFactory, written from this project's callers.
// plain stand-in: each call gives a new vertex attribute, identified by itself
package com.luciad.internal.view.lightspeed.resources.vertexarray;

import com.luciad.view.lightspeed.services.vertexarray.ILspVertexAttribute;

public class TLinNonInterleavedVertexAttributeFactory {
  private TLinNonInterleavedVertexAttributeFactory() {
  }

  public static ILspVertexAttribute getNonInterleavedVertexAttribute(String aName, ILspVertexAttribute.AttributeSemantics aSemantics,
                                                                     ILspVertexAttribute.AttributeType aType, int aComponentCount) {
    return new Attribute();
  }

  public static ILspVertexAttribute getDefaultNonInterleavedVertexAttribute(ILspVertexAttribute.AttributeSemantics aSemantics, int aComponentCount) {
    return new Attribute();
  }

  private static final class Attribute implements ILspVertexAttribute {
  }
}
