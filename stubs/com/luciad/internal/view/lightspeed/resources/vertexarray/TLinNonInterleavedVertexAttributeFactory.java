// Stand-in for the missing host type com.luciad.internal.view.lightspeed.resources.vertexarray.TLinNonInterleavedVertexAttributeFactory, written from this project's callers.
// makes vertex attribute descriptions (name, semantics, type, component count); each call gives a new attribute
package com.luciad.internal.view.lightspeed.resources.vertexarray;

import com.luciad.view.lightspeed.services.vertexarray.ILspVertexAttribute;

public class TLinNonInterleavedVertexAttributeFactory {
  private TLinNonInterleavedVertexAttributeFactory() {
  }

  public static ILspVertexAttribute getNonInterleavedVertexAttribute(String aName, ILspVertexAttribute.AttributeSemantics aSemantics,
                                                                     ILspVertexAttribute.AttributeType aType, int aComponentCount) {
    return new Attribute(aName, aSemantics, aType, aComponentCount);
  }

  public static ILspVertexAttribute getDefaultNonInterleavedVertexAttribute(ILspVertexAttribute.AttributeSemantics aSemantics, int aComponentCount) {
    return new Attribute(aSemantics.name(), aSemantics, ILspVertexAttribute.AttributeType.FLOAT, aComponentCount);
  }

  private static final class Attribute implements ILspVertexAttribute {
    private final String fName;
    private final AttributeSemantics fSemantics;
    private final AttributeType fType;
    private final int fComponentCount;

    private Attribute(String aName, AttributeSemantics aSemantics, AttributeType aType, int aComponentCount) {
      fName = aName;
      fSemantics = aSemantics;
      fType = aType;
      fComponentCount = aComponentCount;
    }

    @Override
    public String toString() {
      return fName;
    }
  }
}
