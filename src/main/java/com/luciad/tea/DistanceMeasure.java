/*
 * Abstracts how the distance between two referenced points is measured.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

interface DistanceMeasure {
  double measure(ILcdPoint aPoint1, ILcdPoint aPoint2, ILcdGeoReference aPointReference);
}
