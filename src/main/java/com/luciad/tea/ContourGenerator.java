package com.luciad.tea;

import com.luciad.contour.ILcdContourBuilder;
import com.luciad.geometry.cartesian.ILcdContourFactory;
import com.luciad.geometry.cartesian.TLcdContourUtil;
import com.luciad.internal.util.contour.TLinPolygonContourFinder;
import com.luciad.internal.util.logging.TLinFilteredLogger;
import com.luciad.shape.ILcdMatrixView;
import com.luciad.shape.ILcdValuedPolygon;
import com.luciad.util.ILcdFunction;
import com.luciad.util.ILcdInterval;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

/**
 * A contour generator that transforms a rectangular grid of values into
 * valued polygon contours, created by the configured contour factory.
 * <p/>
 * Contour levels for which {@link #isUseInterpolation(double,double)} returns <code>false</code>
 * are passed to the contour finder as special values.
 */
class ContourGenerator {

  /**
   * The logger is static and can be replaced by setClassTraceOn or setTraceOn, so a trace change
   * on one instance affects every ContourGenerator.
   */
  private static ILcdLogger logger = TLcdLoggerFactory.getLogger(ContourGenerator.class.getName());

  private ILcdContourFactory contourFactory;
  private TLcdContourUtil contourUtil = new TLcdContourUtil();

  private boolean autoClearOn = true;
  private boolean timingOn = false;

  private InterpolatingContourFinder contourFinder;

  /**
   * Constructs a new ContourGenerator.
   */
  ContourGenerator() {
    // The finder is an inner class so that it can call back into isUseInterpolation on this
    // generator; overriding that method changes which levels count as special.
    contourFinder = new InterpolatingContourFinder();
    // Wrap-around in X is always enabled here, whatever isWrapAround would report for the grid
    // that is passed in later.
    contourFinder.setWrapAroundX( true );
  }

  /**
   * Returns whether trace messages will be logged.
   *
   * @return <code>true</code> if trace messages will be logged.
   */
  public boolean isTraceOn() {
    return logger.isTraceEnabled();
  }

  /**
   * Sets whether trace messages will be logged for this class.
   * @param aTraceOn the new trace on.
   */
  public static void setClassTraceOn( boolean aTraceOn ) {
    logger = TLinFilteredLogger.setClassTraceOn( logger, aTraceOn );
  }

  /**
   * Sets whether trace messages will be logged.
   * @param aTraceOn the new trace on.
   */
  public void setTraceOn( boolean aTraceOn ) {
    // This replaces the shared static logger, so the new trace setting is seen by all instances
    // and not only by this one.
    logger = TLinFilteredLogger.setTraceOn( logger, this, aTraceOn );
  }

  public boolean isTimingOn() {
    return timingOn;
  }

  public void setTimingOn( boolean aTimingOn ) {
    timingOn = aTimingOn;
  }

  /**
   * Removes the status listener from the contourFinder.
   * @param aStatusListener the status listener that should be removed.
   */
  public void removeStatusListener( ILcdStatusListener aStatusListener ) {
    contourFinder.removeStatusListener( aStatusListener );
  }

  /**
   * Adds a status listener to the contourFinder.
   * @param aStatusListener the status listener.
   */
  public void addStatusListener( ILcdStatusListener aStatusListener ) {
    contourFinder.addStatusListener( aStatusListener );
  }

  public boolean isAutoClearOn() {
    return autoClearOn;
  }

  /**
   * Sets the auto clear flag.
   * <p/>
   * The default is <code>true</code>.
   *
   * @param aAutoClearOn the new auto clear flag.
   */
  public void setAutoClearOn( boolean aAutoClearOn ) {
    autoClearOn = aAutoClearOn;
  }

  /**
   * Specifies whether the edges of a contour level will be optimized.
   * @param aOptimizedEdges whether or not to optimize the contour level edges.
   */
  public void setOptimizedEdges( boolean aOptimizedEdges ) {
    contourFinder.setOptimizedEdges( aOptimizedEdges );
  }

  /**
   * Returns whether the edges of a contour level will be optimized.
   *
   * @return whether the edges of a contour level will be optimized.
   */
  public boolean isOptimizedEdges() {
    return contourFinder.isOptimizedEdges();
  }

