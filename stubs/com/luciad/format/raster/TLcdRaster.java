// Stand-in for the missing host type com.luciad.format.raster.TLcdRaster, written from this project's callers.
// A raster made of a grid of tiles (tiles[row][column], row 0 at the top) that covers its bounds;
// looks values up by model position.
package com.luciad.format.raster;

import com.luciad.shape.ILcdBounds;

import java.awt.image.ColorModel;

public class TLcdRaster extends AbstractRaster implements ILcdRaster {

  private final double fTileWidth;
  private final double fTileHeight;
  private final ILcdTile[][] fTiles;
  private final double fPixelDensity;
  private final int fDefaultValue;

  public TLcdRaster(ILcdBounds aBounds, double aTileWidth, double aTileHeight, ILcdTile[][] aTiles,
                    double aPixelDensity, int aDefaultValue, ColorModel aColorModel) {
    super(aBounds);
    fTileWidth = aTileWidth;
    fTileHeight = aTileHeight;
    fTiles = aTiles;
    fPixelDensity = aPixelDensity;
    fDefaultValue = aDefaultValue;
  }

  @Override
  public int getTileRowCount() {
    return fTiles.length;
  }

  @Override
  public int getTileColumnCount() {
    return fTiles.length == 0 ? 0 : fTiles[0].length;
  }

  @Override
  public double getTileWidth() {
    return fTileWidth;
  }

  @Override
  public double getTileHeight() {
    return fTileHeight;
  }

  @Override
  public ILcdTile retrieveTile(int aRow, int aColumn) {
    return fTiles[aRow][aColumn];
  }

  @Override
  public double getPixelDensity() {
    return fPixelDensity;
  }

  // Positions outside the tiles give the default value. A pixel covers a half-open cell
  // [x, x + pixel width) and (y - pixel height, y] counted from the top left corner.
  @Override
  public int retrieveValue(double aX, double aY) {
    double dx = aX - fBounds.getLocation().getX();
    double dy = fBounds.getLocation().getY() + fBounds.getHeight() - aY;
    if (dx < 0 || dy < 0 || dx > fBounds.getWidth() || dy > fBounds.getHeight()) {
      return fDefaultValue;
    }
    int column = Math.min((int) Math.floor(dx / fTileWidth), getTileColumnCount() - 1);
    int row = Math.min((int) Math.floor(dy / fTileHeight), getTileRowCount() - 1);
    if (column < 0 || row < 0) {
      return fDefaultValue;
    }
    ILcdTile tile = fTiles[row][column];
    if (tile == null) {
      return fDefaultValue;
    }
    double fx = (dx - column * fTileWidth) / fTileWidth;
    double fy = (dy - row * fTileHeight) / fTileHeight;
    if (fx > 1 || fy > 1) {
      return fDefaultValue;
    }
    int x = Math.min((int) Math.floor(fx * tile.getWidth()), tile.getWidth() - 1);
    int y = Math.min((int) Math.floor(fy * tile.getHeight()), tile.getHeight() - 1);
    return tile.retrieveValue(x, y);
  }
}
