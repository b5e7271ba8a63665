/*
 * Produces the hypsometric pixels of one tile of an elevation raster, one sub-tile per readTile
 * call. Both readTile variants ignore the file or URL and the image index, and go to
 * createSubTileInfo. It reads the sub-tile's elevations plus the value provider's footprint margin
 * into a matrix, with invalid elevations as NaN and rows flipped so that matrix y grows upward. It
 * then asks the provider for a value per output pixel, maps that value linearly onto the
 * minimum..maximum integer range, and writes it big-endian into a newly allocated buffer segment.
 */
package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;
import com.luciad.format.raster.ILcdTileDecoder;
import com.luciad.format.raster.ILcdTileInfo;
import com.luciad.format.raster.TLcdElevationUtil;
import com.luciad.format.raster.TLcdTileInfo;
import com.luciad.shape.ILcdMatrixView;
import com.luciad.tea.TLcdMatrix;
import com.luciad.util.ILcdBuffer;
import com.luciad.util.ILcdBufferSegment;
import com.luciad.util.TLcdCodecException;

import java.awt.Rectangle;
import java.net.URL;

/**
 * A simple hypsometric tile decoder. It fills a buffer with hypsometric values that a hypsometric
 * value provider computes from the elevation values of a raster tile.
 */
class TLcdHypsometricTileDecoder implements ILcdTileDecoder {

  private static final boolean DEBUG = false;

  private ILcdRaster fRaster;

  /**
   * Which tile of fRaster this decoder reads; every sub-tile comes from it.
   */
  private int tileRow;
  private int tileColumn;
  private int fTileWidth;
  private int fTileHeight;

  /**
   * Output sample type and bits per pixel; each pixel takes fPixelSize / 8 bytes, so the pair must
   * agree with the byte layout written in the switch.
   */
  private int fType;
  private int fPixelSize;

  /**
   * Passed unchanged to the provider for every post.
   */
  private double elevationScale;

  private ILcdHypsometricValueProvider valueProvider;

  /**
   * The integer range that provider values are mapped onto, and the value written where no value
   * can be computed.
   */
  private int minimumValue;
  private int maximumValue;
  private int unknownValue;

  public TLcdHypsometricTileDecoder(
          ILcdRaster aRaster,
          int aTileRow, int aTileColumn, int aTileWidth, int aTileHeight,
          int aType, int aPixelSize, double aElevationScale, ILcdHypsometricValueProvider aHypsometricValueProvider,
          int aMinimumValue, int aMaximumValue, int aUnknownValue ) {
    fRaster = aRaster;
    tileRow = aTileRow;
    tileColumn = aTileColumn;
    fTileWidth = aTileWidth;
    fTileHeight = aTileHeight;
    fType = aType;
    fPixelSize = aPixelSize;
    elevationScale = aElevationScale;
    valueProvider = aHypsometricValueProvider;
    minimumValue = aMinimumValue;
    maximumValue = aMaximumValue;
    unknownValue = aUnknownValue;
  }

  public ILcdTileInfo readTile( String aFileName, int aImageIndex, int aSubTileWidth, int aSubTileHeight, int aSubTileRowIndex, int aSubTileColumnIndex, ILcdBuffer aBuffer ) throws TLcdCodecException {
    return createSubTileInfo(aSubTileWidth, aSubTileHeight, aSubTileRowIndex, aSubTileColumnIndex, aBuffer);
  }

  public ILcdTileInfo readTile( URL aURL, int aImageIndex, int aSubTileWidth, int aSubTileHeight, int aSubTileRowIndex, int aSubTileColumnIndex, ILcdBuffer aBuffer ) throws TLcdCodecException {
    return createSubTileInfo(aSubTileWidth, aSubTileHeight, aSubTileRowIndex, aSubTileColumnIndex, aBuffer);
  }