  /**
   * Sets whether contour edges are closed around lower values.
   * @param aCloseEdgesAroundLower <code>true</code> to close edges around lower values.
   */
  public void setCloseEdgesAroundLower( boolean aCloseEdgesAroundLower ) {
    contourFinder.setCloseEdgesAroundLower( aCloseEdgesAroundLower );
  }

  /**
   * Whether contour edges are closed around lower values.
   * @return <code>true</code> if contour edges are closed around lower values otherwise
   * <code>false</code>.
   */
  public boolean isCloseEdgesAroundLower() {
    return contourFinder.isCloseEdgesAroundLower();
  }

  /**
   * Returns whether interpolation is used for float values.
   * @param aLowerValue the lower value of the contour line.
   * @param aHigherValue the higher value of the contour line.
   * @return Boolean if to use or not to use interpolation.
   */
  protected boolean isUseInterpolation( double aLowerValue, double aHigherValue ) {
    // With the default of true, no level is ever treated as special and every level goes into the
    // interpolated values array.
    return true;
  }

  /**
   * Sets the contour factory to use when generating contours.
   * @param aContourFactory the contour factory to use when generating contours.
   */
  public void setContourFactory( ILcdContourFactory aContourFactory ) {
    // This must be called before applyOnAllContours produces any contour; otherwise applyFunction
    // dereferences a null factory.
    contourFactory = aContourFactory;
  }

  /**
   * Computes the contour paths starting from an altitude grid and applies the given
   * function to every generated contour path.
   *
   * @param aFunction the contour path function.
   * @param aMatrixView the multi-dimensional matrix;
   * for elevation grids (typically a altitude grid).
   * @param aNumberOfLevels the number of contour levels that are generated by this method.
   * @param aLogInterval if logaritmically scaled contour level values should be generated otherwise
   * the contour level values are scaled linearly between the minLevel and the maxLevel values.
   * @param aMaxLevel maximum valued level.
   * @param aMinLevel minimum valued level.
   * @return the number of generated contour paths.
   */
  public int applyOnAllContours( ILcdFunction aFunction, ILcdMatrixView aMatrixView, int aNumberOfLevels, boolean aLogInterval, double aMaxLevel, double aMinLevel ) {
    double contour_levels[];
    if ( aLogInterval ) {
      // Both helpers receive min before max, although this method takes max before min.
      contour_levels = contourUtil.getLogarithmicLevels( aMatrixView, aNumberOfLevels, aMinLevel, aMaxLevel );
    }
    else {
      contour_levels = contourUtil.getLinearLevels( aMatrixView, aNumberOfLevels, aMinLevel, aMaxLevel );
    }

    if ( logger.isTraceEnabled() ) {
      if ( aLogInterval ) {
        logger.trace( "Logarithmic contour levels: " );
      }
      else {
        logger.trace( "Linear contour levels: " );
      }
      // This loop assumes the helper returned at least aNumberOfLevels entries; a shorter array
      // would throw ArrayIndexOutOfBoundsException while tracing.
      for ( int i = 0; i < aNumberOfLevels; i++ ) {
        logger.trace( i + ": " + contour_levels[ i ] );
      }
    }

    return applyOnAllContours( aFunction, aMatrixView, contour_levels );
  }

