// Stand-in for the missing host type com.luciad.geometry.cartesian.TLcdContourUtil, written from this project's callers.
// Contour levels from aMinLevel to aMaxLevel (both included), spaced linearly or logarithmically.
package com.luciad.geometry.cartesian;

import com.luciad.shape.ILcdMatrixView;

public class TLcdContourUtil {

  // min + i * (max - min) / (n - 1); a single level is aMinLevel.
  public double[] getLinearLevels( ILcdMatrixView aMatrixView, int aNumberOfLevels, double aMinLevel, double aMaxLevel ) {
    double[] levels = new double[ Math.max( 0, aNumberOfLevels ) ];
    for ( int i = 0; i < levels.length; i++ ) {
      levels[ i ] = levels.length == 1 ? aMinLevel : aMinLevel + i * ( aMaxLevel - aMinLevel ) / ( levels.length - 1 );
    }
    return levels;
  }

  // min - 1 + (max - min + 1)^(i / (n - 1)): dense near aMinLevel, sparse near aMaxLevel; works for any sign of min.
  public double[] getLogarithmicLevels( ILcdMatrixView aMatrixView, int aNumberOfLevels, double aMinLevel, double aMaxLevel ) {
    double[] levels = new double[ Math.max( 0, aNumberOfLevels ) ];
    double range = aMaxLevel - aMinLevel + 1;
    for ( int i = 0; i < levels.length; i++ ) {
      levels[ i ] = levels.length == 1 ? aMinLevel : aMinLevel - 1 + Math.pow( range, i / (double) ( levels.length - 1 ) );
    }
    if ( levels.length > 1 ) {
      levels[ levels.length - 1 ] = aMaxLevel;
    }
    return levels;
  }
}
