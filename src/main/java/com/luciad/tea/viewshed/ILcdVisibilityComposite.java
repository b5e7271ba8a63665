package com.luciad.tea.viewshed;

/**
 * Interface used if a viewshed is composed of several sub-viewsheds. It defines how the
 * visibilities of the sub-viewsheds are combined.
 *
 * @see ALcdCompositeViewshed
 */
public interface ILcdVisibilityComposite {

  /**
   * Returns the visibility to start composing from.
   *
   * @return initial visibility.
   */
  public double initialVisibility();

  /**
   * Combines the composed visibility so far with the visibility of a new sub-viewshed.
   *
   * @param aPreviousVisibility the visibility composed so far.
   * @param aCurrentVisibility the visibility of the current sub-viewshed.
   *
   * @return the composed visibility of this sub-viewshed together with the previous composed
   *         sub-viewsheds.
   */
  public double compose( double aPreviousVisibility, double aCurrentVisibility );

  /**
   * Returns whether composing can stop at the given visibility. Returning <code>true</code>
   * skips the remaining sub-viewsheds.
   *
   * @param aVisibility the composed visibility so far.
   *
   * @return whether the composite should stop composing sub-viewsheds.
   */
  public boolean stop( double aVisibility );
}
