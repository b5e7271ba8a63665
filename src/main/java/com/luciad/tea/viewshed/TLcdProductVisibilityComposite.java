package com.luciad.tea.viewshed;

/**
 * The implementation of <code>ILcdVisibilityComposite</code> that composite the visibility using the product rule.<br>
 * The initial visibility is <code>1</code>; results of further additions of visibility are calculated as a product of itself with the
 * newly added visibility. As a result, the computation ends as soon as the visibility is <code>0</code>.
 *
 */
public class TLcdProductVisibilityComposite implements ILcdVisibilityComposite {

  /**
   * Returns <code>1</code> as the initial visibility.
   * @return 1
   */
  @Override
  public double initialVisibility() {
    return 1;
  }

  /**
   * Returns the visibility composition calculated as the product of both arguments.
   * @return The visibility composition calculated as the product of both arguments.
   */
  @Override
  public double compose(double aPreviousVisibility,
                        double aCurrentVisibility) {
    // A zero from either argument keeps the product at zero for the rest of the composition, which
    // is why stop can end on 0.
    return aPreviousVisibility * aCurrentVisibility;
  }

  /**
   * Indicates whether we already have the final visibility or not.<br>
   * If the "0" belongs to the visibility domain, then the <code>stop()</code> method will return
   * <code>true</code> if and only if the <code>aVisibility</code> is <code>0</code>.<br>
   * If the "0" doesn't belong to the visibility domain, then the <code>stop()</code> method will always
   * return <code>false</code>.
   *
   * @param aVisibility the visibility of the point.
   * @return <code>true</code> if we have the final visibility value <code>aVisibility</code>, <code>false</code> otherwise.
   */
  @Override
  public boolean stop(double aVisibility) {
    // This is exact equality, so a small but non-zero product never stops the composition.
    return aVisibility == 0;
  }
}
