package com.luciad.tea.viewshed;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;

/**
 * Models an observer from which the world is viewed in a viewshed calculation. The observer
 * provides the transformation of world points to the space of the acceleration structure.
 *
 * @see TLcdPositionalViewshedObserver
 * @see TLcdDirectionalViewshedObserver
 */
public abstract class ALcdViewshedObserver {

  /**
   * The point's meaning depends on the subclass: a position for a positional observer, a direction
   * for a directional one.
   */
  private ILcdPoint observerPoint;

  /**
   * Constructs a new observer and stores the given point as its observer point.
   *
   * @param aObserver the observer point.
   */
  ALcdViewshedObserver( ILcdPoint aObserver ) {
    observerPoint = aObserver;
  }

  /**
   * Returns the transform used by this observer.
   *
   * @return the transform used by this observer.
   */
  abstract ViewshedTransform getTransform();

  /**
   * Returns the point this observer associates with the given point.
   *
   * @param aPoint the point to be projected.
   * @return the projected point.
   */
  abstract ILcdPoint projectPoint( ILcdPoint aPoint );

  /**
   * Returns a point for the given coordinates.
   *
   * @param aX the x coordinate.
   * @param aY the y coordinate.
   * @param aZ the z coordinate.
   * @return a point for the given coordinates.
   */
  abstract ILcdPoint createPoint( double aX, double aY, double aZ );

  /**
   * Returns the point given in the constructor.
   *
   * @return the point given in the constructor.
   */
  ILcdPoint getObserverPoint() {
    return observerPoint;
  }

  /**
   * Transforms a geocentric point to an acceleration structure point. The given point is
   * modified in the process.
   *
   * @param aGeocentricPoint the geocentric point to transform.
   * @return a point in the acceleration structure.
   */
  ILcd3DEditablePoint toAccelPoint( TLcdXYZPoint aGeocentricPoint ) {
    // The geocentric point is overwritten in place with its local coordinates, so callers must
    // pass a copy they no longer need.
    getTransform().projectToPlane( aGeocentricPoint, aGeocentricPoint );
    ILcd3DEditablePoint accelStructurePoint = newEditablePoint3D();
    // The accel point comes from the transform, so its type always matches what getBounds3D and
    // the bounds index expect.
    getTransform().toEyeFrame( aGeocentricPoint, accelStructurePoint );
    return accelStructurePoint;
  }

  /**
   * Returns a new editable 3D point created by the transform.
   *
   * @return a new editable 3D point.
   */
  ILcd3DEditablePoint newEditablePoint3D() {
    // Points and bounds are created through the transform so that every mapping method of this
    // observer works in the same space.
    return getTransform().createEditablePoint3D();
  }

  /**
   * Returns the 3D bounds created by the transform for the given point.
   *
   * @param aPoint the point around which the bounds should be built.
   * @return the 3D bounds for the given point.
   */
  ILcd3DEditableBounds getBounds3D( ILcd3DEditablePoint aPoint ) {
    return getTransform().createEditableBounds3D( aPoint );
  }

  /**
   * Returns a new editable 2D point created by the transform.
   *
   * @return a new editable 2D point.
   */
  ILcd2DEditablePoint newEditablePoint2D() {
    return getTransform().createEditablePoint2D();
  }

  /**
   * Returns the 2D bounds created by the transform for the given point.
   *
   * @param aPoint the point around which the bounds should be built.
   * @return the 2D bounds for the given point.
   */
  ILcd2DEditableBounds getBounds2D( ILcd2DEditablePoint aPoint ) {
    return getTransform().createEditableBounds2D( aPoint );
  }

}
