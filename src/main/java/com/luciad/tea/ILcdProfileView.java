package com.luciad.tea;

import com.luciad.shape.ILcdPoint;
import com.luciad.view.gxy.ILcdGXYView;

import java.beans.PropertyChangeListener;

/**
 * Displays the profile of a polyU.
 */
public interface ILcdProfileView {

  /**
   * Displays the profile of the given polyU.
   *
   * @param aPolyUPoints the points of the polyU to display as a profile
   * @param aStartIndex  the index of the first object in the polyU
   * @param aEndIndex    the index of the last object in the polyU, inclusive
   * @param aView        the view from which this method was called
   */
  public void displayProfile( ILcdPoint[] aPolyUPoints, int aStartIndex, int aEndIndex,
                              ILcdGXYView aView );

  /**
   * Adds a <code>PropertyChangeListener</code> instance to the <code>ILcdProfileView</code>
   * object.
   *
   * @param aListener the <code>PropertyChangeListener</code> instance to add
   */
  public void addPropertyChangeListener( PropertyChangeListener aListener );

  /**
   * Removes a <code>PropertyChangeListener</code> from this <code>ILcdProfileView</code>
   * object.
   *
   * @param aListener the <code>PropertyChangeListener</code> instance to remove
   */
  public void removePropertyChangeListener( PropertyChangeListener aListener );
}
