package com.luciad.tea;

import com.luciad.shape.ILcdBounded;
import com.luciad.shape.ILcdPolygon;

/**
 * Represents a contour.
 */
public interface ILcdContour extends ILcdBounded {

  /**
   * Returns the polygon that has this contour's value.
   * @return the polygon that has this contour's value
   */
  public ILcdPolygon getProjectedPolygon();

  /**
   * Returns this contour's value.
   * @return this contour's level
   */
  public double getLevel();
}
