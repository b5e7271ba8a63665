// Stand-in for the missing host type com.luciad.shape.ILcdArc, written from this project's callers.
package com.luciad.shape;

public interface ILcdArc extends ILcdShape {
}
