/*
 * Static helpers that convert distances along a sphere's surface between meters, radians and
 * degrees, using arc length = angle × radius with the radius passed in.
 */
package com.luciad.tea;

class EarthMath {

  public static final double EARTH_RADIUS = 6371100d; // meters

  public static final double RADIANS_PER_METER = 1.5695876693192698e-07;
  public static final double METERS_PER_DEGREE = 111196.67197381073;
  public static final double DEGREES_PER_METER = 8.993074902776966e-06;

  private EarthMath() {
  }

  public static double metersToRadians(double aMeters, double aEarthRadius) {
    return aMeters / aEarthRadius;
  }

  public static double radiansToMeters(double aRadians, double aEarthRadius) {
    return aRadians * aEarthRadius;
  }

  public static double metersToDegrees(double aMeters, double aEarthRadius) {
    // Scales radians by 180/π. For example, 111196.67 m on radius 6371100 gives 0.0174533 rad,
    // which is about 1 degree.
    return metersToRadians(aMeters, aEarthRadius) * 57.29577951308232;
  }

  public static double degreesToMeters(double aDegrees, double aEarthRadius) {
    return radiansToMeters(aDegrees * 0.017453292519943295, aEarthRadius);
  }
}