  private ILcdTileInfo createSubTileInfo(int aSubTileWidth, int aSubTileHeight, int aSubTileRowIndex, int aSubTileColumnIndex, ILcdBuffer aBuffer) {
    // A width or height of zero or less makes the whole tile one sub-tile.
    if ( aSubTileWidth <= 0 ) {
      aSubTileWidth = fTileWidth;
    }
    if ( aSubTileHeight <= 0 ) {
      aSubTileHeight = fTileHeight;
    }

    // For example, a 64 by 64 sub-tile at 16 bits takes 64 * 64 * 2 = 8192 bytes, the same number
    // the type 1 branch below writes.
    int count = aSubTileWidth * aSubTileHeight * (fPixelSize / 8);
    ILcdBufferSegment buffer_segment = aBuffer.allocateBufferSegment( count );
    int offset = buffer_segment.getOffset();
    byte[] b = buffer_segment.getBuffer().getByte();

    ILcdTile tile = new BorderAwareTile( fRaster, tileRow, tileColumn );

    Rectangle footPrint = valueProvider.getFootPrint();

    int tile_width = tile.getWidth();
    int tile_height = tile.getHeight();

    int subtile_offset_x = aSubTileColumnIndex * aSubTileWidth;
    int subtile_offset_y = aSubTileRowIndex * aSubTileHeight;

    int matrix_offset_x = subtile_offset_x + footPrint.x;
    // Example: footprint (x -1, y -1, width 2, height 2) and a 4 by 4 sub-tile at index (0, 0)
    // give offsets -1 and 4; matrix column 0 reads tile column -1, and matrix row 0 reads tile row
    // 4 while row 5 reads row -1, so reads can fall outside the tile.
    int matrix_offset_y = subtile_offset_y + aSubTileHeight - 1 - footPrint.y;

    // The matrix is widened by the footprint size so that every output post has the neighbours the
    // provider reads.
    double x_ordinates[] = new double[aSubTileWidth + footPrint.width];
    double y_ordinates[] = new double[aSubTileHeight + footPrint.height];

    // Ordinates start at zero at the matrix corner and step by the raster's tile width or height
    // divided by the tile's pixel count, so the provider sees post spacing in raster units rather
    // than pixels.
    double delta_x = fRaster.getTileWidth() / tile_width;
    double delta_y = fRaster.getTileHeight() / tile_height;

    for ( int index = 0; index < x_ordinates.length; index++ ) {
      x_ordinates[index] = index * delta_x;
    }
    for ( int index = 0; index < y_ordinates.length; index++ ) {
      y_ordinates[index] = index * delta_y;
    }

    double[][] matrix_values = new double[x_ordinates.length][y_ordinates.length];

    int value;
    for ( int y = 0; y < y_ordinates.length; y++ ) {
      for ( int x = 0; x < x_ordinates.length; x++ ) {
        value = tile.retrieveValue( matrix_offset_x + x, matrix_offset_y - y );
        // A post with an invalid elevation becomes NaN; when the provider then returns NaN, the
        // unknown value is written below.
        matrix_values[x][y] = TLcdElevationUtil.isValidElevationValue( value ) ? value : Double.NaN;
      }
    }

    // Example: a provider range of 0 to 1 mapped onto 0 to 255 gives scale 255 and offset 0, so
    // 0.5 becomes (int) 127.5 = 127, because the cast truncates toward zero.
    double value_scale = ( (double) ( maximumValue - minimumValue ) / ( valueProvider.getMaximumValue() - valueProvider.getMinimumValue() ) );
    double value_offset = minimumValue - value_scale * valueProvider.getMinimumValue();

    ILcdMatrixView matrix = new TLcdMatrix( matrix_values, x_ordinates, y_ordinates );

    double value0;

    for ( int y = 0; y < aSubTileHeight; y++ ) {
      for ( int x = 0; x < aSubTileWidth; x++ ) {
        // Maps output pixel (x, y) back to the matrix cell holding tile pixel (subtile_offset_x +
        // x, subtile_offset_y + y); in the example above, x = 0, y = 0 gives cell (1, 4), which
        // was read from tile column 0, row 0.
        value0 = valueProvider.computeValue( matrix, subtile_offset_x - matrix_offset_x + x, matrix_offset_y - subtile_offset_y - y, elevationScale );

        value = Double.isNaN( value0 ) ? unknownValue : (int) ( value_offset + value_scale * value0 );

        // Type 0 stores 8 bit values, type 1 16 bit values, any other type 32 bit values (big endian).
        switch ( fType ) {
        case 0:
          b[offset++] = (byte) value;
          break;
        case 1:
          b[offset++] = (byte) ( value >> 8 );
          b[offset++] = (byte) value;
          break;
        default:
          b[offset++] = (byte) ( value >> 24 );
          b[offset++] = (byte) ( value >> 16 );
          b[offset++] = (byte) ( value >> 8 );
          b[offset++] = (byte) value;
          break;
        }
      }
    }
    // The returned info wraps the filled segment with the sub-tile size, type and pixel size.
    return new TLcdTileInfo( aSubTileWidth, aSubTileHeight, fType, fPixelSize, 0, false, null, buffer_segment );
  }

}
