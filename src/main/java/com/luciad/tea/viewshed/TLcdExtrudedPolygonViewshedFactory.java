/*
 * Builds viewsheds for extruded polygons as seen by the observer given at construction, with every
 * step working in the destination space of the supplied model-model transformation. createViewshed
 * sends a plain polygon base straight to createPolygonViewshed; a complex polygon base is split
 * into its rings, each ring gets its own viewshed, and the results are merged in one composite.
 * For a single polygon, the vertices are lifted to the minimum and maximum extrusion heights and
 * transformed, and surface and edge normals are derived from them. Silhouette edges and concave
 * vertices are then found, and consecutive edges are grouped. Each group becomes a set of infinite
 * planes, all combined in a PositiveNegativeViewshed, with an extra roof plane when the observer
 * looks down on the shape. The observer and reference fields are set once in the constructor and
 * read by every step.
 */
package com.luciad.tea.viewshed;

import com.luciad.internal.geometry2.constructivegeometry.topologyutil.TLinComplexPolygonTree;
import com.luciad.internal.geometry2.util.topology.TLinCartesianAdvancedBinaryTopologyUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdComplexPolygon;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPointList;
import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.ILcdExtrudedShape;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.hiranabe.vecmath.Point3d;
import org.hiranabe.vecmath.Vector3d;
import org.hiranabe.vecmath.Vector4d;

/**
 * ILcdViewshedFactory that creates viewsheds for extruded shapes whose base shape is a polygon
 * or a complex polygon without holes.
 */
public class TLcdExtrudedPolygonViewshedFactory implements ILcdViewshedFactory {

  /**
   * Used by the transformation helpers, which log a TLcdOutOfBoundsException and carry on instead
   * of throwing it.
   */
  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger( TLcdExtrudedPolygonViewshedFactory.class.getName() );

  /**
   * Handed unchanged to each PositiveNegativeViewshed built here, which returns it from
   * getReference.
   */
  private ILcdGeoReference viewshedReference;
  /**
   * The single observer that every geometric test reads: containment, the above/below test,
   * silhouette detection and the eye-offset and viewing-direction points of each plane.
   */
  private ALcdViewshedObserver viewshedObserver;

  public TLcdExtrudedPolygonViewshedFactory( ILcdGeoReference aViewshedReference,
                                             ALcdViewshedObserver aViewshedObserver ) {
    viewshedReference = aViewshedReference;
    viewshedObserver = aViewshedObserver;
  }

  public ILcdGeoReference getViewshedReference() {
    return viewshedReference;
  }

  public ALcdViewshedObserver getViewshedObserver() {
    return viewshedObserver;
  }
  
  /**
   * Rejects null arguments and unsupported base shapes before any geometry is computed. Polygon
   * bases yield one viewshed; complex polygon bases yield one viewshed per ring. All of them use
   * the shape's minimum and maximum Z as extrusion offsets.
   */
  private ILcdViewshed createExtrudedShapeViewshed( ILcdExtrudedShape aExtrudedShape, ILcdModelModelTransformation aModelModelTransformation ) {
    if ( aModelModelTransformation == null
         || aExtrudedShape == null ) {
      throw new NullPointerException( "Arguments for method createShadowVolume must not be null" );
    }
    if ( aExtrudedShape.getBaseShape() instanceof ILcdPolygon ) {
      return createPolygonViewshed( ( ILcdPolygon ) aExtrudedShape.getBaseShape(),
                                    aModelModelTransformation,
                                    aExtrudedShape.getMinimumZ(),
                                    aExtrudedShape.getMaximumZ() );
    } else if ( aExtrudedShape.getBaseShape() instanceof ILcdComplexPolygon ) {
      ILcdComplexPolygon complexPolygon = ( ILcdComplexPolygon ) aExtrudedShape.getBaseShape();
      // Each child of the tree root is extruded as its own polygon. A child that has children of
      // its own is rejected below as a polygon with holes, so only a flat set of rings gets
      // through.
      TLinComplexPolygonTree complexPolygonTree = new TLinComplexPolygonTree( complexPolygon, new TLinCartesianAdvancedBinaryTopologyUtil( 0 ) );
      List<TLinComplexPolygonTree.TreeNode> children = complexPolygonTree.getRoot().getChildren();
      if (children.isEmpty()) {
        throw new IllegalArgumentException("Given complex polygon should not be empty.");
      }
      ArrayList<ILcdViewshed> viewshedArrayList = new ArrayList<ILcdViewshed>(  );
      for (TLinComplexPolygonTree.TreeNode child : children) {
        if (!child.getChildren().isEmpty()) {
          throw new IllegalArgumentException("Given complex polygon contains polygon with holes. This is not allowed.");
        }
        // getPolygonIndex maps the tree node back to the ring in the complex polygon. Every ring
        // gets the same minimum and maximum Z.
        viewshedArrayList.add( createPolygonViewshed( complexPolygon.getPolygon( child.getPolygonIndex() ), aModelModelTransformation, aExtrudedShape.getMinimumZ(), aExtrudedShape.getMaximumZ() ) );
      }
      TLcdCompositeViewshed result = new TLcdCompositeViewshed( viewshedArrayList );
      // The per-ring viewsheds are merged through TLcdMinimalVisibilityComposite. The planes
      // inside createPolygonViewshed use TLcdMaximalVisibilityComposite instead.
      result.setComposite( new TLcdMinimalVisibilityComposite() );
      return result;
    } else {
      throw new IllegalArgumentException( "Given extruded shape has unsupported baseshape: " + aExtrudedShape.getBaseShape() );
    }

  }

  @Override
  public ILcdViewshed createViewshed( Object aObject, ILcdModelModelTransformation aModelModelTransformation ) {
    // The cast is unchecked, so an object that is not an ILcdExtrudedShape raises
    // ClassCastException here. canCreateViewshed is the test that rules this out.
    return createExtrudedShapeViewshed( ( ILcdExtrudedShape ) aObject, aModelModelTransformation );
  }

