package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * Abstract base class for all terrain elevation providers.
 */
public abstract class ALcdTerrainElevationProvider implements ILcdAltitudeProvider {

  /**
   * Starts as the shared default instance; changes replace it with a new descriptor instead of
   * editing it.
   */
  private TLcdAltitudeDescriptor altitudeDescriptor = TLcdAltitudeDescriptor.getDefaultInstance();

  protected ALcdTerrainElevationProvider() {
  }

  /**
   * Retrieves the elevation value at the given location.
   * The special values that can be returned are described by {@link #getAltitudeDescriptor()}.
   *
   * @param aPoint          the point to get the elevation for
   * @param aPointReference the reference of the point
   *
   * @return the elevation at the given point
   */
  public abstract double retrieveElevationAt( ILcdPoint aPoint, ILcdGeoReference aPointReference );

  /**
   * @param aPoint          The point to which the altitude is relative.
   * @param aPointReference The geo reference of the point.
   *
   * @return the retrieved elevation at the given point, expressed according to {@link #getAltitudeMode() the altitude mode} of this provider.
   */
  @Override
  public double retrieveAltitudeAt( ILcdPoint aPoint, ILcdGeoReference aPointReference ) {
    // Elevation and altitude are the same here; the value is read using getAltitudeMode, which is
    // above the geoid by default.
    return retrieveElevationAt( aPoint, aPointReference );
  }

  /**
   * Returns {@code null}, indicating that this implementation has no preferred reference.
   */
  @Override
  public ILcdGeoReference getPreferredReference() {
    return null;
  }

  /**
   * Returns the locally valid altitude descriptor.
   *
   * @return the descriptor.
   */
  @Override
  public TLcdAltitudeDescriptor getAltitudeDescriptor() {
    return altitudeDescriptor;
  }

  /**
   * Sets the altitude descriptor returned by {@link #getAltitudeDescriptor}.
   *
   * @param aAltitudeDescriptor the value to set.
   */
  void setAltitudeDescriptor( TLcdAltitudeDescriptor aAltitudeDescriptor ) {
    altitudeDescriptor = aAltitudeDescriptor;
  }

  /**
   * Determines the elevation height interpretation.
   * Subclasses that return custom values for the elevation, or that have method
   * arguments (such as the elevation offset) that define the elevation interpretation
   * should redefine this method as appropriate.
   * The default value is {@link TLcdCoverageAltitudeMode#ABOVE_GEOID ABOVE GEOID}.
   *
   * @return the elevation value interpretation.
   */
  @Override
  public TLcdCoverageAltitudeMode getAltitudeMode() {
    return TLcdCoverageAltitudeMode.ABOVE_GEOID;
  }

  /**
   * Returns whether the given elevation value corresponds to a valid elevation or not.
   *
   * @param aElevation the given elevation value
   *
   * @return <code>true</code> if the given elevation value is valid, <code>false</code> otherwise
   */
  public boolean isValidElevation( double aElevation ) {
    // A NaN elevation is invalid only if NaN is a mapped special value, as it is in the default
    // descriptor.
    return !getAltitudeDescriptor().isSpecialValue( aElevation );
  }
}
