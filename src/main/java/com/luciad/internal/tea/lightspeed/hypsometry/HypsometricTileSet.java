package com.luciad.internal.tea.lightspeed.hypsometry;

import com.luciad.earth.tileset.ALcdEarthTile;
import com.luciad.earth.tileset.ILcdEarthRasterTileSetCoverage;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.earth.tileset.ILcdEarthTileSetCallback;
import com.luciad.earth.tileset.ILcdEarthTileSetCoverage;
import com.luciad.earth.tileset.TLcdEarthTile;
import com.luciad.earth.tileset.TLcdEarthTileFormat;
import com.luciad.earth.tileset.TLcdEarthTileOperationMode;
import com.luciad.earth.tileset.util.ALcdEarthTileSetWrapper;
import com.luciad.format.raster.ILcdTile;
import com.luciad.internal.earth.util.TLinEarthTileSetUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;

import java.io.IOException;

/**
 * Wraps a tileset with an elevation coverage and adds the hypsometric format: a tile in that format
 * holds the elevations of the requested tile padded by the kernel width on every side with the
 * elevations of the neighbouring tiles, so hypsometric values can be computed up to the tile edges.
 * Padding beyond the tileset holds the unknown elevation. Other formats are passed on to the base
 * tileset.
 */
public class HypsometricTileSet extends ALcdEarthTileSetWrapper {

  public static final TLcdEarthTileFormat HYPSOMETRIC_FORMAT = new TLcdEarthTileFormat(HypsometricTileData.class, "hypsometric");

  private final ILcdEarthTileSet fBaseTileSet;
  private final ILcdEarthRasterTileSetCoverage fElevationCoverage;
  private final int fKernelWidth;

  public HypsometricTileSet(ILcdEarthTileSet aBaseTileSet, ILcdEarthRasterTileSetCoverage aElevationCoverage, int aKernelWidth) {
    super(aBaseTileSet);
    fBaseTileSet = aBaseTileSet;
    fElevationCoverage = aElevationCoverage;
    fKernelWidth = aKernelWidth;
  }

  @Override
  public boolean isFormatSupported(ILcdEarthTileSetCoverage aCoverage, TLcdEarthTileFormat aFormat) {
    // The hypsometric format is offered only for the elevation coverage given at construction,
    // compared by identity.
    return HYPSOMETRIC_FORMAT.equals(aFormat) ? aCoverage == fElevationCoverage : super.isFormatSupported(aCoverage, aFormat);
  }

  @Override
  public void produceTile(ILcdEarthTileSetCoverage aCoverage, int aLevel, long aTileX, long aTileY, ILcdGeoReference aGeoReference,
                          TLcdEarthTileFormat aFormat, TLcdEarthTileOperationMode aMode, ILcdEarthTileSetCallback aCallback, Object aContext) {
    if (!HYPSOMETRIC_FORMAT.equals(aFormat)) {
      super.produceTile(aCoverage, aLevel, aTileX, aTileY, aGeoReference, aFormat, aMode, aCallback, aContext);
      return;
    }
    ALcdEarthTile tile;
    try {
      // Any IOException from the blocking variant is reported as tileNotAvailable with its
      // message; other exceptions are not caught here.
      tile = produceTile(aCoverage, aLevel, aTileX, aTileY, aGeoReference, aFormat, aContext);
    } catch (IOException e) {
      aCallback.tileNotAvailable(aLevel, aTileX, aTileY, aCoverage, aGeoReference, aFormat, aContext, e.getMessage(), e);
      return;
    }
    aCallback.tileAvailable(tile, aContext);
  }

