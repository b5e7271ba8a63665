// Stand-in for the missing host type com.luciad.view.gxy.ILcdGXYLayer, written from this project's callers.
// plain stand-in: keeps state, no rendering.
package com.luciad.view.gxy;

import com.luciad.view.ILcdLayer;

import java.util.Enumeration;

public interface ILcdGXYLayer extends ILcdLayer {

  Class getModelXYWorldTransfoClass();

  ILcdGXYPainter getGXYPainter(Object aObject);

  Enumeration selectedObjects();
}
