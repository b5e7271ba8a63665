package com.luciad.tea.viewshed;

/**
 * This implementation takes the minimal visibility of the sub-viewsheds, and stops as soon as
 * a visibility of 0 is reached.
 *
 * @see ALcdCompositeViewshed
 */
public class TLcdMinimalVisibilityComposite implements ILcdVisibilityComposite {

  /**
   * Returns 1.
   */
  @Override
  public double initialVisibility() {
    // Starting at 1 means that an empty set of sub-viewsheds composes to full visibility.
    return 1;
  }

  /**
   * Returns the smallest of the two visibilities.
   * @return the smallest of the two visibilities.
   */
  @Override
  public double compose( double aPreviousVisibility, double aCurrentVisibility ) {
    return aPreviousVisibility > aCurrentVisibility ? aCurrentVisibility : aPreviousVisibility;
  }

  /**
   * Returns <code>true</code> iff the visibility gets equal to 0.
   * @return <code>true</code> iff the visibility gets equal to 0.
   */
  @Override
  public boolean stop( double aVisibility ) {
    // Zero is the lowest value that the minimum can reach, so no later sub-viewshed can change the
    // result once it is hit.
    return aVisibility == 0;
  }
}
