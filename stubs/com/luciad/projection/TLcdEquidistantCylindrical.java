// Stand-in for a simple projection of the missing host, written so that a grid reference can be built
// (tests, grid code paths): equidistant cylindrical on the equator and the Greenwich meridian, x = a lon,
// y = a lat (angles in radians, a = semi-major axis of the ellipsoid), so x/y are metres.
package com.luciad.projection;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.util.TLcdOutOfBoundsException;

public class TLcdEquidistantCylindrical implements ILcdProjection {

  @Override
  public void world2lonlatOnEllipsoidSFCT(ILcdPoint aXYPoint, ILcdEllipsoid aEllipsoid, ILcd2DEditablePoint aLonLatPointSFCT) throws TLcdOutOfBoundsException {
    double a = aEllipsoid.getA();
    double lon = Math.toDegrees(aXYPoint.getX() / a);
    double lat = Math.toDegrees(aXYPoint.getY() / a);
    if (Double.isNaN(lon) || Double.isNaN(lat) || Math.abs(lon) > 180.0 + 1e-9 || Math.abs(lat) > 90.0 + 1e-9) {
      throw new TLcdOutOfBoundsException("Point (" + aXYPoint.getX() + ", " + aXYPoint.getY() + ") is outside the projection");
    }
    aLonLatPointSFCT.move2D(normalizeLon(lon), Math.max(-90.0, Math.min(90.0, lat)));
  }

  @Override
  public void lonlatheight2worldOnEllipsoidSFCT(ILcdPoint aLonLatPoint, ILcdEllipsoid aEllipsoid, ILcd2DEditablePoint aXYPointSFCT) throws TLcdOutOfBoundsException {
    double lat = aLonLatPoint.getY();
    if (Double.isNaN(lat) || Double.isNaN(aLonLatPoint.getX()) || Math.abs(lat) > 90.0 + 1e-9) {
      throw new TLcdOutOfBoundsException("Point (" + aLonLatPoint.getX() + ", " + lat + ") is outside the projection");
    }
    double a = aEllipsoid.getA();
    aXYPointSFCT.move2D(a * Math.toRadians(normalizeLon(aLonLatPoint.getX())), a * Math.toRadians(lat));
  }

  private static double normalizeLon(double aLon) {
    double lon = aLon % 360.0;
    if (lon > 180.0) {
      lon -= 360.0;
    } else if (lon < -180.0) {
      lon += 360.0;
    }
    return lon;
  }

  // All instances are the same projection.
  @Override
  public boolean equals(Object aObject) {
    return aObject instanceof TLcdEquidistantCylindrical;
  }

  @Override
  public int hashCode() {
    return TLcdEquidistantCylindrical.class.hashCode();
  }
}
