// Stand-in for the missing host type com.luciad.view.map.TLcdGeodeticPen, written from this project's callers.
// plain stand-in: draws the lines it is given on the graphics (see ALcdGXYPen).
package com.luciad.view.map;

import com.luciad.view.gxy.ALcdGXYPen;

public class TLcdGeodeticPen extends ALcdGXYPen {

  public TLcdGeodeticPen(boolean aFlag) {
  }
}
