// Stand-in for the missing host type com.luciad.view.ILcdXYWorldReference, written from this project's callers.
// Marker for the reference of a view's 2D world coordinates.
package com.luciad.view;

public interface ILcdXYWorldReference {
}
