package com.luciad.tea;

/**
 * Flags used to set the representation of the earth.
 */
public final class TLcdEarthRepresentationMode {

  /**
   * Spherical representation with a fixed radius.
   */
  public static final TLcdEarthRepresentationMode SPHERICAL_FIXED_RADIUS = new TLcdEarthRepresentationMode();

  /**
   * Spherical representation using the Euler radius.
   */
  public static final TLcdEarthRepresentationMode SPHERICAL_EULER_RADIUS = new TLcdEarthRepresentationMode();

  //Private empty constructor
  private TLcdEarthRepresentationMode() {
  }

}
