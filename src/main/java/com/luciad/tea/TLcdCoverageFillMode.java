package com.luciad.tea;

/**
 * Flags indicating how a coverage will be filled.
 */
public final class TLcdCoverageFillMode {

  /**
   * Fill using the minimum value.
   */
  public static final TLcdCoverageFillMode MINIMUM = new TLcdCoverageFillMode();

  /**
   * Fill using the maximum value.
   */
  public static final TLcdCoverageFillMode MAXIMUM = new TLcdCoverageFillMode();

  /**
   * Fill using the value of the nearest neighbor.
   */
  public static final TLcdCoverageFillMode NEAREST_NEIGHBOR = new TLcdCoverageFillMode();

  //Private empty constructor
  private TLcdCoverageFillMode() {
  }

}
