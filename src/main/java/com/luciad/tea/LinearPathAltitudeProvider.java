package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * Helper class that provides the altitude for a given point and point reference, by interpolating between
 * altitude values of the two known knot point.
 */
class LinearPathAltitudeProvider implements PathAltitudeProvider {

  private TLcdAltitudeDescriptor altitudeDescriptor;

  public LinearPathAltitudeProvider() {
    altitudeDescriptor = TLcdAltitudeDescriptor.getDefaultInstance();
  }

  /**
   * This provider only works along a path; a lookup at a single point always fails.
   */
  public double retrieveAltitudeAt(ILcdPoint aPoint, ILcdGeoReference aPointReference) {
    throw new UnsupportedOperationException("Unable to interpolate point on path.");
  }

  public double altitudeBetween(ILcdPoint aPoint, ILcdGeoReference aPointReference,
                                int aSegmentIndex, ILcdPoint aStartPoint, ILcdPoint aEndPoint,
                                double aDistance, double aTotalDistance) {
    //Interpolate the altitude for the point.
    return aStartPoint.getZ() + (aEndPoint.getZ() - aStartPoint.getZ()) * aDistance / aTotalDistance;
  }

  public ILcdGeoReference getPreferredReference() {
    return null;
  }

  public TLcdAltitudeDescriptor getAltitudeDescriptor() {
    return altitudeDescriptor;
  }

  public TLcdCoverageAltitudeMode getAltitudeMode() {
    // The result is reported as above the geoid, whatever mode the knot Z values were in.
    return TLcdCoverageAltitudeMode.ABOVE_GEOID;
  }
}
