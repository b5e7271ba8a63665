// Stand-in for the missing host type com.luciad.util.TLcdLineType, written from this project's callers.
package com.luciad.util;

public enum TLcdLineType {
  GEODETIC, RHUMBLINE, GREATCIRCLE, CARTESIAN
}
