// Stand-in for the missing host type com.luciad.util.height.ILcdHeightProvider, written from this project's callers.
package com.luciad.util.height;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;

public interface ILcdHeightProvider {

  double retrieveHeightAt(ILcdPoint aPoint);

  ILcdBounds getBounds();
}
