package com.luciad.tea;

import com.luciad.geometry.cartesian.TLcdCartesian;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.shape.ILcdPoint;

class GridDistance implements DistanceMeasure {

  public GridDistance() {
  }

  public double measure(ILcdPoint aPoint1, ILcdPoint aPoint2, ILcdGeoReference aPointReference) {
    if (aPointReference instanceof ILcdGridReference) {
      // The Cartesian distance is multiplied by the unit of measure, converting grid units to meters.
      return TLcdCartesian.distance2D(aPoint1, aPoint2) * ((ILcdGridReference) aPointReference).getUnitOfMeasure();
    }
    else {
      throw new IllegalArgumentException("The point reference should implement ILcdGridReference.");
    }
  }
}
