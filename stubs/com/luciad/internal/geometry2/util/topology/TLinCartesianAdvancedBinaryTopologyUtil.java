// Stand-in for the missing host type com.luciad.internal.geometry2.util.topology.TLinCartesianAdvancedBinaryTopologyUtil, written from this project's callers.
// Cartesian (x, y) relations between two polygons; points closer than the tolerance to an edge count as on it.
package com.luciad.internal.geometry2.util.topology;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolygon;

public class TLinCartesianAdvancedBinaryTopologyUtil {

  private final double fTolerance;

  public TLinCartesianAdvancedBinaryTopologyUtil( double aTolerance ) {
    fTolerance = aTolerance;
  }

  // Whether aInner lies inside aOuter, decided by the first point of aInner that is not on aOuter's boundary.
  public boolean contains( ILcdPolygon aOuter, ILcdPolygon aInner ) {
    for ( int k = 0; k < aInner.getPointCount(); k++ ) {
      ILcdPoint p = aInner.getPoint( k );
      int c = locate( aOuter, p.getX(), p.getY() );
      if ( c != 0 ) {
        return c > 0;
      }
    }
    return false;
  }

  // 1 inside, -1 outside, 0 on the boundary.
  private int locate( ILcdPolygon aPolygon, double aX, double aY ) {
    int n = aPolygon.getPointCount();
    boolean inside = false;
    for ( int k = 0, p = n - 1; k < n; p = k++ ) {
      ILcdPoint a = aPolygon.getPoint( p );
      ILcdPoint b = aPolygon.getPoint( k );
      double x1 = a.getX(), y1 = a.getY(), x2 = b.getX(), y2 = b.getY();
      if ( distanceToSegment( aX, aY, x1, y1, x2, y2 ) <= fTolerance ) {
        return 0;
      }
      if ( ( y1 > aY ) != ( y2 > aY ) && aX < x1 + ( aY - y1 ) * ( x2 - x1 ) / ( y2 - y1 ) ) {
        inside = !inside;
      }
    }
    return inside ? 1 : -1;
  }

  private static double distanceToSegment( double aX, double aY, double aX1, double aY1, double aX2, double aY2 ) {
    double dx = aX2 - aX1, dy = aY2 - aY1;
    double length2 = dx * dx + dy * dy;
    double t = length2 == 0 ? 0 : Math.max( 0, Math.min( 1, ( ( aX - aX1 ) * dx + ( aY - aY1 ) * dy ) / length2 ) );
    return Math.hypot( aX - aX1 - t * dx, aY - aY1 - t * dy );
  }
}
