package com.luciad.tea.viewshed;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Default implementation for viewsheds divided over a list of sub-viewsheds. A composition policy
 * determines how the visibilities of the sub-viewsheds are combined into the result visibility
 * for a query point.</p>
 *
 * @see ALcdCompositeViewshed
 */
public class TLcdCompositeViewshed extends ALcdCompositeViewshed {

  // The sub-viewshed list
  private List<ILcdViewshed> viewsheds;

  /**
   * Creates an empty composite viewshed.
   */
  public TLcdCompositeViewshed() {
    this( new ArrayList<ILcdViewshed>() );
  }

  /**
   * <p>Creates a composite viewshed that uses the given list as its list of sub-viewsheds.</p>
   *
   * @param aViewshedList the list of sub-viewsheds.
   */
  public TLcdCompositeViewshed( List<ILcdViewshed> aViewshedList ) {
    // The given list is kept by reference, not copied, so later changes to it affect this
    // viewshed.
    this.viewsheds = aViewshedList;
  }

  @Override
  public double getVisibility( ILcdPoint aPoint ) {
    double composited = getComposite().initialVisibility();
    // The size is read once, so viewsheds added during this loop are not composed in this query.
    for ( int i = 0, fViewshedListSize = viewsheds.size(); i < fViewshedListSize; i++ ) {
      ILcdViewshed viewshed = viewsheds.get( i );
      double visibility = viewshed.getVisibility( aPoint );
      composited = getComposite().compose( composited, visibility );
      // The composite can end the loop early, for example minimal composition at 0. An empty list
      // yields initialVisibility.
      if ( getComposite().stop( composited ) ) {
        break;
      }
    }
    return composited;
  }

  /**
   * Returns the reference of the first viewshed in the list of viewsheds. If there are no
   * sub-viewsheds, this method returns <code>null</code>.
   *
   * @return the reference of the first viewshed in the list of viewsheds.
   */
  @Override
  public ILcdGeoReference getReference() {
    if ( viewsheds.size() == 0 ) {
      return null;
    }
    return viewsheds.get( 0 ).getReference();
  }

  /**
   * Adds a viewshed to this object.
   *
   * @param aViewshed a viewshed to add to the composite viewshed.
   */
  public void addViewshed( ILcdViewshed aViewshed ) {
    viewsheds.add( aViewshed );
  }

}
