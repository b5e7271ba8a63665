package com.luciad.tea.viewshed;

import com.luciad.shape.ILcdPoint;

/**
 * A viewshed observer that views the world along a single direction. All point mapping methods
 * return the direction given in the constructor.
 */
public final class TLcdDirectionalViewshedObserver extends ALcdViewshedObserver {

  private ViewshedTransform transform;

  public TLcdDirectionalViewshedObserver( ILcdPoint aDirection ) {
    super( aDirection );
  }

  @Override
  ViewshedTransform getTransform() {
    // The transform is created lazily, on first use, with the direction as its eye point.
    if ( transform == null ) {
      transform = new DirectionalTransform();
      transform.setEyePoint( getObserverPoint() );
    }
    return transform;
  }

  @Override
  ILcdPoint projectPoint( ILcdPoint aPoint ) {
    // Every point maps to the single direction, whatever input is given.
    return getObserverPoint();
  }

  @Override
  ILcdPoint createPoint( double aX, double aY, double aZ ) {
    return getObserverPoint();
  }

  @Override
  ILcdPoint getObserverPoint() {
    return super.getObserverPoint();
  }

  /**
   * Returns the direction given in this object's constructor.
   *
   * @return the direction given in this object's constructor.
   */
  public ILcdPoint getDirection() {
    return getObserverPoint();
  }
}
