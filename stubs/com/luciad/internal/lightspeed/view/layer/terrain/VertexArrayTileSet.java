// Stand-in for the missing host type com.luciad.internal.lightspeed.view.layer.terrain.VertexArrayTileSet, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.internal.lightspeed.view.layer.terrain;

public interface VertexArrayTileSet {
  VertexArrayGenerator getVertexArrayGenerator();
}
