package com.luciad.internal.tea.viewshed;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.tea.viewshed.ALcdViewshedObserver;
import com.luciad.tea.viewshed.ILcdViewshed;
import com.luciad.tea.viewshed.TLcdBoundedCompositeViewshed;
import com.luciad.tea.viewshed.TLcdCompositeViewshed;
import com.luciad.tea.viewshed.TLcdMaximalVisibilityComposite;
import com.luciad.tea.viewshed.TLcdPolygonViewshedFactory;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.TLcdStatusEventSupport;
import com.luciad.util.height.ILcdHeightProvider;

import java.util.Arrays;
import java.util.List;

import org.hiranabe.vecmath.Point3d;
import org.hiranabe.vecmath.Vector3d;

public abstract class ALinTerrainSamplingStrategy {

  static final String STARTING_MESSAGE = "Starting Terrain Viewshed Computation";
  static final String COMPUTING_MESSAGE = "Computing Terrain Viewshed...";
  static final String DONE_MESSAGE = "Done Computing Terrain Viewshed";
  /**
   * Fraction used by subclasses as a threshold; it is not read in this class.
   */
  static final double THRESHOLD_FRACTION = 0.95;

  private TLcdPolygonViewshedFactory polygonViewshedFactory;
  private double stepSize;
  private ILcdGeoReference viewshedReference;
  private ALcdViewshedObserver viewshedObserver;
  private ObserverPoint viewshedObserverInternal;
  //fixed depth below the zero elevation frame used for the bottom points
  private static final double BOTTOM_DEPTH = 100.0;
  private TLcdStatusEventSupport fStatusEventSupport = new TLcdStatusEventSupport();

  /**
   * Creates a new instance of <code>ALinTerrainSamplingStrategy</code> with a given viewshed reference and initial viewshedObserver
   * @param aViewshedReference       the geo reference of the viewshed
   * @param aViewshedObserver        the initial viewshed observer
   * @param aStepSize                the distance between two samples
   */
  public ALinTerrainSamplingStrategy( ILcdGeoReference aViewshedReference, ALcdViewshedObserver aViewshedObserver, double aStepSize ) {
    viewshedReference = aViewshedReference;
    viewshedObserver = aViewshedObserver;
    viewshedObserverInternal = ObserverPoint.forObserver(aViewshedObserver);
    polygonViewshedFactory = new TLcdPolygonViewshedFactory( aViewshedReference, aViewshedObserver);
    // Back-face culling makes the factory ignore polygons facing away from the observer, so the
    // polygon list must keep a consistent winding.
    polygonViewshedFactory.setCullBackfaces(true);
    stepSize = aStepSize;
  }

