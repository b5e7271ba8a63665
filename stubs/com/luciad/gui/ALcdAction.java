// Stand-in for the missing host type com.luciad.gui.ALcdAction, written from this project's callers.
// Plain stand-in: an action listener that keeps its name and icon.
package com.luciad.gui;

import java.awt.event.ActionListener;

public abstract class ALcdAction implements ActionListener {

  private String fName;
  private ILcdIcon fIcon;

  public void setName(String aName) {
    fName = aName;
  }

  public void setIcon(ILcdIcon aIcon) {
    fIcon = aIcon;
  }
}
