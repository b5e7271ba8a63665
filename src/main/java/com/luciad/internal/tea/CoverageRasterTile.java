package com.luciad.internal.tea;

import com.luciad.format.raster.TLcdShortArrayTile;

import java.util.Arrays;

/**
 * A raster tile of 16 bit values that the coverage computations fill in place. Every pixel starts
 * with the given default value.
 */
public class CoverageRasterTile extends TLcdShortArrayTile {

  private final short[] fValues;

  public CoverageRasterTile( int aWidth, int aHeight, short aDefaultValue ) {
    // The array is made here so the same instance goes to the superclass and is kept for
    // storeValue.
    this( new short[ aWidth * aHeight ], aWidth, aHeight, aDefaultValue );
  }

  private CoverageRasterTile( short[] aValues, int aWidth, int aHeight, short aDefaultValue ) {
    super( aValues, aWidth, aHeight, null );
    Arrays.fill( aValues, aDefaultValue );
    fValues = aValues;
  }

  /**
   * Stores a value in the pixel at column aX and row aY, row 0 being the top row.
   */
  public void storeValue( int aX, int aY, short aValue ) {
    // Stored row by row, unlike CoverageGrid: pixel (3, 2) of a 10 wide tile is at 23.
    fValues[ aX + aY * getWidth() ] = aValue;
  }
}
