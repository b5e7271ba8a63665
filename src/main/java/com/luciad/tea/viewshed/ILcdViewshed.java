package com.luciad.tea.viewshed;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * <p>Represents viewshed analyses.</p>
 */
public interface ILcdViewshed {

  /**
   * Returns the visibility of the given point.
   *
   * @param aPoint the point to query.
   *
   * @return the visibility of the given point.
   */
  double getVisibility( ILcdPoint aPoint );

  /**
   * Returns the reference this viewshed works in.
   *
   * @return the reference this viewshed works in, possibly <code>null</code>.
   */
  public ILcdGeoReference getReference();
}
