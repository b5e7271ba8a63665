/*
 * Builds a viewshed from a regular grid of terrain samples over the bounds, with each cell split
 * into two triangles along one diagonal. createPolygonList makes three passes: over the interior
 * horizontal grid lines, the interior vertical grid lines and the cell diagonals. At each such
 * edge it samples the two triangles sharing it and, when their orientation tests disagree, adds a
 * vertical wall quad from the edge down to its bottom points. createViewshed then hands the quads
 * to createEdgeViewShed to fill a TLcdBoundedCompositeViewshed.
 */
package com.luciad.internal.tea.viewshed;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.shape.shape3D.TLcdXYZPolygon;
import com.luciad.tea.viewshed.ALcdViewshedObserver;
import com.luciad.tea.viewshed.ILcdViewshed;
import com.luciad.tea.viewshed.TLcdBoundedCompositeViewshed;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.height.ILcdHeightProvider;

import java.util.ArrayList;
import java.util.List;

import org.hiranabe.vecmath.Vector3d;

/**
 * This class is an implementation of the picket fence algorithm
 */
public class TLinGridPicketFenceStrategy extends ALinTerrainSamplingStrategy {

  /**
   * Creates a new viewshed computation object.
   *
   * @param aViewshedreference  the model to world reference of the computed viewshed
   * @param aViewshedObserver   the ALcdViewshedObserver object. it determines the point from which elevation has to be taken.
   * @param aPixelDensity the sampling density used to determine the number of samples.
   */
  public TLinGridPicketFenceStrategy( ILcdGeoReference aViewshedreference, ALcdViewshedObserver aViewshedObserver, double aPixelDensity ) {
    super( aViewshedreference, aViewshedObserver, aPixelDensity );
  }