  /**
   * The transformation argument is not consulted; the decision rests only on the object's type and
   * its base shape's type.
   */
  @Override
  public boolean canCreateViewshed( Object aObject, ILcdModelModelTransformation aModelModelTransformation ) {
    // Only the base shapes that createViewshed handles are accepted: ILcdPolygon and
    // ILcdComplexPolygon.
    return aObject instanceof ILcdExtrudedShape &&
           ( ( ( ILcdExtrudedShape ) aObject ).getBaseShape() instanceof ILcdPolygon ||
             ( ( ILcdExtrudedShape ) aObject ).getBaseShape() instanceof ILcdComplexPolygon );
  }

  /**
   * Works out which side the observer is on and which edges form the silhouette. It then groups
   * the edges and builds planes for each group. The upper and lower point lists, the normals and
   * the edge lists are all indexed by polygon point index, so they must all have one entry per
   * vertex.
   */
  private ILcdViewshed createPolygonViewshed( ILcdPolygon aPolygon, ILcdModelModelTransformation aTransformation, double aMinimumExtrusion, double aMaximumExtrusion ) {
    final boolean viewerContainedInPolygon = isViewerContainedInPolygon( aPolygon, aTransformation, viewshedObserver );

    // The offset is added to each vertex's own Z by translate3D, so the extrusion heights are
    // relative to the polygon's vertex heights.
    List<ILcdPoint> geocentricUpperPoints = getOffsetGeocentricPoints( aPolygon, aMaximumExtrusion, aTransformation );
    List<ILcdPoint> geocentricLowerPoints = getOffsetGeocentricPoints( aPolygon, aMinimumExtrusion, aTransformation );

    // The short circuit treats an observer inside the footprint as above the shape without running
    // the normal test.
    boolean observerAboveExtrudedShape = viewerContainedInPolygon || isObserverAboveShape( viewshedObserver, aTransformation, aPolygon, geocentricUpperPoints );

    //compute the polygon surface normal
    Vector3d surfaceNormalGeocentric = computeSurfaceNormal( aPolygon, aTransformation );
    // computeSurfaceNormal returns a 1000-unit lift mapped through the transformation, so its
    // length depends on the transformation. The dot products below need a unit vector.
    surfaceNormalGeocentric.normalize();
    //compute edge normals
    // These are normalized normals pointing outwards to the plane through the surfaceNormal
    List<Vector3d> edgeNormalList = new ArrayList<Vector3d>();
    // Edge i runs from point i to point i+1, wrapping to 0 after the last point, so
    // edgeNormalList.get(i) belongs to edge i.
    for ( int i = 0; i < aPolygon.getPointCount(); i++ ) {
      Vector3d edgeNormal = computeEdgeNormal( i, aPolygon, aTransformation );
      edgeNormal.normalize();
      edgeNormalList.add( edgeNormal );
    }

    //this list will contain all edges for which: ( viewingDirection dot edgeNormal ) and ( viewingDirection dot surfaceNormal ) have a different sign
    List<Integer> negativeEdgeIndexList = findSilhouetteEdges( surfaceNormalGeocentric, edgeNormalList, geocentricUpperPoints, aTransformation, viewshedObserver );
    // When the observer is above, the positive edges are every edge that is not a silhouette edge;
    // otherwise both lists are the same. Example: 5 points and negative edges [1, 2] seen from
    // above give positive edges [0, 3, 4].
    List<Integer> positiveEdgeIndexList = observerAboveExtrudedShape ?
                                          complementIndices( negativeEdgeIndexList, aPolygon.getPointCount() ) : negativeEdgeIndexList;

    //this list will contain all points that have an angle larger then 180 on the inside of the polygon
    List<Integer> concavePointIndeces = findConcavePoints( edgeNormalList, geocentricUpperPoints );
    // Every vertex not flagged as concave counts as convex.
    List<Integer> convexPointIndeces = complementIndices( concavePointIndeces, aPolygon.getPointCount() );


    //negative or positive edge groups.
    List<List<Integer>> groupedEdgeNegativeIndexList;
    List<List<Integer>> groupedEdgePositiveIndexList;

    // From inside the footprint no splitting is done: each silhouette edge becomes its own group.
    // The positive and negative lists share the very same group objects.
    if ( viewerContainedInPolygon ) {
      groupedEdgeNegativeIndexList = toSingleEdgeGroups( negativeEdgeIndexList, aPolygon.getPointCount() );
      groupedEdgePositiveIndexList = groupedEdgeNegativeIndexList;
    } else {
      // Negative groups are cut at convex vertices when the observer is above and at concave
      // vertices otherwise. Positive groups are always cut at concave vertices.
      groupedEdgeNegativeIndexList = splitGroupsAtConcavePoints( negativeEdgeIndexList, observerAboveExtrudedShape ?
                                    convexPointIndeces : concavePointIndeces, aPolygon.getPointCount() );
      groupedEdgePositiveIndexList = splitGroupsAtConcavePoints( positiveEdgeIndexList, concavePointIndeces, aPolygon.getPointCount() );
    }

    ILcdViewshed doubleListConvexViewshed = createGroupedViewshed( aPolygon, viewshedObserver, surfaceNormalGeocentric, edgeNormalList,
                                                                   groupedEdgeNegativeIndexList, groupedEdgePositiveIndexList,
                                                                   geocentricUpperPoints, geocentricLowerPoints );

    //add another viewshed for what lies over the polygon, if viewer is above the polygon
    if ( observerAboveExtrudedShape & !viewerContainedInPolygon ) {
      Point3d firstPoint = new Point3d( geocentricUpperPoints.get(0).getX(), geocentricUpperPoints.get(0).getY(), geocentricUpperPoints.get(0).getZ() );
      // The plane is n·x + d = 0 with d = -n·p0, so it passes through the first upper point. For
      // example, n = (0, 0, 1) and p0 = (3, 4, 10) give d = -10, the plane z = 10.
      double d = -(surfaceNormalGeocentric.x * firstPoint.x + surfaceNormalGeocentric.y * firstPoint.y + surfaceNormalGeocentric.z * firstPoint.z);
      InfinitePlane roofViewshed = new InfinitePlane(new Vector4d(surfaceNormalGeocentric.x, surfaceNormalGeocentric.y, surfaceNormalGeocentric.z, d));
      TLcdCompositeViewshed compositeMaximalViewshed = new TLcdCompositeViewshed(  );
      // The roof plane and the grouped viewshed are merged with the maximal composite. The roof is
      // added only in the above-but-outside case.
      compositeMaximalViewshed.setComposite( new TLcdMaximalVisibilityComposite() );
      compositeMaximalViewshed.addViewshed( roofViewshed );
      compositeMaximalViewshed.addViewshed( doubleListConvexViewshed );
      return compositeMaximalViewshed;
    }
    return doubleListConvexViewshed;
  }

