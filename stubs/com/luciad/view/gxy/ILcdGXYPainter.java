// Stand-in for the missing host type com.luciad.view.gxy.ILcdGXYPainter, written from this project's callers.
// plain stand-in: keeps state, no rendering.
package com.luciad.view.gxy;

import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.util.TLcdNoBoundsException;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.beans.PropertyChangeListener;

public interface ILcdGXYPainter extends Cloneable {

  void setObject(Object aObject);

  void paint(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext);

  // The defaults below answer for a painter that draws nothing: no view bounds, no anchor point, no snapping.
  default void boundsSFCT(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext, ILcd2DEditableBounds aBoundsSFCT)
      throws TLcdNoBoundsException {
    throw new TLcdNoBoundsException("No view bounds in this stand-in");
  }

  default boolean isTouched(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext) {
    return false;
  }

  default void anchorPointSFCT(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext, Point aPointSFCT)
      throws TLcdNoBoundsException {
    throw new TLcdNoBoundsException("No anchor point in this stand-in");
  }

  default boolean supportSnap(Graphics aGraphics, ILcdGXYContext aGXYContext) {
    return false;
  }

  default Object snapTarget(Graphics aGraphics, ILcdGXYContext aGXYContext) {
    return null;
  }

  default Cursor getCursor(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext) {
    return null;
  }

  String getDisplayName();

  void addPropertyChangeListener(PropertyChangeListener aListener);

  void removePropertyChangeListener(PropertyChangeListener aListener);

  Object clone();
}
