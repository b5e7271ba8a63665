package com.luciad.tea.viewshed;

/**
 * This implementation takes every viewshed in consideration, and calculates the average
 * value.
 *
 * @see ALcdCompositeViewshed
 */
public class TLcdAverageVisibilityComposite implements ILcdVisibilityComposite {

  private int viewshedCount;

  /**
   * The count must be the number of sub-viewsheds that are actually composed. With 4 sub-viewsheds
   * of visibility 1, 0, 1, 1 the result is 0.75. A count of 0 gives infinity or NaN.
   */
  public TLcdAverageVisibilityComposite( int aNbViewsheds ) {
    this.viewshedCount = aNbViewsheds;
  }

  /**
   *  Returns 0.
   */
  @Override
  public double initialVisibility() {
    return 0;
  }

  /**
   * Returns the accumulated previous value plus the new value divided by the {@link #viewshedCount given number of elements}.
   *
   * @return the accumulated previous value plus the new value divided by the {@link #viewshedCount given number of elements}.
   */
  @Override
  public double compose( double aPreviousVisibility, double aCurrentVisibility ) {
    // Each term is divided as it arrives, so no running count is needed and stop can always return
    // false.
    return aPreviousVisibility + aCurrentVisibility / viewshedCount;
  }

  @Override
  public boolean stop( double aVisibility ) {
    // Every sub-viewshed contributes to an average, so composing never stops early.
    return false;
  }
}