  /**
   * Keeps input order and makes one single-element group per index; for example, [2, 5] becomes
   * [[2], [5]].
   */
  private List<List<Integer>> toSingleEdgeGroups( List<Integer> aNegativeEdgeIndexList, int aPointCount ) {
    ArrayList<List<Integer>> integers = new ArrayList<List<Integer>>( aNegativeEdgeIndexList.size() );
    for ( int i = 0; i < aNegativeEdgeIndexList.size(); i++ ) {
      ArrayList<Integer> newList = new ArrayList<Integer>();
      newList.add( aNegativeEdgeIndexList.get( i ) );
      integers.add( newList );
    }
    return integers;
  }

  /**
   * Only a TLcdPositionalViewshedObserver can be inside the footprint; any other observer type, or
   * a point the transformation cannot map back, gives false.
   */
  private boolean isViewerContainedInPolygon( ILcdPolygon aPolygon, ILcdModelModelTransformation aTransformation, ALcdViewshedObserver aViewshedObserver ) {
    if (aViewshedObserver instanceof TLcdPositionalViewshedObserver) {
      ILcd3DEditablePoint viewshedEyePoint = aViewshedObserver.getObserverPoint().cloneAs3DEditablePoint();
      TLcdXYZPoint xyzPoint = new TLcdXYZPoint(  );
      try {
        // The observer point is mapped from the transformation's destination space back into the
        // polygon's model space. There contains2D compares X and Y only, so the observer's height
        // plays no part.
        aTransformation.destinationPoint2sourceSFCT( viewshedEyePoint, xyzPoint );
        if (!aPolygon.contains2D( xyzPoint ) ) return false;
        return true;
      } catch ( TLcdOutOfBoundsException e ) {
        return false;
      }
    } else {
      return false;
    }
  }

  /**
   * Returns the indices from 0 to aPointCount - 1 that are absent from the list, in ascending
   * order. For example, 5 points with [1, 3] give [0, 2, 4]. contains is a linear scan, so the
   * cost is count times list size.
   */
  private List<Integer> complementIndices( List<Integer> aIntegerList, int aPointCount ) {
    List<Integer> missingIntegerList = new ArrayList<Integer>( aPointCount - aIntegerList.size() );
    for ( int i = 0; i < aPointCount; i++ ) {
      if ( !aIntegerList.contains( Integer.valueOf( i ) ) ) {
        missingIntegerList.add( Integer.valueOf( i ) );
      }
    }
    return missingIntegerList;
  }

  /**
   * Builds one viewshed per group in each list, keeping group order, and wraps both arrays in a
   * PositiveNegativeViewshed. That class decides visibility by comparing how many of each kind
   * report zero.
   */
  private ILcdViewshed createGroupedViewshed( ILcdPolygon aPolygon, ALcdViewshedObserver aViewshedObserver, Vector3d aSurfaceNormalGeocentric, List<Vector3d> aEdgeNormalList,
                                              List<List<Integer>> aGroupedNegativeEdgeList, List<List<Integer>> aGroupedPositiveEdgeList, List<ILcdPoint> aUpperGeocentricPointList, List<ILcdPoint> aLowerGeocentricPointList ) {
    ILcdViewshed[] negativeViewsheds = new ILcdViewshed[aGroupedNegativeEdgeList.size()];
    int negativeViewshedsLength = negativeViewsheds.length;
    for ( int i = 0; i < negativeViewshedsLength; i++ ) {
      negativeViewsheds[i] = createNegativeEdgeViewshed( aPolygon, aViewshedObserver, aSurfaceNormalGeocentric, aEdgeNormalList, aGroupedNegativeEdgeList.get( i ), aUpperGeocentricPointList, aLowerGeocentricPointList );
    }
    ILcdViewshed[] positiveViewsheds = new ILcdViewshed[aGroupedPositiveEdgeList.size()];
    int positiveViewshedsLength = positiveViewsheds.length;
    for ( int i = 0; i < positiveViewshedsLength; i++ ) {
      positiveViewsheds[i] = createPositiveEdgeViewshed( aPolygon, aViewshedObserver, aSurfaceNormalGeocentric, aEdgeNormalList, aGroupedPositiveEdgeList.get( i ), aUpperGeocentricPointList, aLowerGeocentricPointList );
    }
    return new PositiveNegativeViewshed( positiveViewsheds, negativeViewsheds, viewshedReference );
  }

