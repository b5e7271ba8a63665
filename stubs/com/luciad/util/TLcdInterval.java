// Stand-in for the missing host type com.luciad.util.TLcdInterval, written from this project's callers.
// A mutable [min, max] interval.
package com.luciad.util;

public class TLcdInterval implements ILcdInterval {

  private double fMin;
  private double fMax;

  public TLcdInterval() {
  }

  public TLcdInterval(double aMin, double aMax) {
    fMin = aMin;
    fMax = aMax;
  }

  @Override
  public double getMin() {
    return fMin;
  }

  @Override
  public double getMax() {
    return fMax;
  }

  public void setMin(double aMin) {
    fMin = aMin;
  }

  public void setMax(double aMax) {
    fMax = aMax;
  }
}
