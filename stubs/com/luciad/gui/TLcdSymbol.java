// Stand-in for the missing host type com.luciad.gui.TLcdSymbol, written from this project's callers.
// Plain stand-in: keeps shape, size and color, no rendering.
package com.luciad.gui;

import java.awt.Color;

public class TLcdSymbol implements ILcdIcon {

  private final int fShape;
  private final int fSize;
  private final Color fColor;

  public TLcdSymbol(int aShape, int aSize, Color aColor) {
    fShape = aShape;
    fSize = aSize;
    fColor = aColor;
  }
}
