package com.luciad.tea;

import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.geometry.ILcdSegmentScanner;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.util.ILcdOnPointFunction;

class SphericalSegmentScanner implements ILcdSegmentScanner {

  /**
   * Reused for every sample, so callbacks must not keep the point passed to them; this also makes
   * one scanner unsafe for concurrent scans.
   */
  private TLcdLonLatHeightPoint scratchPoint = new TLcdLonLatHeightPoint();
  //The radius of the spherical Earth model that is used.
  private double earthRadius = 6.3711E06;

  public SphericalSegmentScanner() {
  }

  public SphericalSegmentScanner(double aEarthRadius) {
    this.earthRadius = aEarthRadius;
  }

  public void scanSegment(double aDistanceInMeters, ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdOnPointFunction aOnPointFunction) {
    //Calculate the distance from the start point to the end point.
    double total_distance_degrees = TLcdSphereUtil.greatCircleDistance(aStartPoint, aEndPoint);
    double total_distance_meters = EarthMath.degreesToMeters(total_distance_degrees, earthRadius);

    //Calculate the increments along the parametric along the segment from aStartPoint till aEndPoint
    //if the passed distance-between-Points would be respected.
    double fraction_steps = 1.0 / Math.floor(total_distance_meters / aDistanceInMeters);

    //Calculate the positions along the great circle between point 1 and point 2.
    for (double fraction = 0.0; fraction < 1.0; fraction += fraction_steps) {
      TLcdSphereUtil.greatCirclePointSFCT(aStartPoint, aEndPoint, fraction, scratchPoint);
      // A false result from the callback ends the scan.
      if (!aOnPointFunction.applyOnPoint(scratchPoint)) {
        break;
      }
    }
  }

  public ILcdGeoReference getGeoReference() {
    // Always null; the scan does not define a reference of its own.
    return null;
  }
}
