// Stand-in for the missing host type com.luciad.internal.lightspeed.view.layer.terrain.VertexArrayGenerator, written from this project's callers.
// plain stand-in: remembers which vertex data it would generate
package com.luciad.internal.lightspeed.view.layer.terrain;

public class VertexArrayGenerator {
  private final boolean fTextureCoordinates;
  private final boolean fSkirts;
  private final boolean fFlatten;

  private VertexArrayGenerator(Builder aBuilder) {
    fTextureCoordinates = aBuilder.fTextureCoordinates;
    fSkirts = aBuilder.fSkirts;
    fFlatten = aBuilder.fFlatten;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {
    private boolean fTextureCoordinates;
    private boolean fSkirts;
    private boolean fFlatten;

    private Builder() {
    }

    public Builder withTextureCoordinates() {
      fTextureCoordinates = true;
      return this;
    }

    public Builder withSkirts() {
      fSkirts = true;
      return this;
    }

    public Builder flatten() {
      fFlatten = true;
      return this;
    }

    public VertexArrayGenerator build() {
      return new VertexArrayGenerator(this);
    }
  }
}
