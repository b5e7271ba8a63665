package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdSubtiledTile;
import com.luciad.format.raster.ILcdTile;
import com.luciad.format.raster.ILcdTileDecoder;
import com.luciad.format.raster.TLcdBufferedTile;
import com.luciad.util.ILcdBuffer;

import java.awt.image.ColorModel;

/**
 * A simple hypsometric tile factory, it will create the hypsometry using a hypsometric value
 * provider.
 */
public class TLcdHypsometricTileFactory implements ILcdHypsometricTileFactory {

  private ILcdHypsometricValueProvider valueProvider;

  private int minimumValue;
  private int maximumValue;
  private int unknownValue;

  private ColorModel colorModel;

  private ILcdBuffer fBuffer;

  /**
   * Constructs a new hypsometric tile factory for the given parameters.
   * @param aHypsometricValueProvider the hypsometric value provider.
   * @param aMinimumValue           the minimum value that will be present in the hypsometric tile.
   * @param aMaximumValue           the maximum value that will be present in the hypsometric tile.
   * @param aUnknownValue           the unknown value that will be present in the hypsometric tile if the value cannot be computed.
   * @param aHypsometricColorModel   the color model that can be used to convert the created hypsometry into color values.
   * @param aBuffer                 the buffer in which hypsometric raster data can be stored while creating it.
   */
  public TLcdHypsometricTileFactory( ILcdHypsometricValueProvider aHypsometricValueProvider,
                                     int aMinimumValue,
                                     int aMaximumValue,
                                     int aUnknownValue,
                                     ColorModel aHypsometricColorModel,
                                     ILcdBuffer aBuffer ) {
    valueProvider = aHypsometricValueProvider;
    minimumValue = aMinimumValue;
    maximumValue = aMaximumValue;
    unknownValue = aUnknownValue;
    colorModel = aHypsometricColorModel;
    fBuffer = aBuffer;
  }

  /**
   * Returns the hypsometric provider to generate the hypsometry of individual posts.
   * @return the hypsometric provider.
   */
  public ILcdHypsometricValueProvider getHypsometricValueProvider() {
    return valueProvider;
  }

  /**
   * Returns the minimum value that can be found in the generated hypsometric raster data.
   * @return the minimum value.
   */
  public int getMinimumValue() {
    return minimumValue;
  }

  /**
   * Returns the maximum value that can be found in the generated hypsometric raster data.
   * @return the maximum value.
   */
  public int getMaximumValue() {
    return maximumValue;
  }

  /**
   * Returns the unknown value that can be found in the generated hypsometric raster data.
   * @return the unknown value.
   */
  public int getUnknownValue() {
    return unknownValue;
  }

  /**
   * Returns the color model that can be used to convert the created hypsometry into color values.
   * @return the color model.
   */
  public ColorModel getHypsometricColorModel() {
    return colorModel;
  }

  /**
   * Creates a hypsometric tile based on the raster data.
   * @param aRaster       the raster data for which the hypsometric tile should be generated.
   * @param aTileRow       the tile row index for the tile.
   * @param aTileColumn    the tile column index for the tile.
   * @param aElevationScale the scaling from elevation values to map units.
   * @return the hypsometric tile.
   */
  public ILcdTile createHypsometricTile( ILcdRaster aRaster, int aTileRow, int aTileColumn, double aElevationScale ) {
    // The value range chooses the narrowest pixel type: a range below 256 uses 8 bit pixels and
    // below 65536 uses 16 bit pixels.
    int value_count = maximumValue - minimumValue;
    // Type 0 holds 8 bit values, type 1 16 bit values and type 2 32 bit values.
    int type = ( value_count < 256 ) ? 0 : ( ( value_count < 65536 ) ? 1 : 2 );
    // Pixel size must agree with the type because the decoder writes 1, 2 or 4 bytes per pixel
    // from the type alone.
    int pixel_size = ( type == 0 ) ? 8 : ( ( type == 1 ) ? 16 : 32 );
    // The source tile only supplies the dimensions and subtiling; elevations are read again later
    // by the decoder.
    ILcdTile tile = aRaster.retrieveTile( aTileRow, aTileColumn );

    int tile_width = tile.getWidth();
    int tile_height = tile.getHeight();

    ILcdTileDecoder tile_decoder = new TLcdHypsometricTileDecoder( aRaster, aTileRow, aTileColumn, tile_width, tile_height, type, pixel_size, aElevationScale, valueProvider,
                                                                   minimumValue, maximumValue, unknownValue );

    int subtile_width;
    int subtile_height;
    // Reusing the source subtile size lets the decoder compute one subtile at a time; otherwise
    // the whole tile is a single subtile.
    if ( tile instanceof ILcdSubtiledTile ) {
      ILcdSubtiledTile subtiled_tile = (ILcdSubtiledTile) tile;
      subtile_width = subtiled_tile.getSubTileWidth();
      subtile_height = subtiled_tile.getSubTileHeight();
    } else {
      subtile_width = tile_width;
      subtile_height = tile_height;
    }

    // Values are computed lazily through the decoder into the shared buffer, with unknownValue
    // marking posts that had no valid elevation.
    return new TLcdBufferedTile( "", 0,
                                 tile_width, tile_height,
                                 subtile_width, subtile_height,
                                 tile_decoder,
                                 fBuffer,
                                 pixel_size,
                                 unknownValue,
                                 colorModel );
  }
}
