// Stand-in for the missing host type com.luciad.geodesy.ILcdGeodeticDatum, written from this project's callers.
// A geodetic datum: an ellipsoid, optional geoid heights, and its geocentric conversion.
package com.luciad.geodesy;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;

public interface ILcdGeodeticDatum {

  ILcdEllipsoid getEllipsoid();

  // Whether the datum has geoid heights different from 0.
  boolean hasNonZeroHeights();

  // Geoid height above the ellipsoid in metres at lon/lat degrees.
  double getHeight(double aLon, double aLat);

  // Whether both datums give the same lon/lat for the same geocentric position.
  boolean equals2D(ILcdGeodeticDatum aDatum);

  void llh2geocSFCT(ILcdPoint aLonLatHeight, ILcd3DEditablePoint aXYZSFCT);

  void geoc2llhSFCT(ILcdPoint aXYZ, ILcd3DEditablePoint aLonLatHeightSFCT);
}
