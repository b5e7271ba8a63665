// Stand-in for the missing host type com.luciad.geodesy.ILcdEllipsoid, written from this project's callers.
// An ellipsoid of revolution: geodesic and rhumb-line math, curvature radius, geocentric conversion.
// Angles of points are lon/lat degrees, distances and heights metres.
package com.luciad.geodesy;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;

public interface ILcdEllipsoid {

  // Semi-major axis in metres.
  double getA();

  // Square of the first eccentricity.
  double getE2();

  // Length in metres of the geodesic between two lon/lat points.
  double geodesicDistance(ILcdPoint aPoint1, ILcdPoint aPoint2);

  double geodesicDistance(double aLon1, double aLat1, double aLon2, double aLat2);

  // Azimuth of the geodesic at the first point, in radians clockwise from north.
  double forwardAzimuth2D(ILcdPoint aPoint1, ILcdPoint aPoint2);

  // Moves aPointSFCT to the point at aDistance metres from aPoint along the geodesic that leaves it
  // at aAzimuth degrees clockwise from north.
  void geodesicPointSFCT(ILcdPoint aPoint, double aDistance, double aAzimuth, ILcd2DEditablePoint aPointSFCT);

  // Length in metres of the rhumb line (constant azimuth) between two lon/lat points.
  double rhumblineDistance(ILcdPoint aPoint1, ILcdPoint aPoint2);

  // Moves aPointSFCT to the point at aFraction of the rhumb line's length from aPoint1 towards aPoint2.
  void rhumblinePointSFCT(ILcdPoint aPoint1, ILcdPoint aPoint2, double aFraction, ILcd2DEditablePoint aPointSFCT);

  // Radius of curvature in metres of the normal section at latitude aLatitude (degrees) in
  // direction aAzimuth (radians).
  double radiusEuler(double aLatitude, double aAzimuth);

  // lon/lat/height to geocentric XYZ and back.
  void llh2geocSFCT(ILcdPoint aLonLatHeight, ILcd3DEditablePoint aXYZSFCT);

  void geoc2llhSFCT(ILcdPoint aXYZ, ILcd3DEditablePoint aLonLatHeightSFCT);
}
