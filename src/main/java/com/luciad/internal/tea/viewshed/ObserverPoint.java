package com.luciad.internal.tea.viewshed;

import com.luciad.shape.ILcdPoint;
import com.luciad.tea.viewshed.ALcdViewshedObserver;
import com.luciad.tea.viewshed.TLcdDirectionalViewshedObserver;
import com.luciad.tea.viewshed.TLcdPositionalViewshedObserver;

/**
 * Wrapper to generalize the functionality needed from observers and direction objects.
 */
public abstract class ObserverPoint {
  private ILcdPoint observerPoint;

  /**
   * Factory method that instantiates the ObserverPoint
   * @param aViewshedObserver a directional or positional viewshed observer
   * @return a direction based wrapper for directional observers, a position based one otherwise
   */
  public static ObserverPoint forObserver(ALcdViewshedObserver aViewshedObserver) {
    // Any observer that is not directional is cast as positional, so any other subtype throws a
    // ClassCastException.
    if(aViewshedObserver instanceof TLcdDirectionalViewshedObserver) {
      return new DirectionObserverPoint(((TLcdDirectionalViewshedObserver)aViewshedObserver).getDirection());
    }
    else {
      return new PositionObserverPoint(((TLcdPositionalViewshedObserver)aViewshedObserver).getPosition());
    }
  }

  /**
   * The point is stored as given, so later changes to it show through this wrapper.
   */
  ObserverPoint(ILcdPoint aObserver) {
    this.observerPoint = aObserver;
  }

  /**
   * Calculate the vector/relative direction from the view's observer to the targetVector in the 3D space.
   * @param aTargetVector the target point
   * @return Vector to the target vector/point.
   */
  public abstract ILcdPoint getVectorToPoint(ILcdPoint aTargetVector);
  /**
   * Same as getVectorToPoint, but with the target given as separate coordinates.
   */
  public abstract ILcdPoint getVectorToCoords(double aTargetX, double aTargetY, double aTargetZ);

  /**
   * Return the direction/position vector the view was configured with.
   * @return observer object in its current form.
   */
  public ILcdPoint getObserverPoint() {
    return observerPoint;
  }
}
