/*
 * Stateless static helpers for 3D vector and point math, range clamping, wrap-around integer
 * indexing and visibility values. Each method works only on its arguments, with no shared state
 * and no required call order.
 */
package com.luciad.tea.viewshed;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;

import org.hiranabe.vecmath.Vector3d;

/**
 * Basic miscellaneous math helper methods.
 */
class ViewshedGeometry {

  /**
   * Returns a vector perpendicular to the given one, using the z axis or, if parallel to it, the y axis.
   */
  static Vector3d perpendicular( Vector3d vector ) {
    Vector3d result = new Vector3d();
    result.cross( vector, new Vector3d( 0, 0, 1 ) );
    // A zero cross product means the input is parallel to the z axis, so the y axis is used
    // instead; a zero input vector still yields a zero result.
    if ( result.length() == 0.0 ){
      result.cross( vector, new Vector3d( 0, 1, 0 ) );
    }
    return result;
  }

  static double clamp( double value, double min, double max ) {
    if ( value < min ) {
      return min;
    } else if ( value > max ) {
      return max;
    } else {
      return value;
    }
  }

  static int clamp( int value, int min, int max ) {
    if ( value < min ) {
      return min;
    } else if ( value > max ) {
      return max;
    } else {
      return value;
    }
  }

  static int positiveMod( int value, int mod ) {
    if ( value < 0 ) {
      // Folds negatives into [0, mod): -7 mod 3 gives 7 % 3 = 1, then (3 - 1) % 3 = 2; the outer %
      // turns exact multiples such as -6 into 0 instead of 3.
      return ( mod - ( -value ) % mod ) % mod;
    } else {
      return value % mod;
    }
  }

  static double distance( ILcdPoint point0, ILcdPoint point1 ) {
    double dx = point0.getX() - point1.getX();
    double dy = point0.getY() - point1.getY();
    double dz = point0.getZ() - point1.getZ();
    return Math.sqrt( dx * dx + dy * dy + dz * dz );
  }

  static double length( ILcdPoint point ) {
    return Math.sqrt( point.getX() * point.getX() + point.getY() * point.getY() + point.getZ() * point.getZ() );
  }

  /**
   * Converts a value to a usable visibility number: NaN and infinite values map to 0,
   * other values are clamped to [0,1].
   *
   * @param visibility the raw visibility value
   *
   * @return normalized visibility
   */
  static double normalizeVisibility( Double visibility ) {
    if ( visibility.isNaN() ) {
      return 0.;
    } else if ( visibility.isInfinite() ) {
      return 0.;
    } else {
      // Finite values are clamped, so 1.7 becomes 1 and -0.2 becomes 0.
      return Math.min( 1., Math.max( visibility, 0. ) );
    }
  }

  static ILcdPoint[] getCorners( ILcdBounds bounds ) {
    ILcd3DEditableBounds b0 = bounds.cloneAs3DEditableBounds();
    double x = b0.getLocation().getX();
    double y = b0.getLocation().getY();
    double z = b0.getLocation().getZ();
    double w = b0.getWidth();
    double h = b0.getHeight();
    double d = b0.getDepth();
    ILcd3DEditablePoint[] point = new ILcd3DEditablePoint[8];
    for ( int i = 0; i < point.length; i++ ) {
      point[i] = b0.getBounds().getLocation().cloneAs3DEditablePoint();
    }
    // The corner index encodes its offsets in binary: 4 adds width to x, 2 adds height to y, 1
    // adds depth to z, so index 5 is (x + w, y, z + d).
    point[0].move3D( x, y, z );
    point[1].move3D( x, y, z + d );
    point[2].move3D( x, y + h, z );
    point[3].move3D( x, y + h, z + d );
    point[4].move3D( x + w, y, z );
    point[5].move3D( x + w, y, z + d );
    point[6].move3D( x + w, y + h, z );
    point[7].move3D( x + w, y + h, z + d );
    return point;
  }
}
