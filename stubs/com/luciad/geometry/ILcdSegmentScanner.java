// Stand-in for the missing host type com.luciad.geometry.ILcdSegmentScanner, written from this project's callers.
// Visits points of the segment between two points at a given step; a false answer of the function ends the scan.
package com.luciad.geometry;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.util.ILcdOnPointFunction;

public interface ILcdSegmentScanner {

  void scanSegment(double aStep, ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdOnPointFunction aFunction);

  // The reference in which the scanned points are expressed (may be null).
  ILcdGeoReference getGeoReference();
}
