// Stand-in for the missing host type com.luciad.geometry.cartesian.TLcdContourFinder, written from this project's callers.
// Finds the closed contour polygons of a matrix per level (marching squares over the matrix nodes at their associated
// points) and applies a function on the valued polygons the contour factory makes of them.
package com.luciad.geometry.cartesian;

import com.luciad.internal.util.contour.TLinPolygonContourFinder.RingTracer;
import com.luciad.shape.ILcdMatrixView;
import com.luciad.util.ILcdFunction;

public class TLcdContourFinder {

  private static boolean sClassTraceOn = false;

  private boolean fTraceOn = false;
  private boolean fTimingOn = false;
  private boolean fAutoClearOn = true;
  private boolean fOptimizedEdges = false;
  private boolean fCloseEdgesAroundLower = false;
  private volatile double fProgress = 0;
  private ILcdContourFactory fContourFactory = new TLcdContourFactory();

  public static void setClassTraceOn( boolean aClassTraceOn ) {
    sClassTraceOn = aClassTraceOn;
  }

  public boolean isTraceOn() {
    return fTraceOn || sClassTraceOn;
  }

  public void setTraceOn( boolean aTraceOn ) {
    fTraceOn = aTraceOn;
  }

  public boolean isTimingOn() {
    return fTimingOn;
  }

  public void setTimingOn( boolean aTimingOn ) {
    fTimingOn = aTimingOn;
  }

  public boolean isAutoClearOn() {
    return fAutoClearOn;
  }

  public void setAutoClearOn( boolean aAutoClearOn ) {
    fAutoClearOn = aAutoClearOn;
  }

  public void setOptimizedEdges( boolean aOptimizedEdges ) {
    fOptimizedEdges = aOptimizedEdges;
  }

  public boolean isOptimizedEdges() {
    return fOptimizedEdges;
  }

  public void setCloseEdgesAroundLower( boolean aCloseEdgesAroundLower ) {
    fCloseEdgesAroundLower = aCloseEdgesAroundLower;
  }

  public boolean isCloseEdgesAroundLower() {
    return fCloseEdgesAroundLower;
  }

  public double getProgress() {
    return fProgress;
  }

  public void setContourFactory( ILcdContourFactory aContourFactory ) {
    fContourFactory = aContourFactory;
  }

  // Whether the position where a level crosses the edge between two nodes with these values
  // (lower value first) is interpolated; if not, the edge is cut at its middle.
  protected boolean isUseInterpolation( double aLowerValue, double aHigherValue ) {
    return true;
  }

  public int applyOnAllContours( ILcdFunction aFunction, ILcdMatrixView aMatrixView, int aNumberOfLevels,
                                 boolean aLogInterval, double aMaxLevel, double aMinLevel ) {
    TLcdContourUtil util = new TLcdContourUtil();
    double[] levels = aLogInterval ? util.getLogarithmicLevels( aMatrixView, aNumberOfLevels, aMinLevel, aMaxLevel ) :
                      util.getLinearLevels( aMatrixView, aNumberOfLevels, aMinLevel, aMaxLevel );
    return applyOnAllContours( aFunction, aMatrixView, levels );
  }

  // Each contour is a closed polygon around the nodes with values >= level (< level when edges are
  // closed around lower values), one valued polygon per ring; returns the number of contours.
  public int applyOnAllContours( ILcdFunction aFunction, ILcdMatrixView aMatrixView, double[] aContourLevels ) {
    long start = System.currentTimeMillis();
    fProgress = 0;
    RingTracer tracer = new RingTracer( aMatrixView, false );
    int count = 0;
    for ( int l = 0; l < aContourLevels.length; l++ ) {
      final double level = aContourLevels[ l ];
      RingTracer.Region region = new RingTracer.Region() {
        @Override
        public boolean isInside( double aValue ) {
          return fCloseEdgesAroundLower ? aValue < level : aValue >= level;
        }

        @Override
        public double crossing( double aInside, double aOutside ) {
          if ( !isUseInterpolation( Math.min( aInside, aOutside ), Math.max( aInside, aOutside ) ) ) {
            return 0.5;
          }
          return RingTracer.fraction( aInside, aOutside, level );
        }
      };
      for ( double[] ring : tracer.trace( region, fOptimizedEdges ) ) {
        double[][] xy = RingTracer.split( ring );
        aFunction.applyOn( fContourFactory.createContour( xy[ 0 ], xy[ 1 ], xy[ 0 ].length, level ) );
        count++;
      }
      fProgress = ( l + 1 ) / (double) aContourLevels.length;
    }
    fProgress = 1;
    if ( fTimingOn ) {
      System.out.println( "Contouring took " + ( System.currentTimeMillis() - start ) + " ms" );
    }
    return count;
  }
}
