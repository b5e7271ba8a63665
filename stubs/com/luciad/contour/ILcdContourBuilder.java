// Stand-in for the missing host type com.luciad.contour.ILcdContourBuilder, written from this project's callers.
// Receives the contours a finder produces: startLevel, then one createContour per contour, then endLevel.
package com.luciad.contour;

import com.luciad.util.ILcdInterval;

public interface ILcdContourBuilder {

  void startLevel( double aValue );

  void startLevel( ILcdInterval aInterval );

  void endLevel();

  void createContour( double[] aXCoordinates, double[] aYCoordinates, int aPointCount, boolean aClosed );
}
