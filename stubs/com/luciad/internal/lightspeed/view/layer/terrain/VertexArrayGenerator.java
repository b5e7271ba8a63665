// Stand-in for the missing host type com.luciad.internal.lightspeed.view.layer.terrain.VertexArrayGenerator, written from this project's callers.
// plain stand-in: generates no vertex data, so the builder's choices are not kept
package com.luciad.internal.lightspeed.view.layer.terrain;

public class VertexArrayGenerator {

  private VertexArrayGenerator() {
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static class Builder {

    private Builder() {
    }

    public Builder withTextureCoordinates() {
      return this;
    }

    public Builder withSkirts() {
      return this;
    }

    public Builder flatten() {
      return this;
    }

    public VertexArrayGenerator build() {
      return new VertexArrayGenerator();
    }
  }
}
