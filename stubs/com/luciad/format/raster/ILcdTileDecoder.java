// Stand-in for the missing host type com.luciad.format.raster.ILcdTileDecoder, written from this project's callers.
// Decodes one subtile into a segment of the given buffer: aSubTileWidth * aSubTileHeight values, row by row,
// big endian, pixel size / 8 bytes each.
package com.luciad.format.raster;

import com.luciad.util.ILcdBuffer;
import com.luciad.util.TLcdCodecException;

import java.net.URL;

public interface ILcdTileDecoder {

  ILcdTileInfo readTile(String aFileName, int aImageIndex, int aSubTileWidth, int aSubTileHeight,
                        int aSubTileRowIndex, int aSubTileColumnIndex, ILcdBuffer aBuffer) throws TLcdCodecException;

  ILcdTileInfo readTile(URL aURL, int aImageIndex, int aSubTileWidth, int aSubTileHeight,
                        int aSubTileRowIndex, int aSubTileColumnIndex, ILcdBuffer aBuffer) throws TLcdCodecException;
}
