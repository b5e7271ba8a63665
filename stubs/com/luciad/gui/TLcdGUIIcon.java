// Stand-in for the missing host type com.luciad.gui.TLcdGUIIcon, written from this project's callers.
// Plain stand-in: no rendering.
package com.luciad.gui;

public class TLcdGUIIcon implements ILcdIcon {

  public TLcdGUIIcon(short aIconId) {
  }
}
