// Stand-in for the missing host type com.luciad.format.raster.TLcdBufferedTile, written from this project's callers.
// A tile split in subtiles that are decoded on first use through its tile decoder; decoded values are kept.
package com.luciad.format.raster;

import com.luciad.util.ILcdBuffer;
import com.luciad.util.ILcdBufferSegment;
import com.luciad.util.TLcdCodecException;

import java.awt.image.ColorModel;

public class TLcdBufferedTile extends AbstractTile implements ILcdSubtiledTile {

  private final String fFileName;
  private final int fImageIndex;
  private final int fSubTileWidth;
  private final int fSubTileHeight;
  private final ILcdTileDecoder fDecoder;
  private final ILcdBuffer fBuffer;
  private final int fPixelSize;
  private final int fDefaultValue;
  private final int[][][] fSubTiles;

  public TLcdBufferedTile(String aFileName, int aImageIndex, int aWidth, int aHeight,
                          int aSubTileWidth, int aSubTileHeight, ILcdTileDecoder aDecoder, ILcdBuffer aBuffer,
                          int aPixelSize, int aDefaultValue, ColorModel aColorModel) {
    super(aWidth, aHeight, aColorModel);
    fFileName = aFileName;
    fImageIndex = aImageIndex;
    fSubTileWidth = aSubTileWidth > 0 ? aSubTileWidth : aWidth;
    fSubTileHeight = aSubTileHeight > 0 ? aSubTileHeight : aHeight;
    fDecoder = aDecoder;
    fBuffer = aBuffer;
    fPixelSize = aPixelSize;
    fDefaultValue = aDefaultValue;
    fSubTiles = new int[(fHeight + fSubTileHeight - 1) / fSubTileHeight][(fWidth + fSubTileWidth - 1) / fSubTileWidth][];
  }

  @Override
  public int getType() {
    return fPixelSize <= 8 ? 0 : fPixelSize <= 16 ? 1 : 2;
  }

  @Override
  public int getPixelSize() {
    return fPixelSize;
  }

  @Override
  public int getSubTileWidth() {
    return fSubTileWidth;
  }

  @Override
  public int getSubTileHeight() {
    return fSubTileHeight;
  }

  // Pixels outside the tile, or in a subtile that cannot be decoded, give the default value.
  @Override
  public int retrieveValue(int aX, int aY) {
    if (aX < 0 || aY < 0 || aX >= fWidth || aY >= fHeight) {
      return fDefaultValue;
    }
    int[] values = subTile(aY / fSubTileHeight, aX / fSubTileWidth);
    return values == null ? fDefaultValue : values[(aY % fSubTileHeight) * fSubTileWidth + aX % fSubTileWidth];
  }

  private synchronized int[] subTile(int aRow, int aColumn) {
    int[] values = fSubTiles[aRow][aColumn];
    if (values == null) {
      values = decode(aRow, aColumn);
      fSubTiles[aRow][aColumn] = values;
    }
    return values;
  }

  // Copies the decoded values out of the buffer segment, so the buffer may be reused afterwards.
  private int[] decode(int aRow, int aColumn) {
    ILcdTileInfo info;
    try {
      info = fDecoder.readTile(fFileName, fImageIndex, fSubTileWidth, fSubTileHeight, aRow, aColumn, fBuffer);
    } catch (TLcdCodecException e) {
      return null;
    }
    int count = fSubTileWidth * fSubTileHeight;
    int[] values = new int[count];
    if (info == null || info.isAllDefault() || info.getBufferSegment() == null) {
      java.util.Arrays.fill(values, fDefaultValue);
      return values;
    }
    ILcdBufferSegment segment = info.getBufferSegment();
    byte[] bytes = segment.getBuffer().getByte();
    int offset = segment.getOffset();
    int pixelSize = info.getPixelSize() > 0 ? info.getPixelSize() : fPixelSize;
    for (int i = 0; i < count; i++) {
      if (pixelSize <= 8) {
        values[i] = bytes[offset++] & 0xFF;
      } else if (pixelSize <= 16) {
        values[i] = (short) (((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF));
        offset += 2;
      } else {
        values[i] = ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) |
                    ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
        offset += 4;
      }
    }
    return values;
  }
}
