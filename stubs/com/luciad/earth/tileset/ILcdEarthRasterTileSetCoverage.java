// Stand-in for the missing host type com.luciad.earth.tileset.ILcdEarthRasterTileSetCoverage, written from this project's callers.
// A coverage whose tiles hold raster data.
package com.luciad.earth.tileset;

public interface ILcdEarthRasterTileSetCoverage extends ILcdEarthTileSetCoverage {
}
