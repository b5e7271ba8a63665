/*
 * Builds a viewshed by sampling terrain along profiles that follow the observer's direction across
 * the bounds, instead of along the bounds' own X and Y axes. createPolygonList turns the observer
 * point into a horizontal sampling direction u through computeBoundsDirection and adds a
 * perpendicular v. It then walks rows along u, and each sample that its front and back neighbours
 * mark as a visibility edge yields vertical wall quads down to bottom points. createViewshed
 * passes those quads to createEdgeViewShed to fill a TLcdBoundedCompositeViewshed, where progress
 * goes from 0.95 to 1.0.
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
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.height.ILcdHeightProvider;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.hiranabe.vecmath.Vector3d;

/**
 * This class is an implementation of the picket fence algorithm that takes in account the incidence angle for each calculation.
 * Instead of a regularly spaced grid, the height profiles are calculated in the same direction as the viewing direction.
 */
public class TLinDirectionalPicketFenceStrategy extends ALinTerrainSamplingStrategy {

  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger( TLinDirectionalPicketFenceStrategy.class.getName() );

  /**
   * Creates a new viewshed computation object.
   *
   * @param aViewshedReference      the model to world reference of the computed viewshed
   * @param aViewshedObserver       the ALcdViewshedObserver object. it determines the point from which elevation has to be taken.
   * @param aPixelDensity the sampling density used to determine the number of samples.
   */
  public TLinDirectionalPicketFenceStrategy( ILcdGeoReference aViewshedReference, ALcdViewshedObserver aViewshedObserver, double aPixelDensity ) {
    super( aViewshedReference, aViewshedObserver, aPixelDensity );
  }

  /**
   * Transforms the coordinates in place and returns them as a vector. A TLcdOutOfBoundsException
   * is only logged, so the caller still gets a vector when the transformation fails.
   */
  private Vector3d transformToVector(double X, double Y, double Z, ILcdModelModelTransformation aModelModelTransformation ) {
    TLcdXYZPoint transformedPoint = new TLcdXYZPoint(X, Y, Z);
    try {
      aModelModelTransformation.sourcePoint2destinationSFCT( transformedPoint, transformedPoint );
    } catch ( TLcdOutOfBoundsException e ) {
      sLogger.warn( "Could not transform point[" + X + "," + Y + "," + "," + Z + "] with given transformation [" + aModelModelTransformation + "]", e );
    }
    return convertToVector( transformedPoint );
  }

