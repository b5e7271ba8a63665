// Stand-in for the missing host type com.luciad.format.raster.ILcdSubtiledTile, written from this project's callers.
package com.luciad.format.raster;

public interface ILcdSubtiledTile extends ILcdTile {

  int getSubTileWidth();

  int getSubTileHeight();
}
