// Stand-in for the missing host type com.luciad.util.TLcdLonLatCoord, written from this project's callers.
// Normalizes longitudes to [-180, 180).
package com.luciad.util;

public class TLcdLonLatCoord {

  public static double normalizeLon(double aLon) {
    if (aLon >= -180 && aLon < 180) {
      return aLon;
    }
    double lon = (aLon + 180) % 360;
    if (lon < 0) {
      lon += 360;
    }
    return lon - 180;
  }
}