  @Override
  public ALcdEarthTile produceTile(ILcdEarthTileSetCoverage aCoverage, int aLevel, long aTileX, long aTileY, ILcdGeoReference aGeoReference,
                                   TLcdEarthTileFormat aFormat, Object aContext) throws IOException {
    if (!HYPSOMETRIC_FORMAT.equals(aFormat)) {
      return super.produceTile(aCoverage, aLevel, aTileX, aTileY, aGeoReference, aFormat, aContext);
    }
    // A missing centre tile fails the request, while a missing neighbour only leaves its padding
    // unknown.
    ALcdEarthTile center = fBaseTileSet.produceTile(fElevationCoverage, aLevel, aTileX, aTileY, aGeoReference, TLinEarthTileSetUtil.ELEVATION_FORMAT, aContext);
    if (center == null || !(center.getData() instanceof ILcdTile)) {
      throw new IOException("No elevation tile at level " + aLevel + ", x " + aTileX + ", y " + aTileY);
    }
    ILcdTile centerTile = (ILcdTile) center.getData();
    int width = centerTile.getWidth();
    int height = centerTile.getHeight();
    int k = fKernelWidth;
    // A 256 x 256 tile with kernel width 2 gives a 260 x 260 texture. The padding reaches only the
    // eight direct neighbours, so the kernel width must not exceed the tile width or height.
    int textureWidth = width + 2 * k;
    int textureHeight = height + 2 * k;
    // Neighbours indexed [dy + 1][dx + 1], dx to the right and dy upwards; fetched once, on first use.
    ILcdTile[][] tiles = new ILcdTile[3][3];
    // A separate flag is needed because a neighbour that is missing or outside the tileset stays
    // null; without the flag it would be asked for again for every pixel.
    boolean[][] fetched = new boolean[3][3];
    tiles[1][1] = centerTile;
    fetched[1][1] = true;
    // Each level has 2^level tiles along each axis, so neighbours outside 0 to tileCount - 1 are
    // not requested.
    long tileCount = 1L << aLevel;
    // Rows of the data run from the bottom row up, as texture rows do.
    float[] data = new float[textureWidth * textureHeight];
    for (int j = 0; j < textureHeight; j++) {
      for (int i = 0; i < textureWidth; i++) {
        int x = i - k;
        int y = j - k;
        int dx = x < 0 ? -1 : (x < width ? 0 : 1);
        int dy = y < 0 ? -1 : (y < height ? 0 : 1);
        if (!fetched[dy + 1][dx + 1]) {
          fetched[dy + 1][dx + 1] = true;
          long tileX = aTileX + dx;
          long tileY = aTileY + dy;
          if (tileX >= 0 && tileX < tileCount && tileY >= 0 && tileY < tileCount) {
            ALcdEarthTile neighbour = fBaseTileSet.produceTile(fElevationCoverage, aLevel, tileX, tileY, aGeoReference, TLinEarthTileSetUtil.ELEVATION_FORMAT, aContext);
            tiles[dy + 1][dx + 1] = neighbour != null && neighbour.getData() instanceof ILcdTile ? (ILcdTile) neighbour.getData() : null;
          }
        }
        ILcdTile tile = tiles[dy + 1][dx + 1];
        // Tile rows run from the top, so the row counted from the bottom is flipped.
        data[i + j * textureWidth] = tile == null ? Short.MIN_VALUE : tile.retrieveValue(x - dx * width, height - 1 - (y - dy * height));
      }
    }
    ILcdBounds bounds = center.getBounds();
    ILcd2DEditableBounds paddedBounds = bounds.cloneAs2DEditableBounds();
    // The pixel size comes from the centre tile, so the padded bounds grow by k pixels on every
    // side; a one degree tile of 256 pixels with k = 2 grows by 2 / 256 degree per side.
    double pixelWidth = bounds.getWidth() / width;
    double pixelHeight = bounds.getHeight() / height;
    paddedBounds.move2D(bounds.getLocation().getX() - k * pixelWidth, bounds.getLocation().getY() - k * pixelHeight);
    paddedBounds.setWidth(textureWidth * pixelWidth);
    paddedBounds.setHeight(textureHeight * pixelHeight);
    HypsometricTileData tileData = new HypsometricTileData(textureWidth, textureHeight, data);
    // The minimal tile shares the padded data but keeps the bounds of the requested tile.
    ALcdEarthTile minimalTile = new TLcdEarthTile(bounds, tileData, aLevel, aTileX, aTileY, aCoverage, aGeoReference, HYPSOMETRIC_FORMAT);
    return new PaddedTile(paddedBounds, tileData, aLevel, aTileX, aTileY, aCoverage, aGeoReference, minimalTile);
  }

  /**
   * The elevations of a padded tile, row by row from the bottom row.
   */
  public static class HypsometricTileData {

    private final int fTextureWidth;
    private final int fTextureHeight;
    /**
     * The array is kept as given, not copied.
     */
    private final float[] fData;

    public HypsometricTileData(int aTextureWidth, int aTextureHeight, float[] aData) {
      fTextureWidth = aTextureWidth;
      fTextureHeight = aTextureHeight;
      fData = aData;
    }

    public int getTextureWidth() {
      return fTextureWidth;
    }

    public int getTextureHeight() {
      return fTextureHeight;
    }

    public float[] getData() {
      return fData;
    }
  }

  /**
   * A tile whose bounds include the padding; its minimal tile has the bounds of the requested tile.
   */
  private static class PaddedTile extends ALcdEarthTile {

    private final ALcdEarthTile fMinimalTile;

    PaddedTile(ILcdBounds aBounds, HypsometricTileData aData, int aLevel, long aTileX, long aTileY,
               ILcdEarthTileSetCoverage aCoverage, ILcdGeoReference aGeoReference, ALcdEarthTile aMinimalTile) {
      super(aBounds, aData, aLevel, aTileX, aTileY, aCoverage, aGeoReference, HYPSOMETRIC_FORMAT);
      fMinimalTile = aMinimalTile;
    }

    @Override
    public ALcdEarthTile getMinimalTile() {
      return fMinimalTile;
    }
  }
}