  public void removeStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.removeStatusListener( aStatusListener );
  }

  public void addStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.addStatusListener( aStatusListener );
  }

  void fireStatusEvent( TLcdStatusEvent aStatusEvent ) {
    fStatusEventSupport.fireStatusEvent( aStatusEvent );
  }

  /**
   * Returns the step size used for sampling.
   * @return the step size used for sampling
   */
  public double getStepSize() {
    return stepSize;
  }

  /**
   * Returns the geo reference of the viewshed.
   * @return the geo reference of the viewshed
   */
  public ILcdGeoReference getViewshedReference() {
    return viewshedReference;
  }

  /**
   * Set the size of the steps
   * @param aPixelDensity the size of the steps, i.e. the distance between two samples for the viewshed calculation
   */
  public void setStepSize( double aPixelDensity ) {
    stepSize = aPixelDensity;
  }

  public TLcdPolygonViewshedFactory getPolygonViewshedFactory() {
    return polygonViewshedFactory;
  }

  public ALcdViewshedObserver getViewshedObserver() {
    return viewshedObserver;
  }

  public ObserverPoint getViewshedObserverInternal() {
    return viewshedObserverInternal;
  }

  //abstract methods start here

  public abstract ILcdViewshed createViewshed(List<ILcdPolygon> polygonList, ILcdModelModelTransformation aModelModelTransform);

  /**
   * Create a strategy-dependent triangulated polygon list
   * @param aHeightProvider     the height provider to be used for sampling
   * @param aBounds             the initial bounds of the polygon list
   * @param aModelModelTransform    the model-model transformation to apply to the sampled points
   * @return a list of polygons
   */
  public abstract List<ILcdPolygon> createPolygonList( ILcdHeightProvider aHeightProvider,
                                                       ILcdBounds aBounds, ILcdModelModelTransformation aModelModelTransform ) throws InterruptedException;

  public abstract ILcdViewshed createViewshedInBoundedObjectViewshed(List<ILcdPolygon> aPolygonList, TLcdBoundedCompositeViewshed aBoundedObjectViewshed);

  //helper methods start here. All height samples are requested in the model zero elevation frame and
  //are also transformed to the destination SFCT grid in this frame
  protected void calculateTriangleSFCT(ILcdModelModelTransformation aModelModelTransformation,
                                       ILcdHeightProvider aHeightProvider, ILcd3DEditablePoint aModelPoint, double aDeltaX, double aDeltaY, ILcd3DEditablePoint aXYZPointSFCT ) throws InterruptedException {

    // move the model point by the given offsets
    aModelPoint.translate3D( aDeltaX, aDeltaY, 0 );
    //ensure the height provider is ready to compute the height for this point
    aModelPoint.move3D(aModelPoint.getX(), aModelPoint.getY(), 0);

    double height = aHeightProvider.retrieveHeightAt( aModelPoint );
    // Checking after each height lookup lets a cancel take effect during long sampling loops;
    // Thread.interrupted also clears the flag.
    if (Thread.interrupted()) {       // to ensure cancel is caught
      throw new InterruptedException();
    }
    // The sampled height is added to the zero elevation set just above, so the point ends at
    // exactly that height.
    if ( ! Double.isNaN( height ) ) {
      aModelPoint.translate3D(0, 0, height);
    } else {
      //by default return the map height (in the zero elevation frame)
      height = 0;
      aModelPoint.move3D(aModelPoint.getX(), aModelPoint.getY(), height);
    }

    try {
      aModelModelTransformation.sourcePoint2destinationSFCT( aModelPoint, aXYZPointSFCT );
    } catch ( TLcdOutOfBoundsException e ) {
      // A point outside the destination domain becomes NaN in all coordinates instead of aborting;
      // later code must skip or tolerate NaN vertices.
      aXYZPointSFCT.move3D( Double.NaN, Double.NaN, Double.NaN );
    }
  }

  protected Vector3d convertToVector(ILcdPoint aPoint) {
    return new Vector3d(aPoint.getX(), aPoint.getY(), aPoint.getZ());
  }

  protected Point3d convertToPoint(ILcdPoint aPoint) {
    return new Point3d(aPoint.getX(), aPoint.getY(), aPoint.getZ());
  }

  protected void createEdgeViewShed(ILcdPolygon aEdge, ILcdModelModelTransformation aTransformation, TLcdBoundedCompositeViewshed aViewshedSFCT ) {
    ILcdPoint corner0 = aEdge.getPoint(0);
    ILcdPoint corner1 = aEdge.getPoint(1);
    ILcdPoint corner2 = aEdge.getPoint(2);
    ILcdPoint corner3 = aEdge.getPoint(3);


    TLcdXYZBounds edgeShedBounds = new TLcdXYZBounds(corner0);
    edgeShedBounds.setToIncludePoint3D(corner1);
    edgeShedBounds.setToIncludePoint3D(corner2);
    edgeShedBounds.setToIncludePoint3D(corner3);

    // The bounds spanning all four corners let the composite consult this edge viewshed only for
    // points inside them.
    aViewshedSFCT.addBoundedObject(edgeShedBounds, aTransformation, createEdgeViewShed(aEdge));
  }

  protected ILcdViewshed createEdgeViewShed(ILcdPolygon aEdge) {
     int pointCount = aEdge.getPointCount();

      // The array is sized by the point count, but slots 0, 1, 2 and the last slot are filled, so
      // this assumes a quad with exactly four points; with more points the middle slots stay null,
      // with fewer an index fails.
      PlaneViewshed[] infinitePlanesList = new PlaneViewshed[aEdge.getPointCount()];

        //compute the viewshed plane of the top face of the quad
        ILcdPoint point1 = aEdge.getPoint(0);
        ILcdPoint point2 = aEdge.getPoint(1);
        ILcdPoint point3 = aEdge.getPoint(2);
        // The top face is oriented with the reverse of the observer-to-point1 direction, so its
        // visible side faces the observer.
        ILcdPoint viewingDirectionForPoint = viewshedObserverInternal.getVectorToCoords(
            point1.getX(), point1.getY(), point1.getZ());


      //the top face is oriented towards the observer
      infinitePlanesList[aEdge.getPointCount() - 1] = PlaneViewshed.fromPoints(
          convertToPoint(point1),
          convertToPoint(point2),
          convertToPoint(point3),
          new Vector3d(
              -viewingDirectionForPoint.getX(),
              -viewingDirectionForPoint.getY(),
              -viewingDirectionForPoint.getZ()
          ));

      // one plane per side of the quad
      for (int i = 0; i < pointCount; i++) {
        // Sides start at 0, 1 and 3; together with the top face this fills slots 0 to 3, so a quad
        // yields four planes and one side (from corner 2 to 3) gets no bounding plane.
        if (i == 2) {
          // no plane for the side starting at index 2; its slot is used by the side starting at index 3
          continue;
        }
        point1 = aEdge.getPoint(i);
        point2 = aEdge.getPoint((i + 1) % pointCount);
        // The corner two steps ahead lies on the inner side of this edge, so the vector from it to
        // point1 points outward and orients the side plane.
        ILcdPoint referencePoint = aEdge.getPoint((i + 2) % pointCount);

        //project the first point away from the observer
        ILcdPoint viewingDirection = viewshedObserverInternal.getVectorToCoords(
            point1.getX(), point1.getY(), point1.getZ());

        // Point1 moved along the observer's viewing direction gives a third point, so the side
        // plane contains the line of sight through the edge and extends the edge away from the
        // observer.
        ILcdPoint projectedPoint =
            new TLcdXYZPoint(
                point1.getX() + viewingDirection.getX(),
                point1.getY() + viewingDirection.getY(),
                point1.getZ() + viewingDirection.getZ());

        Vector3d referenceVector = new Vector3d(
            point1.getX() - referencePoint.getX(),
            point1.getY() - referencePoint.getY(),
            point1.getZ() - referencePoint.getZ()
        );

        //the side starting at index 3 is stored in slot 2
        infinitePlanesList[i == 3 ? 2 : i] = PlaneViewshed.fromPoints(
            convertToPoint(point1),
            convertToPoint(point2),
            convertToPoint(projectedPoint),
            referenceVector);
      }

      TLcdCompositeViewshed result= new TLcdCompositeViewshed(Arrays.asList(infinitePlanesList));
      // Maximal visibility combines the planes so that the result is the most visible value among
      // them; a point is hidden only if every plane hides it.
      result.setComposite(new TLcdMaximalVisibilityComposite());
      return result;
  }

  /**
   * Returns the unit normal of the triangle by the right-hand rule over (point1 - point0) x
   * (point2 - point0); degenerate triangles give a zero cross product and normalizing it yields
   * NaN.
   */
  protected Vector3d computeNormal(ILcd3DEditablePoint point0, ILcd3DEditablePoint point1, ILcd3DEditablePoint point2) {
    Vector3d result = new Vector3d();

    Vector3d v0 = new Vector3d(point1.getX() - point0.getX(), point1.getY() - point0.getY(), point1.getZ() - point0.getZ());
    Vector3d v1 = new Vector3d(point2.getX() - point0.getX(), point2.getY() - point0.getY(), point2.getZ() - point0.getZ());

    result.cross(v0, v1);
    result.normalize();
    return result;
  }

  protected Vector3d computeDirection(ILcd3DEditablePoint point0, ILcd3DEditablePoint point1, ILcd3DEditablePoint point2) {
      Vector3d result;
      ILcdPoint tp0 = getViewshedObserverInternal().getVectorToPoint( point0 );
      ILcdPoint tp1 = getViewshedObserverInternal().getVectorToPoint( point1 );
      ILcdPoint tp2 = getViewshedObserverInternal().getVectorToPoint( point2 );
      Vector3d v0 = new Vector3d(tp0.getX(),tp0.getY(),tp0.getZ());
      Vector3d v1 = new Vector3d(tp1.getX(),tp1.getY(),tp1.getZ());
      Vector3d v2 = new Vector3d(tp2.getX(),tp2.getY(),tp2.getZ());
      // Each observer-to-vertex vector is normalized and weighted by 0.33, so the result
      // approximates the mean viewing direction; its length is just under 1 and it is not
      // renormalized.
      v0.normalize();v1.normalize();v2.normalize();
      v0.scale(0.33); v1.scale(0.33); v2.scale(0.33);
      v0.add(v1); v0.add(v2);
      result = v0;
    return result;
  }

  /**
   * Bottom points ignore terrain and sit at a fixed depth below zero elevation, giving the closed
   * skirt under the sampled surface a known floor.
   */
  protected void calculateBottomTriangleSFCT(ILcdModelModelTransformation aModelModelTransformation, ILcd3DEditablePoint aModelPoint, ILcd3DEditablePoint aXYZPointSFCT) {
    // This overwrites the point's Z, so callers must not rely on its prior height.
    aModelPoint.move3D(aModelPoint.getX(), aModelPoint.getY(), -BOTTOM_DEPTH);
    try {
      aModelModelTransformation.sourcePoint2destinationSFCT( aModelPoint, aXYZPointSFCT );
    } catch ( TLcdOutOfBoundsException e ) {
      aXYZPointSFCT.move3D( Double.NaN, Double.NaN, Double.NaN );
    }
  }

  //samples the height at the model point and transforms the result
  protected void calculateTriangleSFCT(ILcdModelModelTransformation aModelModelTransformation,
                                       ILcdHeightProvider aHeightProvider, ILcd3DEditablePoint aModelPoint, ILcd3DEditablePoint aXYZPointSFCT ) throws InterruptedException {

    // retrieve the height
    double height = aHeightProvider.retrieveHeightAt( aModelPoint );
    if (Thread.interrupted()) {       // to ensure cancel is caught
      throw new InterruptedException();
    }
    // Missing data (NaN) falls back to zero elevation so every sample produces a finite height
    // before transformation.
    if ( Double.isNaN( height ) ) {
      //by default return the map height (in the zero elevation frame)
      height = 0;
    }

    aModelPoint.move3D(aModelPoint.getX(), aModelPoint.getY(), height);
    try {
      aModelModelTransformation.sourcePoint2destinationSFCT( aModelPoint, aXYZPointSFCT );
    } catch ( TLcdOutOfBoundsException e ) {
      aXYZPointSFCT.move3D( Double.NaN, Double.NaN, Double.NaN );
    }
  }

  /**
   * Rounds up so the samples always cover the whole distance; for example 10.5 with a step of 2
   * gives 6. A zero step gives infinity, which the int cast turns into Integer.MAX_VALUE.
   */
  protected int getNbSamples( double aDistance ) {
    return (int) Math.ceil( aDistance / getStepSize() );
  }
}
