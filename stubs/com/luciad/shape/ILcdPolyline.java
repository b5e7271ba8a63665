// Stand-in for the missing host type com.luciad.shape.ILcdPolyline, written from this project's callers.
package com.luciad.shape;

public interface ILcdPolyline extends ILcdPointList, ILcdShape {
}
