// Stand-in for the missing host type com.luciad.util.ILcdFormatter, written from this project's callers.
package com.luciad.util;

public interface ILcdFormatter {

  String format(Object aObject);
}
