// Stand-in for the missing host type com.luciad.util.ILcdFilter, written from this project's callers.
package com.luciad.util;

public interface ILcdFilter {

  boolean accept(Object aObject);
}
