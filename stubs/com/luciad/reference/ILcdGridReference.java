// Stand-in for the missing host type com.luciad.reference.ILcdGridReference, written from this project's callers.
// Points are projected x/y in grid units (height in metres): grid = projection's metres / getUnitOfMeasure().
package com.luciad.reference;

import com.luciad.projection.ILcdProjection;

public interface ILcdGridReference extends ILcdGeoReference {

  ILcdProjection getProjection();

  // Metres per grid unit.
  double getUnitOfMeasure();
}
