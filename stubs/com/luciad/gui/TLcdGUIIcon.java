// Stand-in for the missing host type com.luciad.gui.TLcdGUIIcon, written from this project's callers.
// Plain stand-in: keeps the icon id, no rendering.
package com.luciad.gui;

public class TLcdGUIIcon implements ILcdIcon {

  private final short fIconId;

  public TLcdGUIIcon(short aIconId) {
    fIconId = aIconId;
  }
}
