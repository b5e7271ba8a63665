// Stand-in for the missing host type com.luciad.view.gxy.TLcdGXYLayer, written from this project's callers (the example's
// layer; the library itself only names ILcdGXYLayer).
// plain stand-in: keeps state (model, visibility firing "visible", painter provider, selection), no rendering.
package com.luciad.view.gxy;

import com.luciad.model.ILcdModel;
import com.luciad.transformation.TLcdDefaultModelXYWorldTransformation;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Enumeration;
import java.util.Vector;

public class TLcdGXYLayer implements ILcdGXYLayer {

  private final PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);
  private final Vector<Object> fSelectedObjects = new Vector<Object>();
  private ILcdModel fModel;
  private boolean fVisible = true;
  private ILcdGXYPainterProvider fGXYPainterProvider;
  private Class fModelXYWorldTransfoClass = TLcdDefaultModelXYWorldTransformation.class;

  /**
   * The label argument is dropped in this stub, whereas the Luciad layer keeps it as the layer's
   * label.
   */
  public TLcdGXYLayer(ILcdModel aModel, String aLabel) {
    fModel = aModel;
  }

  public ILcdModel getModel() {
    return fModel;
  }

  public boolean isVisible() {
    return fVisible;
  }

  public void setVisible(boolean aVisible) {
    boolean old = fVisible;
    fVisible = aVisible;
    fPropertyChangeSupport.firePropertyChange("visible", old, aVisible);
  }

  public void setGXYPainterProvider(ILcdGXYPainterProvider aGXYPainterProvider) {
    fGXYPainterProvider = aGXYPainterProvider;
  }

  public ILcdGXYPainter getGXYPainter(Object aObject) {
    return fGXYPainterProvider == null ? null : fGXYPainterProvider.getGXYPainter(aObject);
  }

  public Class getModelXYWorldTransfoClass() {
    return fModelXYWorldTransfoClass;
  }

  public void selectObject(Object aObject, boolean aSelected) {
    fSelectedObjects.remove(aObject);
    if (aSelected) {
      fSelectedObjects.add(aObject);
    }
  }

  public Enumeration selectedObjects() {
    return fSelectedObjects.elements();
  }

  public void addPropertyChangeListener(PropertyChangeListener aListener) {
    fPropertyChangeSupport.addPropertyChangeListener(aListener);
  }

  public void removePropertyChangeListener(PropertyChangeListener aListener) {
    fPropertyChangeSupport.removePropertyChangeListener(aListener);
  }
}
