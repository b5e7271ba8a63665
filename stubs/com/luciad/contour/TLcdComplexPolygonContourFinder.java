// Stand-in for the missing host type com.luciad.contour.TLcdComplexPolygonContourFinder, written from this project's callers.
// Finds, per interval, the area of a matrix whose node values fall in the interval, as closed rings (outer rings and
// holes, marching squares over the nodes at their associated points, see TLinPolygonContourFinder.RingTracer) handed
// to a builder between startLevel(interval) and endLevel(). Nodes with special values belong to no interval; each
// special value then gets its own level (startLevel(value)) with the nodes of that value.
package com.luciad.contour;

import com.luciad.internal.util.contour.TLinPolygonContourFinder;
import com.luciad.internal.util.contour.TLinPolygonContourFinder.RingTracer;
import com.luciad.shape.ILcdMatrixView;
import com.luciad.util.TLcdInterval;

public class TLcdComplexPolygonContourFinder {

  // How the levels passed to findContours make intervals.
  public enum IntervalMode {
    // Each level is a lower bound: [level, +infinity).
    LOWER_BOUND,
    // Each level is an upper bound: (-infinity, level].
    UPPER_BOUND,
    // Consecutive levels bound the intervals: [l0, l1), [l1, l2), ..., [ln-2, ln-1] (the last one closed).
    INTERVALS
  }

  private boolean fWrapAroundX = false;
  private double[] fSpecialValues = new double[ 0 ];

  public void setWrapAroundX( boolean aWrapAroundX ) {
    fWrapAroundX = aWrapAroundX;
  }

  // By default the special values passed to findContours (and NaN) are special.
  protected boolean isSpecialValue( double aValue ) {
    if ( Double.isNaN( aValue ) ) {
      return true;
    }
    for ( double special : fSpecialValues ) {
      if ( special == aValue ) {
        return true;
      }
    }
    return false;
  }

  public void findContours( ILcdContourBuilder aBuilder, ILcdMatrixView aMatrix, IntervalMode aIntervalMode,
                            double[] aContourIntervalLevels, double[] aContourSpecialValues ) {
    fSpecialValues = aContourSpecialValues == null ? new double[ 0 ] : aContourSpecialValues.clone();
    RingTracer tracer = new RingTracer( aMatrix, fWrapAroundX );
    double[] levels = aContourIntervalLevels;
    int count = aIntervalMode == IntervalMode.INTERVALS ? Math.max( 0, levels.length - 1 ) : levels.length;
    for ( int k = 0; k < count; k++ ) {
      double min, max;
      boolean maxIncluded;
      if ( aIntervalMode == IntervalMode.LOWER_BOUND ) {
        min = levels[ k ];
        max = Double.POSITIVE_INFINITY;
        maxIncluded = true;
      } else if ( aIntervalMode == IntervalMode.UPPER_BOUND ) {
        min = Double.NEGATIVE_INFINITY;
        max = levels[ k ];
        maxIncluded = true;
      } else {
        min = levels[ k ];
        max = levels[ k + 1 ];
        maxIncluded = k == count - 1;
      }
      aBuilder.startLevel( new TLcdInterval( min, max ) );
      for ( double[] ring : tracer.trace( new IntervalRegion( min, max, maxIncluded ), false ) ) {
        TLinPolygonContourFinder.emitRing( aBuilder, ring );
      }
      aBuilder.endLevel();
    }
    for ( final double special : fSpecialValues ) {
      aBuilder.startLevel( special );
      RingTracer.Region region = new RingTracer.Region() {
        @Override
        public boolean isInside( double aValue ) {
          return isSpecialValue( aValue ) && nearestSpecial( aValue ) == special;
        }

        @Override
        public double crossing( double aInside, double aOutside ) {
          return 0.5;
        }
      };
      for ( double[] ring : tracer.trace( region, false ) ) {
        TLinPolygonContourFinder.emitRing( aBuilder, ring );
      }
      aBuilder.endLevel();
    }
  }

  private double nearestSpecial( double aValue ) {
    double best = Double.NaN;
    for ( double special : fSpecialValues ) {
      if ( special == aValue ) {
        return special;
      }
      if ( Double.isNaN( best ) || Math.abs( special - aValue ) < Math.abs( best - aValue ) ) {
        best = special;
      }
    }
    return best;
  }

  private class IntervalRegion implements RingTracer.Region {
    private final double fMin;
    private final double fMax;
    private final boolean fMaxIncluded;

    IntervalRegion( double aMin, double aMax, boolean aMaxIncluded ) {
      fMin = aMin;
      fMax = aMax;
      fMaxIncluded = aMaxIncluded;
    }

    @Override
    public boolean isInside( double aValue ) {
      return !isSpecialValue( aValue ) && aValue >= fMin && ( fMaxIncluded ? aValue <= fMax : aValue < fMax );
    }

    @Override
    public double crossing( double aInside, double aOutside ) {
      if ( isSpecialValue( aInside ) || isSpecialValue( aOutside ) ) {
        return 0.5;
      }
      return RingTracer.fraction( aInside, aOutside, aOutside < fMin ? fMin : fMax );
    }
  }
}
