// Stand-in for the missing host type com.luciad.util.ILcdFunction, written from this project's callers.
package com.luciad.util;

public interface ILcdFunction {

  boolean applyOn(Object aObject) throws IllegalArgumentException;
}
