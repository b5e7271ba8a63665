// Stand-in for the missing host type com.luciad.gui.ALcdAction, written from this project's callers.
// Plain stand-in: an action listener; nothing reads its name or icon back, so it keeps neither.
package com.luciad.gui;

import java.awt.event.ActionListener;

public abstract class ALcdAction implements ActionListener {

  /**
   * setName and setIcon keep nothing in this stub, unlike LuciadLightspeed's ALcdAction, which
   * stores both as action properties.
   */
  public void setName(String aName) {
  }

  public void setIcon(ILcdIcon aIcon) {
  }
}
