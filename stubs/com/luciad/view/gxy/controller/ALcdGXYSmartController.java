// Stand-in for the missing host type com.luciad.view.gxy.controller.ALcdGXYSmartController, written from this project's callers.
// Base of the project's map controllers: a view hands it its mouse events between startInteraction and
// terminateInteraction, and calls paint after painting itself. The handlers here only keep the view.
package com.luciad.view.gxy.controller;

import com.luciad.gui.ILcdIcon;
import com.luciad.view.gxy.ILcdGXYView;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class ALcdGXYSmartController implements MouseListener, MouseMotionListener {

  private final PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);
  private ILcdGXYView fGXYView;

  /**
   * Name, icon and short description are dropped in this stub, whereas the real controller keeps
   * them for its getters.
   */
  public void setName(String aName) {
  }

  public void setIcon(ILcdIcon aIcon) {
  }

  public void setShortDescription(String aShortDescription) {
  }

  public void setPanOnMouseDragExit(boolean aPanOnMouseDragExit) {
  }

  public void setPanOnMouseMoveExit(boolean aPanOnMouseMoveExit) {
  }

  public void setTraceOn(boolean aTraceOn) {
  }

  public ILcdGXYView getGXYView() {
    return fGXYView;
  }

  public void startInteraction(ILcdGXYView aGXYView) {
    fGXYView = aGXYView;
  }

  public void terminateInteraction(ILcdGXYView aGXYView) {
    fGXYView = null;
  }

  public void paint(Graphics aGraphics) {
  }

  public void addPropertyChangeListener(PropertyChangeListener aListener) {
    fPropertyChangeSupport.addPropertyChangeListener(aListener);
  }

  protected void firePropertyChangeEvent(PropertyChangeEvent aEvent) {
    fPropertyChangeSupport.firePropertyChange(aEvent);
  }

  public void mousePressed(MouseEvent aEvent) {
  }

  public void mouseReleased(MouseEvent aEvent) {
  }

  public void mouseClicked(MouseEvent aEvent) {
  }

  public void mouseEntered(MouseEvent aEvent) {
  }

  public void mouseExited(MouseEvent aEvent) {
  }

  public void mouseDragged(MouseEvent aEvent) {
  }

  public void mouseMoved(MouseEvent aEvent) {
  }
}
