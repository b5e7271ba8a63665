// Stand-in for the missing host type com.luciad.util.ILcdInterval, written from this project's callers.
package com.luciad.util;

public interface ILcdInterval {

  double getMin();

  double getMax();
}
