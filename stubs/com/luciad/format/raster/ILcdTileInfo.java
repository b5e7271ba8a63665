// Stand-in for the missing host type com.luciad.format.raster.ILcdTileInfo, written from this project's callers.
// What a tile decoder hands back: the decoded values of one subtile in a buffer segment.
package com.luciad.format.raster;

import com.luciad.util.ILcdBufferSegment;

public interface ILcdTileInfo {

  int getPixelSize();

  boolean isAllDefault();

  ILcdBufferSegment getBufferSegment();
}
