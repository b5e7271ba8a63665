package com.luciad.tea;

import com.luciad.shape.ILcdPoint;

/**
 * Represents the intervisibility between two points. The term intervisibility is used to
 * describe a situation in which two locations on the earth's surface are visible to each other.
 */
public interface ILcdPoint2PointIntervisibility {

  /**
   * Returns the first point of the intervisibility object.
   *
   * @return the first point.
   */
  public ILcdPoint getFromPoint();

  /**
   * Returns the second point of the intervisibility object.
   *
   * @return the second point.
   */
  public ILcdPoint getToPoint();

  /**
   * Returns the height of the first point above ground.
   *
   * @return the height of the first point above ground
   */
  public double getFromPointHeightAboveGround();

  /**
   * Returns the height of the second point above ground.
   *
   * @return the height of the second point above ground
   */
  public double getToPointHeightAboveGround();

  /**
   * Returns a flag indicating if the model between the two points is visible.
   *
   * @return <code>true</code> if the points are intervisible, <code>false</code> otherwise.
   */
  public boolean isIntervisible();

  /**
   * Returns a flag indicating if the intervisibility result is certain.
   *
   * @return <code>true</code> if the visibility between both points is certain.
   */
  public boolean isIntervisibilityCertain();
}
