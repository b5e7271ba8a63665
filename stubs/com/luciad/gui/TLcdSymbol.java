// Stand-in for the missing host type com.luciad.gui.TLcdSymbol, written from this project's callers.
// Plain stand-in: no rendering.
package com.luciad.gui;

import java.awt.Color;

public class TLcdSymbol implements ILcdIcon {

  /**
   * The shape, size and color are ignored here, unlike the real TLcdSymbol, which paints that
   * shape.
   */
  public TLcdSymbol(int aShape, int aSize, Color aColor) {
  }
}
