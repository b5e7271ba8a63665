// Stand-in for the missing host type com.luciad.geodesy.TLcdGeodeticDatum, written from this project's callers.
// The default datum: the WGS84 ellipsoid (a = 6378137 m, 1/f = 298.257223563), no geoid heights.
// Its ellipsoid does real geodesic (Vincenty), rhumb-line, curvature and geocentric math.
package com.luciad.geodesy;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;

/**
 * Always uses the WGS84 ellipsoid with no geoid heights. The library class can also be built for
 * other ellipsoids and datum shifts, but this stub offers only the no-argument constructor.
 */
public class TLcdGeodeticDatum implements ILcdGeodeticDatum {

  private static final ILcdEllipsoid WGS84 = new Ellipsoid(6378137.0, 1.0 / 298.257223563);

  private final ILcdEllipsoid fEllipsoid = WGS84;

  public TLcdGeodeticDatum() {
  }

  @Override
  public ILcdEllipsoid getEllipsoid() {
    return fEllipsoid;
  }

  @Override
  public boolean hasNonZeroHeights() {
    return false;
  }

  @Override
  public double getHeight(double aLon, double aLat) {
    return 0.0;
  }

  @Override
  public boolean equals2D(ILcdGeodeticDatum aDatum) {
    return aDatum != null && aDatum.getEllipsoid().getA() == fEllipsoid.getA() && aDatum.getEllipsoid().getE2() == fEllipsoid.getE2();
  }

  @Override
  public void llh2geocSFCT(ILcdPoint aLonLatHeight, ILcd3DEditablePoint aXYZSFCT) {
    fEllipsoid.llh2geocSFCT(aLonLatHeight, aXYZSFCT);
  }

  @Override
  public void geoc2llhSFCT(ILcdPoint aXYZ, ILcd3DEditablePoint aLonLatHeightSFCT) {
    fEllipsoid.geoc2llhSFCT(aXYZ, aLonLatHeightSFCT);
  }

  @Override
  public boolean equals(Object aObject) {
    return aObject instanceof TLcdGeodeticDatum && equals2D((TLcdGeodeticDatum) aObject);
  }

  @Override
  public int hashCode() {
    return Double.hashCode(fEllipsoid.getA()) * 31 + Double.hashCode(fEllipsoid.getE2());
  }

  private static final class Ellipsoid implements ILcdEllipsoid {
    private final double fA;
    private final double fF;
    private final double fB;
    private final double fE2;
    private final double fN;

    Ellipsoid(double aA, double aF) {
      fA = aA;
      fF = aF;
      fB = aA * (1 - aF);
      fE2 = aF * (2 - aF);
      fN = aF / (2 - aF);
    }

    @Override
    public double getA() {
      return fA;
    }

    @Override
    public double getE2() {
      return fE2;
    }

    @Override
    public double geodesicDistance(ILcdPoint aPoint1, ILcdPoint aPoint2) {
      return inverse(aPoint1.getX(), aPoint1.getY(), aPoint2.getX(), aPoint2.getY())[0];
    }

    @Override
    public double geodesicDistance(double aLon1, double aLat1, double aLon2, double aLat2) {
      return inverse(aLon1, aLat1, aLon2, aLat2)[0];
    }

    @Override
    public double forwardAzimuth2D(ILcdPoint aPoint1, ILcdPoint aPoint2) {
      return inverse(aPoint1.getX(), aPoint1.getY(), aPoint2.getX(), aPoint2.getY())[1];
    }