  /**
   * Builds a plane set for one silhouette group. Two side planes close off the group's first and
   * last corners, and one plane per edge is tilted along the observer's projection vector. The
   * planes are merged with the maximal composite.
   */
  private ILcdViewshed createNegativeEdgeViewshed( ILcdPolygon aPolygon, ALcdViewshedObserver aViewshedObserver, Vector3d aSurfaceNormalGeocentric, List<Vector3d> aEdgeNormalList,
                                                   List<Integer> aEdgeGroupIndeces, List<ILcdPoint> aUpperGeocentricPointList, List<ILcdPoint> aLowerGeocentricPointList ) {
    ArrayList<ILcdViewshed> infinitePlaneList = new ArrayList<ILcdViewshed>();

    int leftIndex = aEdgeGroupIndeces.get( 0 );
    // The right corner is the end point of the group's last edge. For example, with 6 points,
    // group [4, 5] has left corner 4 and right corner (5 + 1) % 6 = 0.
    int rightIndex = ( aEdgeGroupIndeces.get( aEdgeGroupIndeces.size() - 1 ) + 1 ) % aPolygon.getPointCount();
    Point3d leftUpPoint = new Point3d( aUpperGeocentricPointList.get( leftIndex ).getX(), aUpperGeocentricPointList.get( leftIndex ).getY(), aUpperGeocentricPointList.get( leftIndex ).getZ() );
    Point3d leftDownPoint = new Point3d( aLowerGeocentricPointList.get( leftIndex ).getX(), aLowerGeocentricPointList.get( leftIndex ).getY(), aLowerGeocentricPointList.get( leftIndex ).getZ() );
    Point3d rightUpPoint = new Point3d( aUpperGeocentricPointList.get( rightIndex ).getX(), aUpperGeocentricPointList.get( rightIndex ).getY(), aUpperGeocentricPointList.get( rightIndex ).getZ() );
    Point3d rightDownPoint = new Point3d( aLowerGeocentricPointList.get( rightIndex ).getX(), aLowerGeocentricPointList.get( rightIndex ).getY(), aLowerGeocentricPointList.get( rightIndex ).getZ() );

    // Each eye point is the upper corner minus the point that createPoint returns for that corner.
    ILcdPoint tempDirectionVector = aViewshedObserver.createPoint( leftUpPoint.x, leftUpPoint.y, leftUpPoint.z );
    Point3d leftUpEyePoint = new Point3d( leftUpPoint.x - tempDirectionVector.getX(), leftUpPoint.y - tempDirectionVector.getY(), leftUpPoint.z - tempDirectionVector.getZ() );
    tempDirectionVector = aViewshedObserver.createPoint( rightUpPoint.x, rightUpPoint.y, rightUpPoint.z );
    Point3d rightUpEyePoint = new Point3d( rightUpPoint.x - tempDirectionVector.getX(), rightUpPoint.y - tempDirectionVector.getY(), rightUpPoint.z - tempDirectionVector.getZ() );

    Vector3d leftUpToRightUpVector = new Vector3d();
    leftUpToRightUpVector.sub( rightUpPoint, leftUpPoint );

    Vector3d rightUpToLeftUpVector = new Vector3d();
    rightUpToLeftUpVector.sub( leftUpPoint, rightUpPoint );

    //add planes to go left and right of the polygons
    infinitePlaneList.add( 0, InfinitePlane.fromPoints( leftUpEyePoint, leftUpPoint, leftDownPoint, rightUpToLeftUpVector ) );
    infinitePlaneList.add( 0, InfinitePlane.fromPoints( rightUpEyePoint, rightUpPoint, rightDownPoint, leftUpToRightUpVector ) );

    //add a plane for each edge of the group
    int aEdgeNormalListSize = aEdgeGroupIndeces.size();
    for ( int i = 0; i < aEdgeNormalListSize; i++ ) {
      int edgeIndex = aEdgeGroupIndeces.get( i );

      ILcdPoint geocentricPoint = aUpperGeocentricPointList.get( edgeIndex );
      Point3d pointOnPlane = new Point3d( geocentricPoint.getX(), geocentricPoint.getY(), geocentricPoint.getZ() );

      // This is the same wrap as the % in rightIndex. For the group's last edge, nextEdgeIndex
      // equals rightIndex.
      int nextEdgeIndex = ( edgeIndex + 1 == aPolygon.getPointCount() ) ? 0 : edgeIndex + 1;
      ILcdPoint geocentricPoint2 = aUpperGeocentricPointList.get( nextEdgeIndex );
      Point3d pointOnPlane2 = new Point3d( geocentricPoint2.getX(), geocentricPoint2.getY(), geocentricPoint2.getZ() );

      // The edge plane contains the upper edge and the upper start point shifted by projectPoint's
      // vector. The negated surface normal is passed as its direction.
      ILcdPoint viewingDirection = aViewshedObserver.projectPoint( geocentricPoint );
      Point3d thirdPoint = new Point3d( pointOnPlane.x + viewingDirection.getX(), pointOnPlane.y + viewingDirection.getY(), pointOnPlane.z + viewingDirection.getZ() );
      infinitePlaneList.add( InfinitePlane.fromPoints( thirdPoint, pointOnPlane, pointOnPlane2, new Vector3d( -aSurfaceNormalGeocentric.x, -aSurfaceNormalGeocentric.y, -aSurfaceNormalGeocentric.z ) ) );
    }

    TLcdCompositeViewshed result = new TLcdCompositeViewshed( infinitePlaneList );
    result.setComposite( new TLcdMaximalVisibilityComposite() );
    return result;
  }

