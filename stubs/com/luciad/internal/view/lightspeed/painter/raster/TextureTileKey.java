// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.raster.TextureTileKey, written from this project's callers.
// plain stand-in: the accessors the project reads; the plain tile painter uses no texture mosaic, so nothing makes one
package com.luciad.internal.view.lightspeed.painter.raster;

public abstract class TextureTileKey {

  public abstract int getTileLevel();

  public abstract int getTileX();

  public abstract int getTileY();

  public abstract int getTextureWidth();

  public abstract int getTextureHeight();
}
