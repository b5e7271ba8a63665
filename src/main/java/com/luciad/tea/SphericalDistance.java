/*
 * Measures the distance between two geodetic points on a sphere. The great-circle angle in degrees
 * is converted to a distance using a fixed radius, 6.3711E06 by default or the value given to the
 * constructor.
 */
package com.luciad.tea;

import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.shape.ILcdPoint;

class SphericalDistance implements DistanceMeasure {

  //The radius of the spherical Earth model that is used.
  private double earthRadius = 6.3711E06;

  public SphericalDistance() {
  }

  public SphericalDistance(double aEarthRadius) {
    this.earthRadius = aEarthRadius;
  }

  public double measure(ILcdPoint aPoint1, ILcdPoint aPoint2, ILcdGeoReference aPointReference) {
    // Only the type of the reference is checked and its ellipsoid is ignored, so any geodetic
    // datum gives the same result for the same two points.
    if (aPointReference instanceof ILcdGeodeticReference) {
      //Calculate the central angle.
      double total_distance_degrees = TLcdSphereUtil.greatCircleDistance(aPoint1, aPoint2);
      return EarthMath.degreesToMeters(total_distance_degrees, earthRadius);
    }
    else {
      throw new IllegalArgumentException("The point reference should implement ILcdGeodeticReference.");
    }
  }
}