    // Vincenty's inverse problem: {distance in metres, forward azimuth in radians}.
    private double[] inverse(double aLon1, double aLat1, double aLon2, double aLat2) {
      double L = Math.toRadians(normalizeLon(aLon2 - aLon1));
      double tanU1 = (1 - fF) * Math.tan(Math.toRadians(aLat1));
      double tanU2 = (1 - fF) * Math.tan(Math.toRadians(aLat2));
      double cosU1 = 1 / Math.sqrt(1 + tanU1 * tanU1), sinU1 = tanU1 * cosU1;
      double cosU2 = 1 / Math.sqrt(1 + tanU2 * tanU2), sinU2 = tanU2 * cosU2;
      double lambda = L, sinLambda, cosLambda, sinSigma, cosSigma, sigma, cos2Alpha, cos2SigmaM;
      int iteration = 0;
      while (true) {
        sinLambda = Math.sin(lambda);
        cosLambda = Math.cos(lambda);
        double t1 = cosU2 * sinLambda, t2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda;
        sinSigma = Math.sqrt(t1 * t1 + t2 * t2);
        if (sinSigma == 0) {
          return new double[]{0.0, 0.0};
        }
        cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
        sigma = Math.atan2(sinSigma, cosSigma);
        double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
        cos2Alpha = 1 - sinAlpha * sinAlpha;
        cos2SigmaM = cos2Alpha != 0 ? cosSigma - 2 * sinU1 * sinU2 / cos2Alpha : 0;
        double C = fF / 16 * cos2Alpha * (4 + fF * (4 - 3 * cos2Alpha));
        double previous = lambda;
        lambda = L + (1 - C) * fF * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
        if (Math.abs(lambda - previous) < 1e-12) {
          break;
        }
        if (++iteration > 500 || Math.abs(lambda) > Math.PI) {
          // Nearly antipodal points: fall back on a sphere of the mean radius.
          return sphericalInverse(aLon1, aLat1, aLon2, aLat2);
        }
      }
      double u2 = cos2Alpha * (fA * fA - fB * fB) / (fB * fB);
      double A = 1 + u2 / 16384 * (4096 + u2 * (-768 + u2 * (320 - 175 * u2)));
      double B = u2 / 1024 * (256 + u2 * (-128 + u2 * (74 - 47 * u2)));
      double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
          - B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
      double distance = fB * A * (sigma - deltaSigma);
      double azimuth = Math.atan2(cosU2 * sinLambda, cosU1 * sinU2 - sinU1 * cosU2 * cosLambda);
      return new double[]{distance, azimuth < 0 ? azimuth + 2 * Math.PI : azimuth};
    }

    private double[] sphericalInverse(double aLon1, double aLat1, double aLon2, double aLat2) {
      double radius = (2 * fA + fB) / 3;
      double phi1 = Math.toRadians(aLat1), phi2 = Math.toRadians(aLat2);
      double dLambda = Math.toRadians(aLon2 - aLon1);
      double cosC = Math.sin(phi1) * Math.sin(phi2) + Math.cos(phi1) * Math.cos(phi2) * Math.cos(dLambda);
      double distance = radius * Math.acos(Math.max(-1, Math.min(1, cosC)));
      double azimuth = Math.atan2(Math.sin(dLambda) * Math.cos(phi2),
                                  Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLambda));
      return new double[]{distance, azimuth < 0 ? azimuth + 2 * Math.PI : azimuth};
    }

