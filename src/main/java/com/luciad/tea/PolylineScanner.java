package com.luciad.tea;

import com.luciad.geometry.ILcdSegmentScanner;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolyline;
import com.luciad.util.ILcdOnPointFunction;

/**
 * This class provides methods to scan a polyline, i.e. calling each point of the polyline sampled with a given step
 * size.
 *
 */
class PolylineScanner {

  private ILcdSegmentScanner segmentScanner;

  /**
   * Constructs a new PolylineScanner.
   *
   * @param aSegmentScanner   the segment scanner used to visit each point of the given polyline.
   */
  public PolylineScanner( ILcdSegmentScanner aSegmentScanner ) {
    segmentScanner = aSegmentScanner;
  }

  /**
   * Visits all the points of a polyline, sampled with a given step size.
   *
   * @param aStepSize             the step size that should be used to visit each point of the
   *                              polyline.
   * @param aPolyline             the polyline to scan.
   * @param aOnPointFunction      the function to apply on each point of the polyline.
   * @return                      <code>true</code>.
   * @throws InterruptedException if the current thread has been interrupted.
   */
  public boolean scanPolyline( double aStepSize, ILcdPolyline aPolyline, ILcdOnPointFunction aOnPointFunction ) throws InterruptedException {
    // The wrapper means the segment scanner only ever sees a PointFunctionDelegate and never the
    // caller's function object itself.
    PointFunctionDelegate function = new PointFunctionDelegate ( aOnPointFunction );

    // A polyline with no points makes getPoint(0) fail before the count is checked.
    ILcdPoint p1 = aPolyline.getPoint ( 0 );

    if ( aPolyline.getPointCount () != 1 ) {
      for ( int i = 1; i < aPolyline.getPointCount (); i++ ) {
        ILcdPoint p2 = aPolyline.getPoint ( i );
        // Segments share their end points, so a vertex where two segments meet may be visited by
        // both, depending on the segment scanner.
        segmentScanner.scanSegment ( aStepSize, p1, p2, function );
        p1 = p2;
        // Interruption is checked only after a whole segment has been scanned, so one long segment
        // cannot be cut short.
        if ( Thread.currentThread ().isInterrupted () ) {
          throw new InterruptedException ();
        }
      }
    }
    else {
      // apply function on the only point available
      function.applyOnPoint ( p1 );
    }

    // The return value is always true, and the results of the point function are ignored.
    return true;
  }


  /**
   * Delegates to the given point function.
   */
  private static class PointFunctionDelegate implements ILcdOnPointFunction {

    ILcdOnPointFunction pointFunction;

    public PointFunctionDelegate( ILcdOnPointFunction aOnPointFunction ) {
      pointFunction = aOnPointFunction;
    }

    /**
     * Calls the corresponding method on the delegate.
     *
     * @param aPoint the given point
     * @return the result of the delegate.
     */
    @Override
    public boolean applyOnPoint( ILcdPoint aPoint ) {
      return pointFunction.applyOnPoint ( aPoint );
    }
  }
}