  /**
   * Has the same corner and side-plane setup as createNegativeEdgeViewshed. It differs only in the
   * per-edge plane, which here is the wall face itself rather than a plane tilted along the
   * projection vector.
   */
  private ILcdViewshed createPositiveEdgeViewshed( ILcdPolygon aPolygon, ALcdViewshedObserver aViewshedObserver, Vector3d aSurfaceNormalGeocentric, List<Vector3d> aEdgeNormalList,
                                                   List<Integer> aEdgeGroupIndeces, List<ILcdPoint> aUpperGeocentricPointList, List<ILcdPoint> aLowerGeocentricPointList ) {
    ArrayList<ILcdViewshed> infinitePlaneList = new ArrayList<ILcdViewshed>();

    int leftIndex = aEdgeGroupIndeces.get( 0 );
    int rightIndex = ( aEdgeGroupIndeces.get( aEdgeGroupIndeces.size() - 1 ) + 1 ) % aPolygon.getPointCount();
    Point3d leftUpPoint = new Point3d( aUpperGeocentricPointList.get( leftIndex ).getX(), aUpperGeocentricPointList.get( leftIndex ).getY(), aUpperGeocentricPointList.get( leftIndex ).getZ() );
    Point3d leftDownPoint = new Point3d( aLowerGeocentricPointList.get( leftIndex ).getX(), aLowerGeocentricPointList.get( leftIndex ).getY(), aLowerGeocentricPointList.get( leftIndex ).getZ() );
    Point3d rightUpPoint = new Point3d( aUpperGeocentricPointList.get( rightIndex ).getX(), aUpperGeocentricPointList.get( rightIndex ).getY(), aUpperGeocentricPointList.get( rightIndex ).getZ() );
    Point3d rightDownPoint = new Point3d( aLowerGeocentricPointList.get( rightIndex ).getX(), aLowerGeocentricPointList.get( rightIndex ).getY(), aLowerGeocentricPointList.get( rightIndex ).getZ() );

    ILcdPoint tempDirectionVector = aViewshedObserver.createPoint( leftUpPoint.x, leftUpPoint.y, leftUpPoint.z );
    Point3d leftUpEyePoint = new Point3d( leftUpPoint.x - tempDirectionVector.getX(), leftUpPoint.y - tempDirectionVector.getY(), leftUpPoint.z - tempDirectionVector.getZ() );
    tempDirectionVector = aViewshedObserver.createPoint( rightUpPoint.x, rightUpPoint.y, rightUpPoint.z );
    Point3d rightUpEyePoint = new Point3d( rightUpPoint.x - tempDirectionVector.getX(), rightUpPoint.y - tempDirectionVector.getY(), rightUpPoint.z - tempDirectionVector.getZ() );

    Vector3d leftUpToRightUpVector = new Vector3d();
    leftUpToRightUpVector.sub( rightUpPoint, leftUpPoint );

    Vector3d rightUpToLeftUpVector = new Vector3d();
    rightUpToLeftUpVector.sub( leftUpPoint, rightUpPoint );

    infinitePlaneList.add( 0, InfinitePlane.fromPoints( leftUpEyePoint, leftUpPoint, leftDownPoint, rightUpToLeftUpVector ) );
    infinitePlaneList.add( 0, InfinitePlane.fromPoints( rightUpEyePoint, rightUpPoint, rightDownPoint, leftUpToRightUpVector ) );

    //add a plane for each edge of the group
    int aEdgeNormalListSize = aEdgeGroupIndeces.size();
    for ( int i = 0; i < aEdgeNormalListSize; i++ ) {
      int edgeIndex = aEdgeGroupIndeces.get( i );
      ILcdPoint geocentricPoint = aUpperGeocentricPointList.get( edgeIndex );
      Point3d pointOnPlane = new Point3d( geocentricPoint.getX(), geocentricPoint.getY(), geocentricPoint.getZ() );

      int nextEdgeIndex = ( edgeIndex + 1 == aPolygon.getPointCount() ) ? 0 : edgeIndex + 1;
      ILcdPoint geocentricPoint2 = aUpperGeocentricPointList.get( nextEdgeIndex );
      Point3d pointOnPlane2 = new Point3d( geocentricPoint2.getX(), geocentricPoint2.getY(), geocentricPoint2.getZ() );

      ILcdPoint viewingDirection = aViewshedObserver.projectPoint( geocentricPoint );
      // The third point is the lower end of the edge's next vertex. Together with the two upper
      // points it spans the extruded wall of that edge.
      ILcdPoint geocentricPoint3 = aLowerGeocentricPointList.get( nextEdgeIndex );
      Point3d pointOnPlane3 = new Point3d( geocentricPoint3.getX(), geocentricPoint3.getY(), geocentricPoint3.getZ() );
      // The wall plane's direction argument is the negated projection vector at the edge's start
      // point.
      infinitePlaneList.add( InfinitePlane.fromPoints( pointOnPlane3, pointOnPlane, pointOnPlane2, new Vector3d( -viewingDirection.getX(), -viewingDirection.getY(), -viewingDirection.getZ() ) ) );
    }

    TLcdCompositeViewshed result = new TLcdCompositeViewshed( infinitePlaneList );
    result.setComposite( new TLcdMaximalVisibilityComposite() );
    return result;
  }

  /**
   * Takes the dot product of the un-normalized surface normal with the projection vector at the
   * first upper point. Only the sign matters, so normalization is not needed. Only that one vertex
   * is sampled.
   */
  private boolean isObserverAboveShape( ALcdViewshedObserver aViewshedObserver, ILcdModelModelTransformation aModelModelTransformation, ILcdPolygon aBaseShape, List<ILcdPoint> aGeocentricUpperPoints ) {
    Vector3d surfaceNormalGeocentric = computeSurfaceNormal( aBaseShape, aModelModelTransformation );
    ILcdPoint firstPoint = aGeocentricUpperPoints.get( 0 );
    ILcdPoint viewingDirectionForPoint = aViewshedObserver.projectPoint( firstPoint );
    Vector3d viewingDirection = new Vector3d( viewingDirectionForPoint.getX(), viewingDirectionForPoint.getY(), viewingDirectionForPoint.getZ() );

    // A dot product of exactly zero counts as above.
    return !( surfaceNormalGeocentric.dot( viewingDirection ) > 0 );
  }

