// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.raster.TextureTileKey, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.internal.view.lightspeed.painter.raster;

public class TextureTileKey {
  private final int fTileLevel;
  private final int fTileX;
  private final int fTileY;
  private final int fTextureWidth;
  private final int fTextureHeight;

  public TextureTileKey(int aTileLevel, int aTileX, int aTileY, int aTextureWidth, int aTextureHeight) {
    fTileLevel = aTileLevel;
    fTileX = aTileX;
    fTileY = aTileY;
    fTextureWidth = aTextureWidth;
    fTextureHeight = aTextureHeight;
  }

  public int getTileLevel() {
    return fTileLevel;
  }

  public int getTileX() {
    return fTileX;
  }

  public int getTileY() {
    return fTileY;
  }

  public int getTextureWidth() {
    return fTextureWidth;
  }

  public int getTextureHeight() {
    return fTextureHeight;
  }
}
