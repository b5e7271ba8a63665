package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * General interface for classes that can provide elevations or altitudes.
 * Note that the retrieved altitudes must be interpreted correctly.
 * Implementations include {@link ALcdRasterTerrainElevationProvider}.
 **/
public interface ILcdAltitudeProvider {

  /**
   * Returns the altitude at the given coordinates. "Altitude" stands for the absolute height, elevation,
   * or a relative height, depending on the implementation-specific interpretation of the return value.
   * <p/>
   * The special values that can be returned are described by
   * {@link #getAltitudeDescriptor getAltitudeDescriptor}.
   *
   * @param aPoint          the point (of interest) for which the altitude needs to be determined
   * @param aPointReference the geo reference used for the point
   * @return the altitude, relative to the height reference given by {@code getAltitudeMode}.
   * @see ILcdGeoReference
   * @see #getPreferredReference
   */
  public double retrieveAltitudeAt( ILcdPoint aPoint, ILcdGeoReference aPointReference );

  /**
   * Returns the preferred geo reference that this provider is expecting to be used as a point reference.
   *
   * @return the preferred geo reference for a retrieving elevation values or {@code null} when no preference exists.
   * @see ILcdGeoReference
   */
  public ILcdGeoReference getPreferredReference();

  /**
   * A description of the <i>special values</i> used by this provider.
   *
   * @return the descriptor.
   *
   * @see TLcdAltitudeDescriptor
   */
  public TLcdAltitudeDescriptor getAltitudeDescriptor();

  /**
   * Determines the altitude mode. Subclasses that return custom values for the altitudes,
   * or that have method arguments (such as the altitude offset) that define the altitude
   * interpretation should redefine this method as appropriate.
   *
   * @return the altitude mode.
   */
  public TLcdCoverageAltitudeMode getAltitudeMode();
}