  /**
   * Copies the points into a list so that both overloads share one transform loop.
   */
  private List<ILcdPoint> getOffsetGeocentricPoints( ILcdPointList aPointList, double aOffset, ILcdModelModelTransformation aTransformation ) {
    List<ILcdPoint> pointList = new ArrayList<ILcdPoint>();
    for ( int i = 0; i < aPointList.getPointCount(); i++ ) {
      pointList.add( aPointList.getPoint( i ) );
    }
    return getOffsetGeocentricPoints( pointList, aOffset, aTransformation );
  }

  /**
   * Each point is cloned, raised by aOffset in Z and transformed. The source points are left
   * untouched.
   */
  private List<ILcdPoint> getOffsetGeocentricPoints( List<ILcdPoint> aPointList, double aOffset, ILcdModelModelTransformation aTransformation ) {
    ArrayList<ILcdPoint> returnList = new ArrayList<ILcdPoint>();

    try {
      for ( ILcdPoint point : aPointList ) {
        //duplicate the point
        ILcd3DEditablePoint offsetPoint = point.cloneAs3DEditablePoint();
        //translate the point up
        offsetPoint.translate3D( 0, 0, aOffset );

        //transform the point
        ILcd3DEditablePoint geocentricOffsetPointSFCT = new TLcdXYZPoint( point.getX(), point.getY(), point.getZ() );
        // The destination point starts with the source coordinates, but the SFCT call overwrites
        // it.
        aTransformation.sourcePoint2destinationSFCT( offsetPoint, geocentricOffsetPointSFCT );

        returnList.add( geocentricOffsetPointSFCT );
      }
    } catch ( TLcdOutOfBoundsException e ) {
      sLogger.warn( "Could not transform point using transformation: [" + aTransformation + "]", e );
    }
    return returnList;
  }

  /**
   *
   * @param aEdgeIndexList A list of integers representing 'edges' of a polygon. There is no guarantee that the list is sorted in polygon ordering.
   * @param aPointCount the amount of points that the polygon has
   * @return A list containing sublists grouping all consecutive values from the original list.
   */
  private List<List<Integer>> groupConsecutiveIndices( List<Integer> aEdgeIndexList, int aPointCount ) {
    // Scans every index from 0 to aPointCount - 1 in order, so the input order does not matter.
    // Each run of present indices becomes one ascending group.
    ArrayList<List<Integer>> groupedList = new ArrayList<List<Integer>>();
    List<Integer> firstGroup = new ArrayList<Integer>();
    List<Integer> currentGroup = firstGroup;

    for ( int i = 0; i < aPointCount; i++ ) {
      if ( aEdgeIndexList.contains( i ) ) {
        currentGroup.add( i );
      } else if ( !currentGroup.isEmpty() ) {
        groupedList.add( currentGroup );
        currentGroup = new ArrayList<Integer>();
      }
    }
    if ( !currentGroup.isEmpty() ) {
      groupedList.add( currentGroup );
    }

    // Joins a run that wraps past the last index. For example, 6 points with edges {0, 1, 4, 5}
    // first give [[0, 1], [4, 5]] and then [[0, 1, 4, 5]]. The size check stops a group that
    // covers every index from being merged with itself.
    if ( aEdgeIndexList.contains( aPointCount - 1 ) && firstGroup.contains( 0 ) && groupedList.size() > 1 ) {
      List<Integer> lastGroup = groupedList.remove( groupedList.size() - 1 );
      firstGroup.addAll( lastGroup );
    }

    return groupedList;
  }

  /**
   * Each consecutive group is first put in cyclic order. It is then cut so that every split vertex
   * other than the group's first starts a new group.
   */
  private List<List<Integer>> splitGroupsAtConcavePoints( List<Integer> aEdgeIndexList, List<Integer> aConcavePoints, int aPointCount ) {
    //group so that there are no gaps.
    List<List<Integer>> groupedList = groupConsecutiveIndices( aEdgeIndexList, aPointCount );
    //split each group as soon as an element of the group is in a concave point.
    List<List<Integer>> concaveFreeGroupedPointList = new ArrayList<List<Integer>>( groupedList.size() * 2 );
    for ( List<Integer> integerList : groupedList ) {
      // A merged group like [0, 1, 4, 5] with 6 points sorts to [4, 5, 0, 1]. This makes the walk
      // below follow the polygon around the wrap.
      CyclicIndexComparator cyclicIndexComparator = new CyclicIndexComparator( aPointCount, integerList );
      Collections.sort( integerList, cyclicIndexComparator );

      List<Integer> currentNewList = new ArrayList<Integer>( integerList.size() );
      for ( Integer groupInteger : integerList ) {
        // Edge v starts at vertex v, so the split happens at the vertex where the edge begins. For
        // example, [4, 5, 0, 1] with split vertex 0 becomes [4, 5] and [0, 1].
        if ( aConcavePoints.contains( groupInteger ) && currentNewList.size() > 0 ) {
          concaveFreeGroupedPointList.add( currentNewList );
          currentNewList = new ArrayList<Integer>();
        }
        currentNewList.add( groupInteger );
      }
      if ( currentNewList.size() > 0 ) concaveFreeGroupedPointList.add( currentNewList );
    }
    return concaveFreeGroupedPointList;
  }

  /**
   * Orders polygon indices along a range that may wrap past the last index. A start index greater
   * than the end index marks a wrapping range.
   */
  private static class CyclicIndexComparator implements Comparator {
    private int polygonSize;
    /**
     * The first index of the range in cyclic order. Indices below it are treated as coming after
     * the last index when the range wraps.
     */
    private int startIndex;

