// Stand-in for the missing host type com.luciad.util.TLcdAltitudeUnit, written from this project's callers.
// An altitude unit with its symbol and size in metres; converts metre values to and from the unit.
package com.luciad.util;

public class TLcdAltitudeUnit {

  /**
   * Only METRE exists in this stub; Luciad also defines other units, such as FEET.
   */
  public static final TLcdAltitudeUnit METRE = new TLcdAltitudeUnit("m", 1.0);

  private final String fUnitSymbol;
  private final double fToMetreFactor;

  private TLcdAltitudeUnit(String aUnitSymbol, double aToMetreFactor) {
    fUnitSymbol = aUnitSymbol;
    fToMetreFactor = aToMetreFactor;
  }

  public String getUnitSymbol() {
    return fUnitSymbol;
  }

  public double convertFromStandard(double aMetres) {
    return aMetres / fToMetreFactor;
  }

  public double convertToStandard(double aValue) {
    return aValue * fToMetreFactor;
  }
}
