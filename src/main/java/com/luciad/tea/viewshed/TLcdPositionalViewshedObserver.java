package com.luciad.tea.viewshed;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;

/**
 * Viewshed observer at a certain position in a 3D view. This viewshed represents a 360 degree viewable area around the position.
 * <p/>
 * Useful for cylindrical viewsheds, e.g. created by <code>TLinCylindricalPicketFenceStrategy</code>.
 */
public final class TLcdPositionalViewshedObserver extends ALcdViewshedObserver {

  private ViewshedTransform observerState;

  /**
   * Create an observer.
   * @param aPosition the position of the observer
   */
  public TLcdPositionalViewshedObserver(ILcdPoint aPosition) {
    super(aPosition);
  }

  /**
   * Returns an observer state for the current position.
   * This implementation is a transform that has 0, 0, 0 point at the position of the observer.
   * @return An observer state for the current position.
   */
  private ViewshedTransform createObserverState() {
    return new PositionalTransform();
  }

  @Override
  ViewshedTransform getTransform() {
    // The transform is built lazily on first use and reused afterwards, so a later change to the
    // observer point does not reach it.
    if (observerState == null) {
      observerState = createObserverState();
      observerState.setEyePoint(getObserverPoint());
    }

    return observerState;
  }

  @Override
  ILcdPoint projectPoint(ILcdPoint aPoint) {
    ILcd3DEditablePoint toPoint = aPoint.cloneAs3DEditablePoint();
    ILcd3DEditablePoint fromPoint = getObserverPoint().cloneAs3DEditablePoint();

    // Moving the observer copy by the difference lands it exactly on aPoint, so the result equals
    // a 3D copy of aPoint.
    fromPoint.move3D(toPoint.getX() - fromPoint.getX(),
                     toPoint.getY() - fromPoint.getY(),
                     toPoint.getZ() - fromPoint.getZ());

    return fromPoint;
  }

  @Override
  ILcdPoint createPoint(double aX, double aY, double aZ) {
    // Coordinates are given relative to the observer; an observer at (10, 0, 5) turns (12, 3, 5)
    // into (2, 3, 0).
    return new TLcdXYZPoint(aX - getObserverPoint().getX(),
                            aY - getObserverPoint().getY(),
                            aZ - getObserverPoint().getZ());
  }

  @Override
  ILcdPoint getObserverPoint() {
    return super.getObserverPoint();
  }

  /**
   * Returns the position of the observer.
   * @return the position of the observer
   */
  public ILcdPoint getPosition() {
    return getObserverPoint();
  }
}