    /**
     * The last index of the range in cyclic order. The comparison only checks it against
     * startIndex to detect a wrap.
     */
    private int endIndex;

    /**
     * Takes the range bounds directly instead of deriving them from a list of indices.
     */
    private CyclicIndexComparator( int aPolygonSize, int aLeftPolygonIndex, int aRightPolygonIndex ) {
      polygonSize = aPolygonSize;
      startIndex = aLeftPolygonIndex;
      endIndex = aRightPolygonIndex;
    }

    /**
     * If the list holds both 0 and the last index, it wraps, and the gap in its sorted values
     * marks the range start. If the values have no gap, both bounds stay 0 and plain ordering is
     * used. Otherwise the range is simply min to max.
     */
    public CyclicIndexComparator( int aPolygonSize, List<Integer> aIntegerList ) {
      polygonSize = aPolygonSize;
      if ( aIntegerList.contains( 0 ) && aIntegerList.contains( aPolygonSize - 1 ) ) {
        ArrayList<Integer> sortedIntegers = new ArrayList<Integer>( aIntegerList );
        Collections.sort( sortedIntegers );
        // Starting at 0 relies on the first sorted value being 0, which the enclosing test
        // guarantees.
        int lastInteger = 0;
        int sortedIntegersSize = sortedIntegers.size();
        for ( int i = 1; i < sortedIntegersSize; i++ ) {
          // With sorted values [0, 1, 4, 5], the jump from 1 to 4 sets start to 4 and end to 1. If
          // there are several gaps, the last one found wins.
          if ( sortedIntegers.get( i ) - lastInteger != 1 ) {
            startIndex = sortedIntegers.get( i );
            endIndex = lastInteger;
          }
          lastInteger = sortedIntegers.get( i );
        }
      } else {
        startIndex = Collections.min( aIntegerList );
        endIndex = Collections.max( aIntegerList );
      }
    }

    public int compareIndices( Integer aInteger1, Integer aInteger2 ) {
      // In a wrapping range, indices below the start are moved up by polygonSize. For example,
      // with start 4 and size 6, the values 0 and 1 compare as 6 and 7, after 4 and 5.
      if ( startIndex > endIndex ) { // cyclic index
        int newInteger1 = ( aInteger1 < startIndex ) ? aInteger1 + polygonSize : aInteger1;
        int newInteger2 = ( aInteger2 < startIndex ) ? aInteger2 + polygonSize : aInteger2;
        return newInteger1 - newInteger2;
      } else {
        return aInteger1 - aInteger2;
      }
    }

    @Override
    public int compare( Object x0, Object x1 ) {
      // The raw Comparator casts its arguments, so only Integer lists may be sorted with it.
      return compareIndices( ( Integer ) x0, ( Integer ) x1 );
    }
  }

  /**
   * @return list of the indices of the silhouette edges as seen by the observer
   */
  private List<Integer> findSilhouetteEdges( Vector3d aSurfaceNormal, List<Vector3d> aEdgeNormalList, List<ILcdPoint> aPolygonUpperList, ILcdModelModelTransformation aTransformation, ALcdViewshedObserver aObserver ) {
    // Find the dot products of the viewing direction at the first point of each edge with the edgeNormal and with the surfaceNormal.
    // A silhouette edge is defined as an edge for which the signs of the dot product are different.
    ArrayList<Integer> edges = new ArrayList<Integer>();
    // Index i stands for both edge i and its upper start point, so the projection vector is taken
    // at the edge's first vertex.
    for ( int i = 0; i < aEdgeNormalList.size(); i++ ) {
      ILcdPoint geocentricPoint = aPolygonUpperList.get( i );
      ILcdPoint viewingDirection = aObserver.projectPoint( geocentricPoint );
      Vector3d viewingDirectionVector = new Vector3d( viewingDirection.getX(), viewingDirection.getY(), viewingDirection.getZ() );
      double dotProduct1 = viewingDirectionVector.dot( aEdgeNormalList.get( i ) );
      double dotProduct2 = viewingDirectionVector.dot( aSurfaceNormal );
      // A dot product of zero on either side means the edge is not flagged.
      if ( dotProduct1 * dotProduct2 < 0 ) edges.add( i );
    }
    return edges;
  }

  /**
   * @return A list containing all points which are 'concave' towards the inside of the surface.
   */
  private List<Integer> findConcavePoints( List<Vector3d> aEdgeNormalList, List<ILcdPoint> aGeocentricPointList ) {
    // For edge i, the edge normal is tested against the direction of the following edge, from
    // point i+1 to point i+2. If the next edge heads to the side the normal points to, vertex i+1
    // is flagged.
    List<Integer> concavePointList = new ArrayList<Integer>( aGeocentricPointList.size() );
    int aEdgeNormalListSize = aEdgeNormalList.size();
    for ( int i = 0; i < aEdgeNormalListSize; i++ ) {
      Vector3d normal = aEdgeNormalList.get( i );
      ILcdPoint point1 = aGeocentricPointList.get( ( i + 1 ) % aGeocentricPointList.size() );
      ILcdPoint point2 = aGeocentricPointList.get( ( i + 2 ) % aGeocentricPointList.size() );
      Vector3d forwardVector = new Vector3d( point2.getX() - point1.getX(), point2.getY() - point1.getY(), point2.getZ() - point1.getZ() );
      if ( normal.dot( forwardVector ) > 0 ) {
        concavePointList.add( ( i + 1 ) % aGeocentricPointList.size() );
      }
    }
    return concavePointList;
  }