  @Override
  public List<ILcdPolygon> createPolygonList( ILcdHeightProvider aHeightProvider, ILcdBounds aBounds, ILcdModelModelTransformation aModelModelTransformation ) throws InterruptedException {
    fireStatusEvent( new TLcdStatusEvent( this, 1, "Starting Terrain Viewshed Computation", 0.0 ) );
    ArrayList<ILcdPolygon> polygons = new ArrayList<ILcdPolygon>();

    int X_SAMPLES = getNbSamples( aBounds.getWidth() );
    int Y_SAMPLES = getNbSamples( aBounds.getHeight() );

    // dX and dY are the cell sizes: a width of 1000 with 50 samples gives cells 20 wide.
    double dX = aBounds.getWidth() / X_SAMPLES;
    double dY = aBounds.getHeight() / Y_SAMPLES;

    double x, y;
    ILcd3DEditablePoint modelPoint = aBounds.getLocation().cloneAs3DEditablePoint();

    // The four triangle points and two bottom points are buffers reused for every edge, which is
    // why they are cloned into each polygon.
    ILcd3DEditablePoint trianglePoint1 = new TLcdXYZPoint();
    ILcd3DEditablePoint trianglePoint2 = new TLcdXYZPoint();
    ILcd3DEditablePoint trianglePoint3 = new TLcdXYZPoint();
    ILcd3DEditablePoint trianglePoint4 = new TLcdXYZPoint();

    ILcd3DEditablePoint firstTrianglePointBelow = new TLcdXYZPoint();
    ILcd3DEditablePoint secondTrianglePointBelow = new TLcdXYZPoint();

    Vector3d n0, n1;
    Vector3d d0, d1;
    // Each pass reports one share of 19/60 of the progress, so the three passes end at 57/60 =
    // 0.95 and the final 1.0 comes from createViewshedInBoundedObjectViewshed.
    double factor = 19.0 / 60.0;

    // Horizontal grid edges
    for ( int i = 0; i < X_SAMPLES; i++ ) {
      fireStatusEvent( new TLcdStatusEvent( this, 3, "Computing Terrain Viewshed...", (double) i / X_SAMPLES * factor ) );
      // Interruption is checked once per column; Thread.interrupted() clears the flag, and an
      // empty list is returned instead of the partial result.
      if (Thread.interrupted())
        return new ArrayList<ILcdPolygon>();
      // The shared edge lies at y0 + j*dY with j from 1, so only interior horizontal lines are
      // tested; triangle (1,2,3) lies below it and (3,2,4) above, meeting along the edge from
      // point 3 to point 2.
      for ( int j = 1; j < Y_SAMPLES; j++ ) {
        x = aBounds.getLocation().getX() + dX * i;
        y = aBounds.getLocation().getY() + dY * ( j - 1 );
        // Samples are taken at Z = 0, and bottom points only under points 2 and 3, the ends of the
        // shared edge.
        modelPoint.move3D( x, y, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint1 );
        modelPoint.move3D( x + dX, y + dY, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint2 );
        calculateBottomTriangleSFCT( aModelModelTransformation, modelPoint, firstTrianglePointBelow );
        modelPoint.move3D( x, y + dY, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint3 );
        calculateBottomTriangleSFCT( aModelModelTransformation, modelPoint, secondTrianglePointBelow );
        // Point 4 lies one row above point 2, so triangle (3,2,4) mirrors (1,2,3) across the
        // shared edge.
        modelPoint.move3D( x + dX, y + 2 * dY, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint4 );

        n0 = computeNormal( trianglePoint1, trianglePoint2, trianglePoint3 );
        n1 = computeNormal( trianglePoint3, trianglePoint2, trianglePoint4 );
        d0 = computeDirection( trianglePoint1, trianglePoint2, trianglePoint3 );
        d1 = computeDirection( trianglePoint3, trianglePoint2, trianglePoint4 );

        // An edge is where the two triangles' normal-to-direction dot products have opposite
        // signs; a zero product never counts. The quad runs point 2, point 3, then their bottom
        // points in reverse order, a vertical wall under the shared edge.
        if ( n0.dot( d0 ) * n1.dot( d1 ) < 0.0d ) {
          polygons.add( new TLcdXYZPolygon( new TLcd3DEditablePointList(new ILcd3DEditablePoint[]{(ILcd3DEditablePoint) trianglePoint2.clone(), (ILcd3DEditablePoint) trianglePoint3.clone(), (ILcd3DEditablePoint) secondTrianglePointBelow.clone(), (ILcd3DEditablePoint) firstTrianglePointBelow.clone()}, false) ) );
        }
      }
    }

    // Vertical grid edges
    for ( int i = 1; i < X_SAMPLES; i++ ) {
      fireStatusEvent( new TLcdStatusEvent( this, 3, "Computing Terrain Viewshed...", (double) i / X_SAMPLES * factor + factor ) );
      if (Thread.interrupted())
        return new ArrayList<ILcdPolygon>();
      // Same test with X and Y swapped: starting i at 1 puts the shared edge from point 2 to point
      // 3 on the interior vertical line x0 + i*dX, with points 1 and 4 on either side.
      for ( int j = 0; j < Y_SAMPLES; j++ ) {
        x = aBounds.getLocation().getX() + dX * ( i - 1 );
        y = aBounds.getLocation().getY() + dY * j;
        modelPoint.move3D( x, y, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint1 );
        modelPoint.move3D( x + dX, y, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint2 );
        calculateBottomTriangleSFCT( aModelModelTransformation, modelPoint, firstTrianglePointBelow );
        modelPoint.move3D( x + dX, y + dY, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint3 );
        calculateBottomTriangleSFCT( aModelModelTransformation, modelPoint, secondTrianglePointBelow );
        modelPoint.move3D( x + 2 * dX, y + dY, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint4 );

        n0 = computeNormal( trianglePoint1, trianglePoint2, trianglePoint3 );
        n1 = computeNormal( trianglePoint3, trianglePoint2, trianglePoint4 );
        d0 = computeDirection( trianglePoint1, trianglePoint2, trianglePoint3 );
        d1 = computeDirection( trianglePoint3, trianglePoint2, trianglePoint4 );

        //check if edge
        if ( n0.dot( d0 ) * n1.dot( d1 ) < 0.0d ) {
          polygons.add( new TLcdXYZPolygon( new TLcd3DEditablePointList(new ILcd3DEditablePoint[]{(ILcd3DEditablePoint) trianglePoint2.clone(), (ILcd3DEditablePoint) trianglePoint3.clone(), (ILcd3DEditablePoint) secondTrianglePointBelow.clone(), (ILcd3DEditablePoint) firstTrianglePointBelow.clone()}, false) ) );
        }
      }
    }

    // Diagonal edges of each grid cell
    for ( int i = 0; i < X_SAMPLES; i++ ) {
      fireStatusEvent( new TLcdStatusEvent( this, 3, "Computing Terrain Viewshed...", (double) i / X_SAMPLES * factor + factor * 2 ) );
      if (Thread.interrupted())
        return new ArrayList<ILcdPolygon>();

      for ( int j = 0; j < Y_SAMPLES; j++ ) {
        // Points 1 to 4 are the cell corners counter-clockwise from (x, y); triangles (1,2,3) and
        // (1,3,4) share the diagonal from point 1 to point 3, so bottom points are taken under
        // those two and the wall follows that diagonal.
        x = aBounds.getLocation().getX() + dX * i;
        y = aBounds.getLocation().getY() + dY * j;
        modelPoint.move3D( x, y, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint1 );
        calculateBottomTriangleSFCT( aModelModelTransformation, modelPoint, firstTrianglePointBelow );
        modelPoint.move3D( x + dX, y, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint2 );
        modelPoint.move3D( x + dX, y + dY, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint3 );
        calculateBottomTriangleSFCT( aModelModelTransformation, modelPoint, secondTrianglePointBelow );
        modelPoint.move3D( x, y + dY, 0 );
        calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, trianglePoint4 );

        n0 = computeNormal( trianglePoint1, trianglePoint2, trianglePoint3 );
        n1 = computeNormal( trianglePoint1, trianglePoint3, trianglePoint4 );
        d0 = computeDirection( trianglePoint1, trianglePoint2, trianglePoint3 );
        d1 = computeDirection( trianglePoint1, trianglePoint3, trianglePoint4 );
        d0.normalize();
        d1.normalize();

        //check if edge
        if ( n0.dot( d0 ) * n1.dot( d1 ) < 0.0d ) {
          polygons.add( new TLcdXYZPolygon( new TLcd3DEditablePointList(new ILcd3DEditablePoint[]{(ILcd3DEditablePoint) trianglePoint1.clone(), (ILcd3DEditablePoint) trianglePoint3.clone(), (ILcd3DEditablePoint) secondTrianglePointBelow.clone(), (ILcd3DEditablePoint) firstTrianglePointBelow.clone()}, false) ) );
        }
      }
    }

    return polygons;
  }

  @Override
  public ILcdViewshed createViewshed( List<ILcdPolygon> aPolygonList, ILcdModelModelTransformation aModelModelTransformation ) {
    return createViewshedInBoundedObjectViewshed( aPolygonList, new TLcdBoundedCompositeViewshed( getViewshedReference(), getViewshedObserver() ) );
  }

  @Override
  public ILcdViewshed createViewshedInBoundedObjectViewshed( List<ILcdPolygon> aPolygonList, TLcdBoundedCompositeViewshed aBoundedObjectViewshed ) {
    // Each edge polygon goes to createEdgeViewShed with a TLinIdentityTransformation, adding to
    // the given composite, which is returned once the last status event reports 1.0.
    ILcdModelModelTransformation geocentricTransformation = new TLinIdentityTransformation();

    for ( ILcdPolygon aEdge : aPolygonList ) {
      createEdgeViewShed( aEdge, geocentricTransformation, aBoundedObjectViewshed );
    }

    fireStatusEvent( new TLcdStatusEvent( this, 2, "Done Computing Terrain Viewshed", 1.0 ) );

    return aBoundedObjectViewshed;
  }
}
