// Stand-in for the missing host type com.luciad.geometry.ellipsoidal.TLcdRhumblineSegmentScanner, written from this project's callers.
// Samples the rhumb line (constant azimuth) between two lon/lat points on the ellipsoid of the geodetic reference
// (WGS84 when none is set): the start point, then every aStep metres along the rhumb line, then the end point itself.
// Heights are interpolated linearly. One point object is reused for every callback.
package com.luciad.geometry.ellipsoidal;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.shape.ILcdPoint;
import com.luciad.util.ILcdOnPointFunction;

public class TLcdRhumblineSegmentScanner extends AbstractEllipsoidalSegmentScanner {

  public TLcdRhumblineSegmentScanner() {
  }

  @Override
  public void scanSegment(double aStep, ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdOnPointFunction aFunction) {
    ILcdEllipsoid ellipsoid = getEllipsoid();
    double total = ellipsoid.rhumblineDistance(aStartPoint, aEndPoint);
    double a = ellipsoid.getA(), e2 = ellipsoid.getE2();
    double phi1 = Math.toRadians(aStartPoint.getY()), phi2 = Math.toRadians(aEndPoint.getY());
    double m1 = meridianArc(phi1, a, e2), dM = meridianArc(phi2, a, e2) - m1;
    double psi1 = isometricLatitude(phi1, e2), dPsi = isometricLatitude(phi2, e2) - psi1;
    double lonDiff = aEndPoint.getX() - aStartPoint.getX();
    double dLon = lonDiff - 360.0 * Math.rint(lonDiff / 360.0);
    double z1 = aStartPoint.getZ(), dz = aEndPoint.getZ() - z1;
    scan(aStep, total, aStartPoint, aEndPoint, aFunction, (point, distance) -> {
      double t = distance / total;
      double phi = Math.abs(dM) > 1e-9 ? inverseMeridianArc(m1 + t * dM, phi1, a, e2) : phi1;
      double s = Math.abs(dPsi) > 1e-12 ? (isometricLatitude(phi, e2) - psi1) / dPsi : t;
      double lon = aStartPoint.getX() + s * dLon;
      lon -= 360.0 * Math.floor((lon + 180.0) / 360.0);
      point.move3D(lon, Math.toDegrees(phi), z1 + dz * t);
    });
  }

  private static double clampLat(double aLat) {
    return Math.max(-89.99999, Math.min(89.99999, aLat));
  }

  private static double isometricLatitude(double aPhi, double aE2) {
    double e = Math.sqrt(aE2), s = Math.sin(Math.toRadians(clampLat(Math.toDegrees(aPhi))));
    return 0.5 * Math.log((1 + s) / (1 - s)) - e * 0.5 * Math.log((1 + e * s) / (1 - e * s));
  }

  // Length of the meridian from the equator to latitude aPhi (radians), series in n.
  private static double meridianArc(double aPhi, double aA, double aE2) {
    double f = 1 - Math.sqrt(1 - aE2);
    double n = f / (2 - f), n2 = n * n, n3 = n2 * n, n4 = n3 * n;
    return aA / (1 + n) * (1 + n2 / 4 + n4 / 64) * (aPhi
        - (1.5 * n - 9.0 / 16 * n3) * Math.sin(2 * aPhi)
        + (15.0 / 16 * n2 - 15.0 / 32 * n4) * Math.sin(4 * aPhi)
        - 35.0 / 48 * n3 * Math.sin(6 * aPhi)
        + 315.0 / 512 * n4 * Math.sin(8 * aPhi));
  }

  // Newton iteration on the meridian arc; its derivative is the meridian radius of curvature.
  private static double inverseMeridianArc(double aM, double aPhiGuess, double aA, double aE2) {
    double phi = aPhiGuess;
    for (int i = 0; i < 20; i++) {
      double s = Math.sin(phi), w2 = 1 - aE2 * s * s;
      double rho = aA * (1 - aE2) / (w2 * Math.sqrt(w2));
      double delta = (meridianArc(phi, aA, aE2) - aM) / rho;
      phi -= delta;
      if (Math.abs(delta) < 1e-14) {
        break;
      }
    }
    return phi;
  }
}
