package com.luciad.tea.viewshed;

/**
 * This implementation takes the maximal visibility of the sub-viewsheds, and stops as soon as
 * a visibility of 1 is reached.
 *
 * @see ALcdCompositeViewshed
 */
public class TLcdMaximalVisibilityComposite implements ILcdVisibilityComposite {

  /**
   * @return 0.
   */
  public double initialVisibility() {
    return 0;
  }

  /**
   * Returns the largest of the two visibilities.
   * @return the largest of the two visibilities.
   */
  public double compose( double aPreviousVisibility, double aCurrentVisibility ) {
    // With equal values, the previous value is kept.
    return aPreviousVisibility < aCurrentVisibility ? aCurrentVisibility : aPreviousVisibility;
  }

  /**
   * Returns <code>true</code> iff the visibility gets equal to 1.
   * @return <code>true</code> iff the visibility gets equal to 1.
   */
  public boolean stop( double aVisibility ) {
    // Exact equality is used, so a visibility such as 0.9999 does not stop composing.
    return aVisibility == 1;
  }
}
