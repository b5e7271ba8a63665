package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * Helper interface for retrieving altitudes for points on a non-linear path between two given points,
 * when all computations are done in the current grid reference.
 */
interface PathAltitudeProvider extends ILcdAltitudeProvider {

  /**
   * Interpolates the altitude for a given point between two other points that are in a different reference.
   * @param aPointOnCurve the point of which to interpolate the altitude.
   * @param aCurveReference the reference in which the point is represented
   * @param aSegmentIndex 0 for start of path, 1 for first segment end/second segment start...
   * @param aStartPoint the point on the non-linear path, where the altitude is known for.
   * @param aEndPoint the point on the non-linear path, where the altitude is known for.
   * @param aDistance the distance in the current grid reference from the start point to the point of which the altitude should be calculated.
   * @param aTotalDistance the total distance between the two knot points.
   * @return the altitude for the point, represented in the altitude mode for the on point function.
   */
  double altitudeBetween(ILcdPoint aPointOnCurve, ILcdGeoReference aCurveReference, int aSegmentIndex,
                         ILcdPoint aStartPoint, ILcdPoint aEndPoint, double aDistance, double aTotalDistance);
}