  /**
   * Builds the edge vector and a 100-unit lift at the edge's start vertex, both in destination
   * space, and returns their cross product un-normalized. It returns null if a point cannot be
   * transformed.
   */
  private Vector3d computeEdgeNormal( int aEdgeIndex, ILcdPolygon aPolygon, ILcdModelModelTransformation aTransformation ) {
    try {
      Vector3d normal = new Vector3d();

      //find the indices of both points of this edge
      int index1 = aEdgeIndex;
      int index2 = ( aEdgeIndex == aPolygon.getPointCount() - 1 ) ? 0 : aEdgeIndex + 1;
      ILcdPoint point1 = aPolygon.getPoint( index1 );
      ILcdPoint point2 = aPolygon.getPoint( index2 );
      ILcd3DEditablePoint geocentricPoint1 = new TLcdXYZPoint();
      aTransformation.sourcePoint2destinationSFCT( point1, geocentricPoint1 );
      ILcd3DEditablePoint geocentricPoint2 = new TLcdXYZPoint();
      aTransformation.sourcePoint2destinationSFCT( point2, geocentricPoint2 );

      //compute the forward vector
      Vector3d edgeForwardDirection = new Vector3d( geocentricPoint2.getX() - geocentricPoint1.getX(), geocentricPoint2.getY() - geocentricPoint1.getY(), geocentricPoint2.getZ() - geocentricPoint1.getZ() );

      //compute the vector up
      //point 2 is not of interest, as it is already added to the edgeForwardVector
      ILcd3DEditablePoint point1Translated = point1.cloneAs3DEditablePoint();
      ILcd3DEditablePoint geocentricTranslatedPoint1 = new TLcdXYZPoint();

      // The lift direction flips when getOrientation() is 0. Reversing the winding also reverses
      // the forward vector, so the cross product stays on the same side of the ring for both
      // windings.
      int deltaZ = ( aPolygon.getOrientation() == 0 ) ? 100 : -100;
      point1Translated.translate3D( 0, 0, deltaZ );
      aTransformation.sourcePoint2destinationSFCT( point1Translated, geocentricTranslatedPoint1 );
      Vector3d edgeUpDirection = new Vector3d( geocentricTranslatedPoint1.getX() - geocentricPoint1.getX(), geocentricTranslatedPoint1.getY() - geocentricPoint1.getY(), geocentricTranslatedPoint1.getZ() - geocentricPoint1.getZ() );

      // The normal is up × forward, which is perpendicular to both the edge and the lift.
      normal.cross( edgeUpDirection, edgeForwardDirection );
      return normal;
    } catch ( TLcdOutOfBoundsException e ) {
      sLogger.warn("Could not transform point using transformation [" + aTransformation + "]", e);
      return null;
    }
  }

  /**
   * @return surfaceNormal that points upward from the first point of the polygon
   */
  private Vector3d computeSurfaceNormal( ILcdPolygon aPolygon, ILcdModelModelTransformation aTransformation ) {
    // Lifts point 0 by 1000 units in model Z, transforms it and the unlifted point, and returns
    // the difference. Only the first vertex is used, and the result is null if either transform
    // fails.
    try {
      ILcdPoint pointOnPolygon = aPolygon.getPoint( 0 );
      ILcd3DEditablePoint geocentricPointOnPolygon = new TLcdXYZPoint();
      aTransformation.sourcePoint2destinationSFCT( pointOnPolygon, geocentricPointOnPolygon );
      ILcd3DEditablePoint pointAbovePolygon = pointOnPolygon.cloneAs3DEditablePoint();
      pointAbovePolygon.translate3D( 0, 0, 1000 );
      ILcd3DEditablePoint geocentricPointAbovePolygon = new TLcdXYZPoint();
      aTransformation.sourcePoint2destinationSFCT( pointAbovePolygon, geocentricPointAbovePolygon );
      return new Vector3d( geocentricPointAbovePolygon.getX() - geocentricPointOnPolygon.getX(), geocentricPointAbovePolygon.getY() - geocentricPointOnPolygon.getY(), geocentricPointAbovePolygon.getZ() - geocentricPointOnPolygon.getZ() );
    } catch ( TLcdOutOfBoundsException e ) {
      sLogger.warn( "Could not transform point using transformation [" + aTransformation + "]", e);
      return null;
    }
  }

  /**
   * Decides visibility by comparing how many positive and negative sub-viewsheds report zero at a
   * point. The reference is only stored here and returned from getReference.
   */
  private static class PositiveNegativeViewshed implements ILcdViewshed {
    ILcdViewshed[] positiveViewsheds;
    ILcdViewshed[] negativeViewsheds;

    private ILcdGeoReference viewshedReference;

    private PositiveNegativeViewshed( ILcdViewshed[] aPositiveViewsheds, ILcdViewshed[] aNegativeViewsheds, ILcdGeoReference aViewshedReference ) {
      positiveViewsheds = aPositiveViewsheds;
      negativeViewsheds = aNegativeViewsheds;
      viewshedReference = aViewshedReference;
    }

    /**
     * A point is reported hidden (0) only if more positive sub-viewsheds than negative ones give
     * exactly 0. For example, two positive zeros and one negative zero leave a count of 1, giving
     * 0. With both arrays empty the result is 1.
     */
    @Override
    public double getVisibility( ILcdPoint aPoint ) {
      int count = 0;
      for ( ILcdViewshed positiveViewshed : positiveViewsheds ) {
        // Only an exact 0 counts; any other value is treated as seen.
        if ( positiveViewshed.getVisibility( aPoint ) == 0 ) count++;
      }
      for ( ILcdViewshed negativeViewshed : negativeViewsheds ) {
        // Once the count reaches zero the result will be 1 whatever remains, so the other negative
        // sub-viewsheds are not evaluated.
        if ( count == 0 ) break;
        if ( negativeViewshed.getVisibility( aPoint ) == 0 ) count--;
      }
      return count > 0 ? 0 : 1;
    }

    @Override
    public ILcdGeoReference getReference() {
      return viewshedReference;
    }
  }
}
