// Stand-in for the missing host type com.luciad.util.ILcdOnPointFunction, written from this project's callers.
package com.luciad.util;

import com.luciad.shape.ILcdPoint;

public interface ILcdOnPointFunction {

  boolean applyOnPoint(ILcdPoint aPoint) throws IllegalArgumentException;
}
