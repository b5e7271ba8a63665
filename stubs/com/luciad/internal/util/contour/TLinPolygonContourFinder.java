// Stand-in for the missing host type com.luciad.internal.util.contour.TLinPolygonContourFinder, written from this project's callers.
// Finds closed contour polygons per level over a matrix (marching squares, see RingTracer) and hands them to a builder.
package com.luciad.internal.util.contour;

import com.luciad.contour.ILcdContourBuilder;
import com.luciad.shape.ILcdMatrixView;
import com.luciad.util.ILcdStatusListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TLinPolygonContourFinder {

  private boolean fWrapAroundX = false;
  private boolean fOptimizedEdges = false;
  private boolean fCloseEdgesAroundLower = false;
  private volatile double fProgress = 0;

  public void setWrapAroundX( boolean aWrapAroundX ) {
    fWrapAroundX = aWrapAroundX;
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

  // No status events are sent.
  public void addStatusListener( ILcdStatusListener aStatusListener ) {
  }

  public void removeStatusListener( ILcdStatusListener aStatusListener ) {
  }

  public double getProgress() {
    return fProgress;
  }

  // Values for which no interpolation is done: an edge touching such a value is cut at its middle.
  protected boolean isSpecialValue( double aValue ) {
    return Double.isNaN( aValue );
  }

  // For each level (interpolated levels first, then the special ones, cut at edge middles), the
  // closed polygons around the nodes >= level (or < level when edges are closed around lower values).
  public void findContours( ILcdContourBuilder aBuilder, ILcdMatrixView aMatrix, double[] aValues, double[] aSpecialValues ) {
    fProgress = 0;
    RingTracer tracer = new RingTracer( aMatrix, fWrapAroundX );
    int total = aValues.length + aSpecialValues.length;
    for ( int i = 0; i < total; i++ ) {
      boolean special = i >= aValues.length;
      double level = special ? aSpecialValues[ i - aValues.length ] : aValues[ i ];
      aBuilder.startLevel( level );
      for ( double[] ring : tracer.trace( new LevelRegion( level, fCloseEdgesAroundLower, special ), fOptimizedEdges ) ) {
        emitRing( aBuilder, ring );
      }
      aBuilder.endLevel();
      fProgress = ( i + 1 ) / (double) total;
    }
    fProgress = 1;
  }

  private class LevelRegion implements RingTracer.Region {
    private final double fLevel;
    private final boolean fLower;
    private final boolean fSpecial;

    LevelRegion( double aLevel, boolean aLower, boolean aSpecial ) {
      fLevel = aLevel;
      fLower = aLower;
      fSpecial = aSpecial;
    }

    @Override
    public boolean isInside( double aValue ) {
      return fLower ? aValue < fLevel : aValue >= fLevel;
    }

    @Override
    public double crossing( double aInside, double aOutside ) {
      if ( fSpecial || isSpecialValue( aInside ) || isSpecialValue( aOutside ) ) {
        return 0.5;
      }
      return RingTracer.fraction( aInside, aOutside, fLevel );
    }
  }

  // Hands one ring (interleaved x,y) to the builder as a closed contour.
  public static void emitRing( ILcdContourBuilder aBuilder, double[] aRing ) {
    double[][] xy = RingTracer.split( aRing );
    aBuilder.createContour( xy[ 0 ], xy[ 1 ], xy[ 0 ].length, true );
  }

  /**
   * Marching squares over the nodes of a matrix. Node (column i, row j) lies at
   * (retrieveAssociatedPointX(i, j), retrieveAssociatedPointY(i, j)) and carries getValue(i, j).
   * A region is a set of nodes (chosen by value); the tracer returns the closed rings bounding it:
   * an edge between an inside and an outside node is cut at the fraction Region.crossing gives
   * (measured from the inside node). The grid is padded with outside nodes, so rings are always
   * closed: along the matrix border they run through the border nodes themselves. With wrap-around
   * in X, the last column is the neighbour of the first one. Diagonal (saddle) cells keep the two
   * inside corners apart. Rings are interleaved x,y arrays without a repeated closing point; outer
   * rings are counterclockwise and holes (rings nested at odd depth) clockwise, in world coordinates.
   */
  public static final class RingTracer {

    public interface Region {
      boolean isInside( double aValue );

      double crossing( double aInside, double aOutside );
    }

    private final int fColumns;
    private final int fRows;
    private final boolean fWrap;
    private final double[] fValues;
    private final double[] fX;
    private final double[] fY;
    private final int fW;

    public RingTracer( ILcdMatrixView aMatrix, boolean aWrapX ) {
      fColumns = aMatrix.getColumnCount();
      fRows = aMatrix.getRowCount();
      fWrap = aWrapX && fColumns > 1;
      fValues = new double[ fColumns * fRows ];
      fX = new double[ fColumns * fRows ];
      fY = new double[ fColumns * fRows ];
      for ( int j = 0; j < fRows; j++ ) {
        for ( int i = 0; i < fColumns; i++ ) {
          int k = j * fColumns + i;
          fValues[ k ] = aMatrix.getValue( i, j );
          fX[ k ] = aMatrix.retrieveAssociatedPointX( i, j );
          fY[ k ] = aMatrix.retrieveAssociatedPointY( i, j );
        }
      }
      fW = fColumns + 2;
    }

    // The x and the y coordinates of an interleaved x,y ring.
    public static double[][] split( double[] aRing ) {
      int n = aRing.length / 2;
      double[][] xy = new double[ 2 ][ n ];
      for ( int i = 0; i < n; i++ ) {
        xy[ 0 ][ i ] = aRing[ 2 * i ];
        xy[ 1 ][ i ] = aRing[ 2 * i + 1 ];
      }
      return xy;
    }

    // Interpolated fraction from the inside value towards the outside value where aLevel is crossed.
    public static double fraction( double aInside, double aOutside, double aLevel ) {
      if ( Double.isNaN( aOutside ) || Double.isInfinite( aOutside ) || aInside == aOutside ) {
        return 0.5;
      }
      double t = ( aInside - aLevel ) / ( aInside - aOutside );
      return t < 0 ? 0 : t > 1 ? 1 : t;
    }

    private int column( int aI ) {
      if ( fWrap ) {
        return ( ( aI % fColumns ) + fColumns ) % fColumns;
      }
      return aI;
    }

    private boolean isReal( int aI, int aJ ) {
      return aJ >= 0 && aJ < fRows && aI >= 0 && aI < fColumns;
    }

    private boolean inside( Region aRegion, int aI, int aJ ) {
      return isReal( aI, aJ ) && aRegion.isInside( fValues[ aJ * fColumns + aI ] );
    }

    // Edge ids: padded node (i+1, j+1); even ids go from the node to its right neighbour, odd ids to the one above.
    private int edge( int aI, int aJ, boolean aVertical ) {
      return ( ( aJ + 1 ) * fW + ( aI + 1 ) ) * 2 + ( aVertical ? 1 : 0 );
    }

    public List<double[]> trace( Region aRegion, boolean aOptimize ) {
      int[] next = new int[ 2 * fW * ( fRows + 2 ) ];
      Arrays.fill( next, -1 );
      boolean[] in = new boolean[ 4 ];
      int[] e = new int[ 4 ];
      int iStart = fWrap ? 0 : -1;
      for ( int j = -1; j < fRows; j++ ) {
        for ( int i = iStart; i < fColumns; i++ ) {
          int i1 = column( i + 1 );
          in[ 0 ] = inside( aRegion, i, j );
          in[ 1 ] = inside( aRegion, i1, j );
          in[ 2 ] = inside( aRegion, i1, j + 1 );
          in[ 3 ] = inside( aRegion, i, j + 1 );
          if ( in[ 0 ] == in[ 1 ] && in[ 1 ] == in[ 2 ] && in[ 2 ] == in[ 3 ] ) {
            continue;
          }
          e[ 0 ] = edge( i, j, false );
          e[ 1 ] = edge( i1, j, true );
          e[ 2 ] = edge( i, j + 1, false );
          e[ 3 ] = edge( i, j, true );
          // Corners in counterclockwise order; a segment runs from the edge where the walk leaves an
          // inside run of corners to the edge where it entered that run, so the inside is on its left.
          for ( int k = 0; k < 4; k++ ) {
            if ( in[ k ] && !in[ ( k + 1 ) % 4 ] ) {
              int m = k;
              while ( in[ ( m + 3 ) % 4 ] ) {
                m = ( m + 3 ) % 4;
              }
              next[ e[ k ] ] = e[ ( m + 3 ) % 4 ];
            }
          }
        }
      }
      List<double[]> rings = new ArrayList<double[]>();
      boolean[] visited = new boolean[ next.length ];
      double[] buffer = new double[ 64 ];
      for ( int start = 0; start < next.length; start++ ) {
        if ( next[ start ] < 0 || visited[ start ] ) {
          continue;
        }
        int count = 0;
        int id = start;
        while ( id >= 0 && !visited[ id ] ) {
          visited[ id ] = true;
          if ( 2 * count + 2 > buffer.length ) {
            buffer = Arrays.copyOf( buffer, buffer.length * 2 );
          }
          crossingPoint( aRegion, id, buffer, 2 * count );
          count++;
          id = next[ id ];
        }
        double[] ring = clean( buffer, count, aOptimize );
        if ( ring != null ) {
          rings.add( ring );
        }
      }
      orient( rings );
      return rings;
    }

    private void crossingPoint( Region aRegion, int aId, double[] aOut, int aOffset ) {
      int cell = aId / 2;
      int ia = cell % fW - 1;
      int ja = cell / fW - 1;
      int ib = ( aId & 1 ) == 1 ? ia : column( ia + 1 );
      int jb = ( aId & 1 ) == 1 ? ja + 1 : ja;
      ia = column( ia );
      if ( !inside( aRegion, ia, ja ) ) {
        int t = ia; ia = ib; ib = t;
        t = ja; ja = jb; jb = t;
      }
      int a = ja * fColumns + ia;
      if ( !isReal( ib, jb ) ) {
        aOut[ aOffset ] = fX[ a ];
        aOut[ aOffset + 1 ] = fY[ a ];
        return;
      }
      int b = jb * fColumns + ib;
      double t = aRegion.crossing( fValues[ a ], fValues[ b ] );
      aOut[ aOffset ] = fX[ a ] + t * ( fX[ b ] - fX[ a ] );
      aOut[ aOffset + 1 ] = fY[ a ] + t * ( fY[ b ] - fY[ a ] );
    }

    // Drops repeated points (and collinear ones when optimizing); null for rings without area.
    private static double[] clean( double[] aPoints, int aCount, boolean aOptimize ) {
      double[] result = new double[ 2 * aCount ];
      int n = 0;
      for ( int k = 0; k < aCount; k++ ) {
        double x = aPoints[ 2 * k ];
        double y = aPoints[ 2 * k + 1 ];
        if ( n > 0 && result[ 2 * n - 2 ] == x && result[ 2 * n - 1 ] == y ) {
          continue;
        }
        result[ 2 * n ] = x;
        result[ 2 * n + 1 ] = y;
        n++;
      }
      while ( n > 1 && result[ 0 ] == result[ 2 * n - 2 ] && result[ 1 ] == result[ 2 * n - 1 ] ) {
        n--;
      }
      if ( aOptimize ) {
        boolean removed = true;
        while ( removed && n > 3 ) {
          removed = false;
          for ( int k = 0; k < n && n > 3; k++ ) {
            int p = ( k + n - 1 ) % n;
            int q = ( k + 1 ) % n;
            double ax = result[ 2 * k ] - result[ 2 * p ], ay = result[ 2 * k + 1 ] - result[ 2 * p + 1 ];
            double bx = result[ 2 * q ] - result[ 2 * k ], by = result[ 2 * q + 1 ] - result[ 2 * k + 1 ];
            double cross = ax * by - ay * bx;
            if ( Math.abs( cross ) <= 1e-12 * ( Math.abs( ax * bx ) + Math.abs( ay * by ) ) && ax * bx + ay * by > 0 ) {
              System.arraycopy( result, 2 * k + 2, result, 2 * k, 2 * ( n - k - 1 ) );
              n--;
              removed = true;
            }
          }
        }
      }
      if ( n < 3 ) {
        return null;
      }
      double[] ring = Arrays.copyOf( result, 2 * n );
      return signedArea( ring ) == 0 ? null : ring;
    }

    public static double signedArea( double[] aRing ) {
      int n = aRing.length / 2;
      double area = 0;
      for ( int k = 0; k < n; k++ ) {
        int q = ( k + 1 ) % n;
        area += aRing[ 2 * k ] * aRing[ 2 * q + 1 ] - aRing[ 2 * q ] * aRing[ 2 * k + 1 ];
      }
      return area / 2;
    }

    // Nesting depth by containment: even depth becomes counterclockwise, odd depth clockwise.
    private static void orient( List<double[]> aRings ) {
      int n = aRings.size();
      Integer[] order = new Integer[ n ];
      final double[] area = new double[ n ];
      for ( int k = 0; k < n; k++ ) {
        order[ k ] = k;
        area[ k ] = Math.abs( signedArea( aRings.get( k ) ) );
      }
      Arrays.sort( order, ( a, b ) -> Double.compare( area[ b ], area[ a ] ) );
      double[][] box = new double[ n ][];
      for ( int k = 0; k < n; k++ ) {
        box[ k ] = bounds( aRings.get( k ) );
      }
      int[] depth = new int[ n ];
      for ( int s = 0; s < n; s++ ) {
        int r = order[ s ];
        depth[ r ] = 0;
        for ( int t = s - 1; t >= 0; t-- ) {
          int candidate = order[ t ];
          double[] o = box[ candidate ], i = box[ r ];
          if ( i[ 0 ] >= o[ 0 ] && i[ 1 ] >= o[ 1 ] && i[ 2 ] <= o[ 2 ] && i[ 3 ] <= o[ 3 ] &&
               ringContainsRing( aRings.get( candidate ), aRings.get( r ) ) ) {
            depth[ r ] = depth[ candidate ] + 1;
            break;
          }
        }
      }
      for ( int k = 0; k < n; k++ ) {
        double[] ring = aRings.get( k );
        boolean ccw = signedArea( ring ) > 0;
        if ( ccw != ( depth[ k ] % 2 == 0 ) ) {
          reverse( ring );
        }
      }
    }

    private static double[] bounds( double[] aRing ) {
      double[] b = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
      for ( int k = 0; k < aRing.length; k += 2 ) {
        b[ 0 ] = Math.min( b[ 0 ], aRing[ k ] );
        b[ 1 ] = Math.min( b[ 1 ], aRing[ k + 1 ] );
        b[ 2 ] = Math.max( b[ 2 ], aRing[ k ] );
        b[ 3 ] = Math.max( b[ 3 ], aRing[ k + 1 ] );
      }
      return b;
    }

    private static void reverse( double[] aRing ) {
      int n = aRing.length / 2;
      for ( int a = 0, b = n - 1; a < b; a++, b-- ) {
        double x = aRing[ 2 * a ], y = aRing[ 2 * a + 1 ];
        aRing[ 2 * a ] = aRing[ 2 * b ];
        aRing[ 2 * a + 1 ] = aRing[ 2 * b + 1 ];
        aRing[ 2 * b ] = x;
        aRing[ 2 * b + 1 ] = y;
      }
    }

    // Whether ring aInner lies inside ring aOuter: decided by the first vertex of aInner not on aOuter's boundary.
    public static boolean ringContainsRing( double[] aOuter, double[] aInner ) {
      int n = aInner.length / 2;
      for ( int k = 0; k < n; k++ ) {
        int c = pointInRing( aOuter, aInner[ 2 * k ], aInner[ 2 * k + 1 ] );
        if ( c != 0 ) {
          return c > 0;
        }
      }
      return false;
    }

    // 1 inside, -1 outside, 0 on the boundary.
    public static int pointInRing( double[] aRing, double aX, double aY ) {
      int n = aRing.length / 2;
      boolean inside = false;
      for ( int k = 0, p = n - 1; k < n; p = k++ ) {
        double x1 = aRing[ 2 * p ], y1 = aRing[ 2 * p + 1 ];
        double x2 = aRing[ 2 * k ], y2 = aRing[ 2 * k + 1 ];
        double cross = ( x2 - x1 ) * ( aY - y1 ) - ( y2 - y1 ) * ( aX - x1 );
        if ( cross == 0 && aX >= Math.min( x1, x2 ) && aX <= Math.max( x1, x2 ) && aY >= Math.min( y1, y2 ) && aY <= Math.max( y1, y2 ) ) {
          return 0;
        }
        if ( ( y1 > aY ) != ( y2 > aY ) ) {
          double xCross = x1 + ( aY - y1 ) * ( x2 - x1 ) / ( y2 - y1 );
          if ( aX < xCross ) {
            inside = !inside;
          }
        }
      }
      return inside ? 1 : -1;
    }
  }
}
