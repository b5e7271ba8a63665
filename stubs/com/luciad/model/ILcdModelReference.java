// Stand-in for the missing host type com.luciad.model.ILcdModelReference, written from this project's callers.
package com.luciad.model;

import com.luciad.shape.ILcdPoint;

public interface ILcdModelReference {

  ILcdPoint makeModelPoint();
}
