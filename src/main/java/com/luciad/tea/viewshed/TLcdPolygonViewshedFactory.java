package com.luciad.tea.viewshed;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import org.hiranabe.vecmath.Point3d;
import org.hiranabe.vecmath.Vector3d;
import org.hiranabe.vecmath.Vector4d;

/**
 * Factory that creates a viewshed from the supplied polygons.
 */
public class TLcdPolygonViewshedFactory implements ILcdViewshedFactory {

  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdPolygonViewshedFactory.class.getName());

  private static final double EPSILON = 1e-6;

  private boolean cullBackfaces = false;

  private ILcdGeoReference viewshedReference;

  private ALcdViewshedObserver viewshedObserver;

  /**
   * Create a viewshed factory that produces a viewshed from polygon geometries.
   *
   * @param aViewshedReference the geo reference to use for the produced viewsheds.
   * @param aViewshedObserver  the viewshed observer.
   */
  public TLcdPolygonViewshedFactory(ILcdGeoReference aViewshedReference,
                                    ALcdViewshedObserver aViewshedObserver) {
    this.viewshedReference = aViewshedReference;
    this.viewshedObserver = aViewshedObserver;
  }

  /**
   * Returns the {@code ALcdViewshedObserver} that is used to calculate the visibility.
   *
   * @return The {@code ALcdViewshedObserver} that is used to calculate the visibility.
   */
  public ALcdViewshedObserver getViewshedObserver() {
    return viewshedObserver;
  }

  /**
   * Returns whether or not backfaces should be culled.
   *
   * @return Whether or not backfaces should be culled.
   */
  public boolean isCullBackfaces() {
    return cullBackfaces;
  }

  /**
   * Set whether or not backfaces should be culled.
   *
   * @param aCullBackfaces <code>true</code> when backfaces should be culled, <code>false</code> when backfaces are not culled.
   */
  public void setCullBackfaces(boolean aCullBackfaces) {
    cullBackfaces = aCullBackfaces;
  }

  /**
   * Create a viewshed object for the given polygon.
   *
   * @param aPolygon                  The polygon to create a viewshed for
   * @param aModelModelTransformation the transformation to use to transform the polygon to cartesian coordinates.
   *
   * @return the new viewshed object for the given polygon or <code>null</code> when a viewshed could not be created
   * for the given polygon with the given transformation
   */
  private ILcdViewshed createPolygonViewshed(ILcdPolygon aPolygon,
                                             ILcdModelModelTransformation aModelModelTransformation) {
    if (isSupportedPolygon(aPolygon)) {
      try {
        // Transform the point list
        Point3d[] pointList = new Point3d[aPolygon.getPointCount()];
        for (int i = 0, pointListLength = pointList.length; i < pointListLength; i++) {
          TLcdXYZPoint destinationPointSFCT = new TLcdXYZPoint();
          aModelModelTransformation.sourcePoint2destinationSFCT(aPolygon.getPoint(i), destinationPointSFCT);
          pointList[i] = new Point3d(destinationPointSFCT.getX(),
                                     destinationPointSFCT.getY(),
                                     destinationPointSFCT.getZ());
        }

        // The back plane is needed to cut off infinitely projected triangles.
        // Each plane needs a reference point to orient it.
        final int INFINITE_PLANE_COUNT = aPolygon.getPointCount() + 1;
        // The back plane takes the last slot, after the one side plane per polygon point; a
        // triangle gives four planes, indices 0 to 2 for the sides and 3 for the back.
        final int BACK_PLANE_INDEX = INFINITE_PLANE_COUNT - 1;

        InfinitePlane[] infinitePlanesList = new InfinitePlane[INFINITE_PLANE_COUNT];
        Point3d point1 = pointList[0];
        // Integer division picks three spread-out vertices; with 6 points they are indices 0, 2
        // and 4, but with fewer than 3 points two of them coincide.
        Point3d point2 = pointList[pointList.length / 3];
        Point3d point3 = pointList[2 * (pointList.length / 3)];
        ILcdPoint viewingDirectionForPoint = viewshedObserver.createPoint(point1.x, point1.y, point1.z);
        // The back plane is oriented by the negated direction from the observer to the first
        // vertex.
        infinitePlanesList[BACK_PLANE_INDEX] = InfinitePlane.fromPoints(point1, point2, point3, new Vector3d(-viewingDirectionForPoint.getX(), -viewingDirectionForPoint.getY(), -viewingDirectionForPoint.getZ()));

        final int POINT_COUNT = aPolygon.getPointCount();
        for (int i = 0; i < POINT_COUNT; i++) {
          Point3d point1_;
          Point3d point2_;
          Point3d referencePoint;

          // Each side plane runs from vertex i to i + 1 and is oriented by the next vertex along,
          // so the reference lies inside the polygon for convex input.
          if (i < (POINT_COUNT - 2)) {
            point1_ = pointList[i];
            point2_ = pointList[i + 1];
            referencePoint = pointList[i + 2];
          }
          else if (i == (POINT_COUNT - 2)) {
            point1_ = pointList[i];
            point2_ = pointList[i + 1];
            referencePoint = pointList[0];
          }
          else {
            // The closing side joins the last vertex back to vertex 0 and uses vertex 1 as
            // reference.
            point1_ = pointList[POINT_COUNT - 1];
            point2_ = pointList[0];
            referencePoint = pointList[1];
          }

          ILcdPoint viewingDirection = viewshedObserver.createPoint(point1_.x, point1_.y, point1_.z);

          // The third point of the plane is gotten by adding the viewing direction to point 1.
          Point3d point3_ = new Point3d(point1_.x + viewingDirection.getX(),
                                        point1_.y + viewingDirection.getY(),
                                        point1_.z + viewingDirection.getZ());
          // Make a vector from point 1 to another point. This determines the "front" or "back-ness" of the plane.
          Vector3d referenceVector = new Vector3d(point1_.x - referencePoint.x,
                                                  point1_.y - referencePoint.y,
                                                  point1_.z - referencePoint.z);
          // Create a plane for this side.
          infinitePlanesList[i] = InfinitePlane.fromPoints(point1_, point2_, point3_, referenceVector);
        }

        // make sure the planes are not non-existent triangles (all three corners are in one line).
        for (InfinitePlane infinitePlane : infinitePlanesList) {
          Vector4d planeEquation = infinitePlane.getPlaneEquation();
          // This is the squared length of the plane normal; three collinear or coincident points
          // give a normal near zero.
          double normal = planeEquation.x * planeEquation.x + planeEquation.y * planeEquation.y + planeEquation.z * planeEquation.z;

          // A single degenerate plane is enough to give up on the polygon, and the polygon is then
          // treated as never blocking sight.
          if (normal < EPSILON) {
            sLogger.debug("Given polygon " + aPolygon + " has collinear points. Resulting viewshed will always be visible.");
            return new ConstantViewshed(viewshedReference);
          }
        }

        return new PolygonViewshed(viewshedReference, infinitePlanesList);
      }
      catch (TLcdOutOfBoundsException e) {
        sLogger.warn("Could not create viewshed for polygon because one or more points could not be transformed with the supplied ILcdModelModelTransformation", e);
      }
    }

    // Null is also the result when the polygon is not supported.
    return null;
  }

  /**
   * Returns whether the polygon is supported. This implementation supports every polygon.
   *
   * @param aPolygon the polygon to be considered.
   */
  private boolean isSupportedPolygon(ILcdPolygon aPolygon) {
    // Both branches return true, so every polygon passes this check whatever its point count.
    if (aPolygon.getPointCount() == 3) {
      return true;
    }

    return true;
  }

  /**
   * Creates a viewshed object for the supplied polygon.
   */
  @Override
  public ILcdViewshed createViewshed(Object aObject,
                                     ILcdModelModelTransformation aModelModelTransformation) {
    // The cast fails for anything that is not an ILcdPolygon; canCreateViewshed is the check to
    // make first.
    return createPolygonViewshed((ILcdPolygon) aObject, aModelModelTransformation);
  }

  /**
   * Whether the supplied <code>aObject</code> is acceptable for the <code>createViewshed()</code> method.<br>
   *
   * @param aObject                   The object to decide on.
   * @param aModelModelTransformation the transformation for the supplied object
   *
   * @see #createViewshed(Object, com.luciad.transformation.ILcdModelModelTransformation)
   * @see com.luciad.transformation.ILcdModelModelTransformation
   */
  @Override
  public boolean canCreateViewshed(Object aObject,
                                   ILcdModelModelTransformation aModelModelTransformation) {
    return aObject instanceof ILcdPolygon;
  }

  /**
   * The viewshed implementation for a polygon, built from one plane for every side of the polygon and a back plane.
   * <p/>
   * When one plane returns 1 (fully visible) the complete visibility will be 1.
   * Otherwise the maximum of the visibilities of all planes will be returned.
   */
  private static class PolygonViewshed implements ILcdViewshed {

    private ILcdGeoReference viewshedReference;

    /**
     * The planes that this 3dim figure exists of. One for every side of the polygon, plus the back plane.
     */
    InfinitePlane[] infinitePlanes;

    /**
     * Private constructor for a <code>PolygonViewshed</code>.
     *
     * @param aViewshedReference the model geo reference
     * @param aInfinitePlanes    the infinite planes used to compute visibility.
     */
    private PolygonViewshed(ILcdGeoReference aViewshedReference, InfinitePlane[] aInfinitePlanes) {
      this.viewshedReference = aViewshedReference;
      this.infinitePlanes = aInfinitePlanes;
    }

    /**
     * Retrieve a visibility value at the given point.
     * If this point is fully visible, 1 will be returned. When it is not visible at all, 0 will be returned. Otherwise
     * an intermediate value will be returned.
     */
    @Override
    public double getVisibility(ILcdPoint aPoint) {
      // Starting at -1 means an empty plane array returns -1, outside the 0 to 1 range.
      double returnVisibility = -1;

      for (InfinitePlane infinitePlane : infinitePlanes) {
        double visibility = infinitePlane.getVisibility(aPoint);

        // Exactly 1 from any plane is final, so the remaining planes are skipped.
        if (visibility == 1) {
          return 1;
        }

        returnVisibility = visibility > returnVisibility ? visibility : returnVisibility;
      }

      return returnVisibility;
    }

    /**
     * Returns the reference of this viewshed.
     *
     * @return the reference of this viewshed.
     */
    @Override
    public ILcdGeoReference getReference() {
      return viewshedReference;
    }
  }

  /**
   * The viewshed implementation for one or more polygons with a collinear vertex. Because of the nature of the viewshedObserver planes
   * (infinite), the polygon is excluded from the viewshed and will always return visible.
   */
  private static class ConstantViewshed implements ILcdViewshed {
    private ILcdGeoReference viewshedReference;

    private ConstantViewshed(ILcdGeoReference aViewshedReference) {
      this.viewshedReference = aViewshedReference;
    }

    /**
     * Always returns 1.
     */
    @Override
    public double getVisibility(ILcdPoint aPoint) {
      return 1;
    }

    /**
     * Returns the reference of this viewshed.
     *
     * @return the reference of this viewshed.
     */
    @Override
    public ILcdGeoReference getReference() {
      return viewshedReference;
    }
  }
}
