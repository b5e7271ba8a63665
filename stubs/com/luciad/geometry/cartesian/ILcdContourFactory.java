// Stand-in for the missing host type com.luciad.geometry.cartesian.ILcdContourFactory, written from this project's callers.
package com.luciad.geometry.cartesian;

import com.luciad.shape.ILcdValuedPolygon;

public interface ILcdContourFactory {

  ILcdValuedPolygon createContour( double[] aXArray, double[] aYArray, int aNumberOfPoints, double aLevel );
}
