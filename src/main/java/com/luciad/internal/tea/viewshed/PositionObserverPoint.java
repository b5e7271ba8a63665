package com.luciad.internal.tea.viewshed;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;

/**
 * Wraps a fixed observer position, so the vector to a target depends on where that target is.
 */
public class PositionObserverPoint extends ObserverPoint {

  public PositionObserverPoint(ILcdPoint aPosition) {
    super(aPosition);
  }


  /**
   * Calculate the vector/relative direction from the view's observer to the targetVector in the 3D space.
   * @param aTargetVector the target point
   * @return Vector to the target vector/point.
   */
  @Override
  public ILcdPoint getVectorToPoint(ILcdPoint aTargetVector) {
    // A target at (5, 3, 1) with the observer at (1, 1, 0) gives the vector (4, 2, 1).
    ILcd3DEditablePoint location = aTargetVector.cloneAs3DEditablePoint();
    // Cloning keeps the stored observer position unchanged.
    ILcd3DEditablePoint vectorToCoords = getObserverPoint().cloneAs3DEditablePoint();
    vectorToCoords.move3D(location.getX() - vectorToCoords.getX(), location.getY() - vectorToCoords.getY(), location.getZ() - vectorToCoords.getZ());
    return vectorToCoords;
  }

  /**
   * Calculate the vector/relative direction from the view's observer to the given coordinates in the 3D space.
   * @return Vector to the target coordinates.
   */
  @Override
  public ILcdPoint getVectorToCoords(double aTargetX, double aTargetY, double aTargetZ) {
    return new TLcdXYZPoint(aTargetX - getObserverPoint().getX() , aTargetY - getObserverPoint().getY() , aTargetZ - getObserverPoint().getZ());
  }

  @Override
  public ILcdPoint getObserverPoint() {
    return super.getObserverPoint();
  }

  public ILcdPoint getPosition() {
    return getObserverPoint();
  }
}
