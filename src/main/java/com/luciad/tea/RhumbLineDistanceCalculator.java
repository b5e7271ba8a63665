/*
 * Measures the rhumb line distance between two points on the ellipsoid of their reference's
 * geodetic datum, and accepts only geodetic references.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.shape.ILcdPoint;

/**
 * Computes the distance between two geodetic points using the ellipsoid.rhumblineDistance method.
 */
class RhumbLineDistanceCalculator implements DistanceMeasure {

  /**
   * Constructs a RhumbLineDistanceCalculator
   */
  public RhumbLineDistanceCalculator() {
  }

  @Override
  public double measure( ILcdPoint aPoint1, ILcdPoint aPoint2, ILcdGeoReference aPointReference) {
    // Any other reference type, and a null reference, fails this test and ends in the exception
    // below instead of a distance.
    if ( aPointReference instanceof ILcdGeodeticReference ) {
     return aPointReference.getGeodeticDatum().getEllipsoid().rhumblineDistance( aPoint1, aPoint2 );
    }
    else {
      throw new IllegalArgumentException( "The point reference should implement ILcdGeodeticReference." );
    }
  }
}
