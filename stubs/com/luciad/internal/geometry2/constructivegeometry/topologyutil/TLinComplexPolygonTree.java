// Stand-in for the missing host type com.luciad.internal.geometry2.constructivegeometry.topologyutil.TLinComplexPolygonTree, written from this project's callers.
// Nesting tree of the polygons of a complex polygon: the root's children are the outermost polygons, their
// children the polygons directly inside them (holes), and so on; each polygon hangs under the smallest one containing it.
package com.luciad.internal.geometry2.constructivegeometry.topologyutil;

import com.luciad.internal.geometry2.util.topology.TLinCartesianAdvancedBinaryTopologyUtil;
import com.luciad.shape.ILcdComplexPolygon;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolygon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TLinComplexPolygonTree {

  private final TreeNode fRoot = new TreeNode( -1 );

  public TLinComplexPolygonTree( ILcdComplexPolygon aComplexPolygon, TLinCartesianAdvancedBinaryTopologyUtil aTopologyUtil ) {
    int n = aComplexPolygon.getPolygonCount();
    Integer[] order = new Integer[ n ];
    final double[] area = new double[ n ];
    for ( int k = 0; k < n; k++ ) {
      order[ k ] = k;
      area[ k ] = Math.abs( area( aComplexPolygon.getPolygon( k ) ) );
    }
    Arrays.sort( order, ( a, b ) -> Double.compare( area[ b ], area[ a ] ) );
    TreeNode[] nodes = new TreeNode[ n ];
    TreeNode[] parents = new TreeNode[ n ];
    for ( int s = 0; s < n; s++ ) {
      int index = order[ s ];
      nodes[ index ] = new TreeNode( index );
      parents[ index ] = fRoot;
      for ( int t = s - 1; t >= 0; t-- ) {
        int candidate = order[ t ];
        if ( aTopologyUtil.contains( aComplexPolygon.getPolygon( candidate ), aComplexPolygon.getPolygon( index ) ) ) {
          parents[ index ] = nodes[ candidate ];
          break;
        }
      }
    }
    for ( int k = 0; k < n; k++ ) {
      parents[ k ].fChildren.add( nodes[ k ] );
    }
  }

  public TreeNode getRoot() {
    return fRoot;
  }

  private static double area( ILcdPolygon aPolygon ) {
    double area = 0;
    int n = aPolygon.getPointCount();
    for ( int k = 0; k < n; k++ ) {
      ILcdPoint a = aPolygon.getPoint( k );
      ILcdPoint b = aPolygon.getPoint( ( k + 1 ) % n );
      area += a.getX() * b.getY() - b.getX() * a.getY();
    }
    return area / 2;
  }

  public static class TreeNode {
    private final int fPolygonIndex;
    private final List<TreeNode> fChildren = new ArrayList<TreeNode>();

    TreeNode( int aPolygonIndex ) {
      fPolygonIndex = aPolygonIndex;
    }

    // Index of this node's polygon in the complex polygon; -1 for the root.
    public int getPolygonIndex() {
      return fPolygonIndex;
    }

    public List<TreeNode> getChildren() {
      return fChildren;
    }
  }
}