  @Override
  public List<ILcdPolygon> createPolygonList( ILcdHeightProvider aHeightProvider, ILcdBounds aBounds, ILcdModelModelTransformation aModelModelTransformation ) throws InterruptedException {
    fireStatusEvent( new TLcdStatusEvent( this, 1, "Starting Terrain Viewshed Computation", 0.0 ) );
    ArrayList<ILcdPolygon> polygons = new ArrayList<ILcdPolygon>();

    // The normalized observer point is the viewing direction used by the edge test inside the
    // sampling loop.
    Vector3d direction = convertToVector( getViewshedObserverInternal().getObserverPoint() );
    direction.normalize();

    // Combine bounds direction with observer
    Vector3d u= computeBoundsDirection(aBounds, aModelModelTransformation);
    // v is u turned a quarter turn clockwise in the XY plane: u runs along each profile, v across
    // the profiles.
    Vector3d v= new Vector3d(u.y,-u.x,0);
    // Start point place in bounds
    Vector3d start= new Vector3d();
    // Start at the corner that u leads away from, so each step along +u enters the bounds: u =
    // (0.6, 0.8) picks the lower-left corner, u = (-0.6, 0.8) the lower-right one.
    start.x = u.x > 0 ? aBounds.getLocation().getX() : aBounds.getLocation().getX()+aBounds.getWidth();
    start.y = u.y > 0 ? aBounds.getLocation().getY() : aBounds.getLocation().getY()+aBounds.getHeight();

    // Compute extremal points by projection onto U and V axis
    double max_u = 0.0, min_v=Double.MAX_VALUE, max_v=-Double.MAX_VALUE;
    Vector3d test;
    // Each corner, taken relative to start, is projected on v for the sideways extent and on u for
    // the depth, which starts at 0 and so never goes negative.
    Vector3d[] testPointsArray = new Vector3d[] { new Vector3d(aBounds.getLocation().getX(), aBounds.getLocation().getY(), aBounds.getLocation().getZ()), new Vector3d(aBounds.getLocation().getX()+aBounds.getWidth(), aBounds.getLocation().getY(), aBounds.getLocation().getZ()), new Vector3d(aBounds.getLocation().getX(), aBounds.getLocation().getY()+aBounds.getHeight(), aBounds.getLocation().getZ()), new Vector3d(aBounds.getLocation().getX()+aBounds.getWidth(), aBounds.getLocation().getY()+aBounds.getHeight(), aBounds.getLocation().getZ()) };
    for (Vector3d vr : testPointsArray) {
      test = vr;
      double m;
      test.sub(start);
      m = v.dot(test);
      min_v = ((m < min_v) ? m : min_v);
      max_v = ((m > max_v) ? m : max_v);
      m = u.dot(test);
      max_u = ((m > max_u) ? m : max_u);  // Depth along u, never below zero
    }
    // Move start position so that it matches the start along the v axis
    start.set(start.x +min_v*v.x, start.y + min_v*v.y, start.z);
    // Scale u and v according to the bounds content
    v.scale(max_v-min_v);
    // With start shifted and both axes scaled, start + a*u + b*v for a, b in [0, 1] covers the
    // bounds. Example: bounds (0,0)-(10,10) and u = (1,0) give v = (0,-1), min_v = -10, max_v = 0,
    // max_u = 10, so start becomes (0,10), v (0,-10) and u (10,0).
    u.scale(max_u);
    // Determine amount of samples taken
    int X_SAMPLES = getNbSamples( v.length() );
    // X_SAMPLES counts samples across the profiles and Y_SAMPLES along them; a diagonal direction
    // makes the covering rectangle, and so the counts, larger than an axis-aligned one.
    int Y_SAMPLES = getNbSamples( u.length() );

    // prevFirst stays true until a row accepts its first sample, so prev never joins a point from
    // an earlier row; prevEdge says whether that previous sample was an edge.
    boolean prevEdge = false;
    boolean prevFirst = true;

    // modelPoint keeps the bounds' Z because it is moved with move2D only; the other points are
    // buffers reused per sample, hence the clones in each polygon.
    ILcd3DEditablePoint modelPoint = aBounds.getLocation().cloneAs3DEditablePoint();
    ILcd3DEditablePoint prev = new TLcdXYZPoint();
    ILcd3DEditablePoint prevBelow = new TLcdXYZPoint();
    ILcd3DEditablePoint current = new TLcdXYZPoint();
    ILcd3DEditablePoint currentBelow = new TLcdXYZPoint();
    ILcd3DEditablePoint front = new TLcdXYZPoint();
    ILcd3DEditablePoint back = new TLcdXYZPoint();



    // Rows stop one short at each end so every row has a front row at i - 1 and a back row at i +
    // 1; with Y_SAMPLES = 10 and i = 3, uFront, uEdge and uBack are 0.2, 0.3 and 0.4.
    for ( int i = 1; i < Y_SAMPLES -1; i++ ) {
      fireStatusEvent( new TLcdStatusEvent( this, 3, "Computing Terrain Viewshed...", (double) i / Y_SAMPLES * 0.95d ) );
      if (Thread.interrupted())
        return new ArrayList<ILcdPolygon>();

      prevEdge = false;
      prevFirst = true;

      double uFront = ((double) i - 1) / (double) Y_SAMPLES;
      double uEdge = ((double) i)/ (double) Y_SAMPLES;
      double uBack = ((double) i + 1) / (double) Y_SAMPLES;

      for ( int j = 0; j <= X_SAMPLES; j++ ) {

        double vEdge = (double) j/(double) X_SAMPLES;

        double x = start.x +uEdge*u.x +vEdge*v.x;
        double y = start.y +uEdge*u.y +vEdge*v.y;

        modelPoint.move2D(x,y);

        // When u is not axis-aligned the covering rectangle overhangs the bounds, so a sample is
        // accepted only if it and its front and back neighbours all lie inside.
        if (aBounds.contains2D( modelPoint))
        {
          calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, current );
          calculateBottomTriangleSFCT( aModelModelTransformation, modelPoint, currentBelow );

          x = start.x +uFront*u.x +vEdge*v.x;
          y = start.y +uFront*u.y +vEdge*v.y;

          modelPoint.move2D(x,y);

          if (aBounds.contains2D( modelPoint))
          {
            calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, front );

            x = start.x +uBack*u.x +vEdge*v.x;
            y = start.y +uBack*u.y +vEdge*v.y;

            modelPoint.move2D(x,y);

            if (aBounds.contains2D( modelPoint))
            {
              calculateTriangleSFCT( aModelModelTransformation, aHeightProvider, modelPoint, back );


              // Determine if point is part of an edge (change in hidden/visible status)
              // Check normal direction relative to viewing direction to determine if normal points towards or away from viewer

              Vector3d nFront = new Vector3d();
              Vector3d nBack = new Vector3d();
              Vector3d nTest = new Vector3d();
              // dFront runs from front to current and dBack from current to back along the
              // profile; nTest is normal to both, while nFront and nBack cross the viewing
              // direction with each segment.
              Vector3d dFront = convertToVector( current );
              Vector3d dBack = convertToVector( back );
              dBack.sub(dFront);
              dFront.sub( convertToVector( front ) );
              nTest.cross(dFront,dBack);

              nFront.cross(direction,dFront);
              nBack.cross(direction,dBack);

              // A sample is an edge only when nTest opposes nFront and agrees with nBack; a zero
              // dot product on either side rules it out.
              boolean isEdge = (nTest.dot(nFront) < 0) && (nTest.dot(nBack) > 0);

              // The wall joins the previous accepted sample to this one and their bottom points,
              // and is added when either end is an edge, so an edge sample gets walls on both
              // sides; the first sample of a row only seeds prev.
              if ( prevEdge || ( isEdge && !prevFirst ) ){

                polygons.add( new TLcdXYZPolygon( new TLcd3DEditablePointList(new ILcd3DEditablePoint[]{(ILcd3DEditablePoint) prev.clone(), (ILcd3DEditablePoint) current.clone(), (ILcd3DEditablePoint) currentBelow.clone(),(ILcd3DEditablePoint) prevBelow.clone()}, false) ) );
              }
              prevEdge = isEdge;
              // prev advances only on accepted samples, so skipped samples are bridged to the last
              // accepted one.
              prev.move3D( current );
              prevBelow.move3D( currentBelow );
              prevFirst = false;
            }
          }
        }
      }
    }

    return polygons;
  }

  /**
   * Transforms the bounds' origin and its +X and +Y corners, and uses the observer vector's
   * components along the two normalized edges as the X and Y of a unit direction in the bounds'
   * plane.
   */
  private Vector3d computeBoundsDirection( ILcdBounds aBounds, ILcdModelModelTransformation aModelModelTransformation ) {
    Vector3d direction = convertToVector( getViewshedObserverInternal().getObserverPoint() );
    direction.normalize();

    Vector3d start0 = transformToVector( aBounds.getLocation().getX(), aBounds.getLocation().getY(), aBounds.getLocation().getZ(), aModelModelTransformation );
    Vector3d start1 = transformToVector( aBounds.getLocation().getX() + aBounds.getWidth(), aBounds.getLocation().getY(), aBounds.getLocation().getZ(), aModelModelTransformation );
    Vector3d start2 = transformToVector( aBounds.getLocation().getX(), aBounds.getLocation().getY() + aBounds.getHeight(), aBounds.getLocation().getZ(), aModelModelTransformation );

    Vector3d PlusXAxis = new Vector3d(start1);
    PlusXAxis.sub(start0);
    PlusXAxis.normalize();
    Vector3d PlusYAxis = new Vector3d(start2);
    PlusYAxis.sub(start0);
    PlusYAxis.normalize();

    direction.set(direction.dot(PlusXAxis), direction.dot(PlusYAxis), 0);
    direction.normalize();

    return direction;
  }

  @Override
  public ILcdViewshed createViewshed( List<ILcdPolygon> aPolygonList, ILcdModelModelTransformation aModelModelTransformation ) {
    return createViewshedInBoundedObjectViewshed( aPolygonList, new TLcdBoundedCompositeViewshed( getViewshedReference(), getViewshedObserver() ) );
  }

  @Override
  public ILcdViewshed createViewshedInBoundedObjectViewshed( List<ILcdPolygon> aPolygonList, TLcdBoundedCompositeViewshed aBoundedObjectViewshed ) {
    // Each edge polygon goes to createEdgeViewShed with a TLinIdentityTransformation, adding to
    // the given composite, which is returned after the last status event reports 1.0.
    ILcdModelModelTransformation geocentricTransformation = new TLinIdentityTransformation();

    for ( ILcdPolygon aEdge : aPolygonList ) {
      createEdgeViewShed( aEdge, geocentricTransformation, aBoundedObjectViewshed );
    }

    fireStatusEvent( new TLcdStatusEvent( this, 2, "Done Computing Terrain Viewshed", 1.0 ) );

    return aBoundedObjectViewshed;
  }
}