  /**
   * Computes the contour paths starting from an altitude grid and applies the given
   * function to every generated contour path.
   *
   * @param aFunction the contour path function.
   * @param aMatrixView the multi-dimensional matrix;
   * for elevation grids (typically a altitude grid).
   * @param aContourLevels an array of contour line values.
   * @return the number of generated contour paths.
   */
  public int applyOnAllContours( ILcdFunction aFunction, ILcdMatrixView aMatrixView, double[] aContourLevels ) {
    // The count is kept in a one-element array because the anonymous builder cannot assign to a
    // local variable, only change the contents of an effectively final one.
    final int[] contourCount = { 0 };

    ILcdContourBuilder contourBuilder = new ILcdContourBuilder() {

      private double level;

      @Override
      public void startLevel( double aValue ) {
        level = aValue;
      }

      @Override
      public void startLevel( ILcdInterval aInterval ) {
        // For an interval level only its minimum is kept, so polygons built from it carry the
        // lower bound as their value.
        level = aInterval.getMin();
      }

      @Override
      public void endLevel() {
      }

      @Override
      public void createContour( double[] aXCoordinates, double[] aYCoordinates, int aPointCount, boolean aClosed ) {
        // Each contour gets the level from the most recent startLevel call, so the finder is
        // relied on to call startLevel before creating contours for that level.
        contourCount[0] = applyFunction( level, aXCoordinates, aYCoordinates, aPointCount, aFunction, contourCount[0] );
      }
    };

    // The two passes partition the levels into interpolated and special ones while keeping their
    // input order. For example, levels {10, 20, 30} with 20 special give values {10, 30} and
    // special {20}.
    int numspecial = 0;
    // isSpecialValue must return the same answer in both passes, otherwise the array sizes and the
    // indexes in the second pass will not match.
    for ( int i = 0; i < aContourLevels.length; i++ ) {
      if ( contourFinder.isSpecialValue( aContourLevels[i] ) ) { numspecial++; }
    }
    double[] values = new double[aContourLevels.length - numspecial];
    double[] special = new double[numspecial];

    int value_index = 0;
    int special_index = 0;
    for ( int i = 0; i < aContourLevels.length; i++ ) {
      if ( contourFinder.isSpecialValue( aContourLevels[i] ) ) {
        special[special_index++] = aContourLevels[i];
      }
      else {
        values[value_index++] = aContourLevels[i];
      }
    }

    contourFinder.findContours( contourBuilder, aMatrixView, values, special );
    // The count equals the number of contours the builder received, because applyFunction adds
    // exactly one for each call.
    return  contourCount[0];
  }

  /**
   * Returns the progress of the contour finder.
   * @return the progress of the contour finder.
   */
  public double getProgress() {
    return contourFinder.getProgress();
  }

  /**
   * Contour finder that treats values for which no interpolation is used as special values.
   */
  private class InterpolatingContourFinder extends TLinPolygonContourFinder {
    /**
     * Returns whether the given value is a special value.
     */
    public boolean isSpecialValue( double aValue ) {
      // The same value is passed as both bounds, so a single level is tested as a degenerate
      // interval.
      return !ContourGenerator.this.isUseInterpolation( aValue, aValue );
    }
  }

  /**
   * Returns if wrap around exists within the grid. A wrap around exists if
   * the left border is identical to the right border.
   * @param aMatrixView the multi-dimensional matrix of altitude values.
   * @return <code>true</code> when there is a wrap around; <code>false</code> otherwise.
   */
  public static boolean isWrapAround( ILcdMatrixView aMatrixView ) {
    int col_index_first = 0;
    // An empty matrix gives -1 here; with zero rows the loop never runs and the method returns
    // true.
    int col_index_last = aMatrixView.getColumnCount() - 1;
    for ( int row = 0; row < aMatrixView.getRowCount(); row++ ) {
      // Values are compared with exact !=, so any tiny difference in floating-point values counts
      // as no wrap-around, and a NaN border never matches.
      if ( aMatrixView.getValue( col_index_first, row ) != aMatrixView.getValue( col_index_last, row ) ) {
        return false;
      }
    }
    return true;
  }

  /**
   * Apply the given function to a new ILcdValuedPolygon object.
   * @param aContourLevel the contour value of the ILcdValuedPolygon object.
   * @param aCoordinateX the X coordinates of the polygon points.
   * @param aCoordinateY the Y coordinates of the polygon points.
   * @param aPointsSize the number of polygon points that should be contained in the arrays.
   * @param aFunction the function that will be applied to the ILcdValuedPolygon objects.
   * @param aNumberOfContours the number of contours created so far.
   * @return the updated number of contours created.
   */
  private int applyFunction( double aContourLevel, double[] aCoordinateX,
                             double[] aCoordinateY, int aPointsSize, ILcdFunction aFunction,
                             int aNumberOfContours ) {

    // Every call creates a new polygon, and aFunction's return value is ignored, so contour
    // generation never stops early.
    ILcdValuedPolygon polygon = contourFactory.createContour( aCoordinateX, aCoordinateY, aPointsSize, aContourLevel );
    aFunction.applyOn( polygon );
    return aNumberOfContours + 1;
  }
}
