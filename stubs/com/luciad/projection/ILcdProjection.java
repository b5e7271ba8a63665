// Stand-in for the projection type a grid reference of the missing host returns (ILcdGridReference.getProjection()),
// written from this project's callers: converts between lon/lat degrees and projected x/y in metres on an ellipsoid.
package com.luciad.projection;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.util.TLcdOutOfBoundsException;

public interface ILcdProjection {

  // Projected x/y (metres) to lon/lat (degrees); only X and Y of aLonLatPointSFCT are set.
  void world2lonlatOnEllipsoidSFCT(ILcdPoint aXYPoint, ILcdEllipsoid aEllipsoid, ILcd2DEditablePoint aLonLatPointSFCT) throws TLcdOutOfBoundsException;

  // Lon/lat (degrees) to projected x/y (metres); only X and Y of aXYPointSFCT are set.
  void lonlatheight2worldOnEllipsoidSFCT(ILcdPoint aLonLatPoint, ILcdEllipsoid aEllipsoid, ILcd2DEditablePoint aXYPointSFCT) throws TLcdOutOfBoundsException;
}
