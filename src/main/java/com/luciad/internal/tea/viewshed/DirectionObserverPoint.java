package com.luciad.internal.tea.viewshed;

import com.luciad.shape.ILcdPoint;

/**
 * Wraps a direction, so every target is seen along the same fixed vector.
 */
public class DirectionObserverPoint extends ObserverPoint {

  public DirectionObserverPoint(ILcdPoint aDirection) {
    super(aDirection);
  }

  /**
   * Returns the observer direction, which is the same for every target.
   * @param aTargetVector the target point
   * @return the observer direction.
   */
  @Override
  public ILcdPoint getVectorToPoint(ILcdPoint aTargetVector) {
    return getObserverPoint();
  }

  /**
   * Returns the observer direction, which is the same for every target.
   * @return the observer direction.
   */
  @Override
  public ILcdPoint getVectorToCoords(double aTargetX, double aTargetY, double aTargetZ) {
    return getObserverPoint();
  }

  @Override
  public ILcdPoint getObserverPoint() {
    // Returns the stored direction itself, not a copy.
    return super.getObserverPoint();
  }

  public ILcdPoint getDirection() {
    return getObserverPoint();
  }
}