    // Vincenty's direct problem.
    @Override
    public void geodesicPointSFCT(ILcdPoint aPoint, double aDistance, double aAzimuth, ILcd2DEditablePoint aPointSFCT) {
      double alpha1 = Math.toRadians(aAzimuth);
      double sinAlpha1 = Math.sin(alpha1), cosAlpha1 = Math.cos(alpha1);
      double tanU1 = (1 - fF) * Math.tan(Math.toRadians(aPoint.getY()));
      double cosU1 = 1 / Math.sqrt(1 + tanU1 * tanU1), sinU1 = tanU1 * cosU1;
      double sigma1 = Math.atan2(tanU1, cosAlpha1);
      double sinAlpha = cosU1 * sinAlpha1;
      double cos2Alpha = 1 - sinAlpha * sinAlpha;
      double u2 = cos2Alpha * (fA * fA - fB * fB) / (fB * fB);
      double A = 1 + u2 / 16384 * (4096 + u2 * (-768 + u2 * (320 - 175 * u2)));
      double B = u2 / 1024 * (256 + u2 * (-128 + u2 * (74 - 47 * u2)));
      double sigma = aDistance / (fB * A), previous, sinSigma, cosSigma, cos2SigmaM;
      int iteration = 0;
      do {
        cos2SigmaM = Math.cos(2 * sigma1 + sigma);
        sinSigma = Math.sin(sigma);
        cosSigma = Math.cos(sigma);
        double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
            - B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
        previous = sigma;
        sigma = aDistance / (fB * A) + deltaSigma;
      } while (Math.abs(sigma - previous) > 1e-12 && ++iteration < 200);
      sinSigma = Math.sin(sigma);
      cosSigma = Math.cos(sigma);
      cos2SigmaM = Math.cos(2 * sigma1 + sigma);
      double tmp = sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1;
      double phi2 = Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1, (1 - fF) * Math.sqrt(sinAlpha * sinAlpha + tmp * tmp));
      double lambda = Math.atan2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);
      double C = fF / 16 * cos2Alpha * (4 + fF * (4 - 3 * cos2Alpha));
      double L = lambda - (1 - C) * fF * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
      aPointSFCT.move2D(normalizeLon(aPoint.getX() + Math.toDegrees(L)), Math.toDegrees(phi2));
    }

    @Override
    public double rhumblineDistance(ILcdPoint aPoint1, ILcdPoint aPoint2) {
      double phi1 = Math.toRadians(aPoint1.getY()), phi2 = Math.toRadians(aPoint2.getY());
      double dLambda = Math.toRadians(normalizeLon(aPoint2.getX() - aPoint1.getX()));
      double dPsi = isometricLatitude(Math.toRadians(clampLat(aPoint2.getY()))) - isometricLatitude(Math.toRadians(clampLat(aPoint1.getY())));
      double dM = meridianArc(phi2) - meridianArc(phi1);
      if (Math.abs(dPsi) > 1e-12) {
        // The rhumb line crosses the meridians at a constant angle: length = dM / cos(azimuth).
        return Math.abs(dM) * Math.sqrt(1 + (dLambda / dPsi) * (dLambda / dPsi));
      }
      // Along a parallel: the radius of that parallel times the longitude difference.
      double phi = (phi1 + phi2) / 2;
      return Math.abs(dLambda) * fA * Math.cos(phi) / Math.sqrt(1 - fE2 * Math.sin(phi) * Math.sin(phi));
    }

    @Override
    public void rhumblinePointSFCT(ILcdPoint aPoint1, ILcdPoint aPoint2, double aFraction, ILcd2DEditablePoint aPointSFCT) {
      double phi1 = Math.toRadians(aPoint1.getY());
      double m1 = meridianArc(phi1), dM = meridianArc(Math.toRadians(aPoint2.getY())) - m1;
      double psi1 = isometricLatitude(Math.toRadians(clampLat(aPoint1.getY())));
      double dPsi = isometricLatitude(Math.toRadians(clampLat(aPoint2.getY()))) - psi1;
      // The latitude follows the meridian arc linearly, the longitude the isometric latitude.
      double phi = Math.abs(dM) > 1e-9 ? inverseMeridianArc(m1 + aFraction * dM, phi1) : phi1;
      double s = Math.abs(dPsi) > 1e-12 ? (isometricLatitude(Math.toRadians(clampLat(Math.toDegrees(phi)))) - psi1) / dPsi : aFraction;
      aPointSFCT.move2D(normalizeLon(aPoint1.getX() + s * normalizeLon(aPoint2.getX() - aPoint1.getX())), Math.toDegrees(phi));
    }

    // Newton iteration on the meridian arc; its derivative is the meridian radius of curvature.
    private double inverseMeridianArc(double aM, double aPhiGuess) {
      double phi = aPhiGuess;
      for (int i = 0; i < 20; i++) {
        double s = Math.sin(phi), w2 = 1 - fE2 * s * s;
        double delta = (meridianArc(phi) - aM) / (fA * (1 - fE2) / (w2 * Math.sqrt(w2)));
        phi -= delta;
        if (Math.abs(delta) < 1e-14) {
          break;
        }
      }
      return phi;
    }

    private double isometricLatitude(double aPhi) {
      double e = Math.sqrt(fE2), s = Math.sin(aPhi);
      return 0.5 * Math.log((1 + s) / (1 - s)) - e * 0.5 * Math.log((1 + e * s) / (1 - e * s));
    }

    // Length of the meridian from the equator to latitude aPhi (radians), series in n.
    private double meridianArc(double aPhi) {
      double n = fN, n2 = n * n, n3 = n2 * n, n4 = n3 * n;
      return fA / (1 + n) * (1 + n2 / 4 + n4 / 64) * (aPhi
          - (1.5 * n - 9.0 / 16 * n3) * Math.sin(2 * aPhi)
          + (15.0 / 16 * n2 - 15.0 / 32 * n4) * Math.sin(4 * aPhi)
          - 35.0 / 48 * n3 * Math.sin(6 * aPhi)
          + 315.0 / 512 * n4 * Math.sin(8 * aPhi));
    }

    @Override
    public double radiusEuler(double aLatitude, double aAzimuth) {
      double s = Math.sin(Math.toRadians(aLatitude));
      double w2 = 1 - fE2 * s * s;
      double meridian = fA * (1 - fE2) / (w2 * Math.sqrt(w2));
      double normal = fA / Math.sqrt(w2);
      double cos = Math.cos(aAzimuth), sin = Math.sin(aAzimuth);
      return 1 / (cos * cos / meridian + sin * sin / normal);
    }

    @Override
    public void llh2geocSFCT(ILcdPoint aLonLatHeight, ILcd3DEditablePoint aXYZSFCT) {
      double lambda = Math.toRadians(aLonLatHeight.getX()), phi = Math.toRadians(aLonLatHeight.getY());
      double h = aLonLatHeight.getZ();
      double s = Math.sin(phi);
      double normal = fA / Math.sqrt(1 - fE2 * s * s);
      double r = (normal + h) * Math.cos(phi);
      aXYZSFCT.move3D(r * Math.cos(lambda), r * Math.sin(lambda), (normal * (1 - fE2) + h) * s);
    }

    @Override
    public void geoc2llhSFCT(ILcdPoint aXYZ, ILcd3DEditablePoint aLonLatHeightSFCT) {
      double x = aXYZ.getX(), y = aXYZ.getY(), z = aXYZ.getZ();
      double p = Math.hypot(x, y);
      double lambda = Math.atan2(y, x);
      double ep2 = fE2 / (1 - fE2);
      double theta = Math.atan2(z * fA, p * fB);
      double st = Math.sin(theta), ct = Math.cos(theta);
      double phi = Math.atan2(z + ep2 * fB * st * st * st, p - fE2 * fA * ct * ct * ct);
      double h = 0;
      for (int i = 0; i < 3; i++) {
        double s = Math.sin(phi);
        double normal = fA / Math.sqrt(1 - fE2 * s * s);
        h = p * Math.cos(phi) + z * s - fA * Math.sqrt(1 - fE2 * s * s);
        phi = Math.atan2(z, p * (1 - fE2 * normal / (normal + h)));
      }
      double s = Math.sin(phi);
      h = p * Math.cos(phi) + z * s - fA * Math.sqrt(1 - fE2 * s * s);
      aLonLatHeightSFCT.move3D(Math.toDegrees(lambda), Math.toDegrees(phi), h);
    }

    private static double clampLat(double aLat) {
      return Math.max(-89.99999, Math.min(89.99999, aLat));
    }

    private static double normalizeLon(double aLon) {
      double lon = aLon % 360.0;
      if (lon >= 180.0) {
        lon -= 360.0;
      } else if (lon < -180.0) {
        lon += 360.0;
      }
      return lon;
    }
  }
}
