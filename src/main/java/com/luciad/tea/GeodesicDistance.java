/*
 * Measures the distance between two points along the ellipsoid of a geodetic reference's datum.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.shape.ILcdPoint;

class GeodesicDistance implements DistanceMeasure {

  public GeodesicDistance() {
  }

  public double measure(ILcdPoint aPoint1, ILcdPoint aPoint2, ILcdGeoReference aPointReference) {
    //Look up the ellipsoid for the reference.
    if (aPointReference instanceof ILcdGeodeticReference) {
      return aPointReference.getGeodeticDatum().getEllipsoid().geodesicDistance(aPoint1, aPoint2);
    }
    else {
      // Any reference that is not geodetic is rejected here; no conversion to a geodetic reference
      // is attempted.
      throw new IllegalArgumentException("The point reference should implement ILcdGeodeticReference.");
    }
  }
}
