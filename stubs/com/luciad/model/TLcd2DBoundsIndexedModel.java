// Stand-in for the missing host type com.luciad.model.TLcd2DBoundsIndexedModel, written from this project's callers.
// A model of bounded elements that answers 2D bounds queries; fires change events to its listeners.
package com.luciad.model;

import com.luciad.shape.ILcdBounded;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape2D.TLcdXYBounds;
import com.luciad.util.ILcdFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TLcd2DBoundsIndexedModel implements ILcdModel {

  private final List<Object> fElements = new ArrayList<>();
  private final List<ILcdModelListener> fListeners = new CopyOnWriteArrayList<>();
  private ILcdModelReference fModelReference;
  private ILcdModelDescriptor fModelDescriptor;

  public TLcd2DBoundsIndexedModel() {
  }

  public TLcd2DBoundsIndexedModel(ILcdModelReference aModelReference, ILcdModelDescriptor aModelDescriptor) {
    fModelReference = aModelReference;
    fModelDescriptor = aModelDescriptor;
  }

  @Override
  public ILcdModelReference getModelReference() {
    return fModelReference;
  }

  @Override
  public ILcdModelDescriptor getModelDescriptor() {
    return fModelDescriptor;
  }

  @Override
  public synchronized Enumeration elements() {
    return Collections.enumeration(new ArrayList<>(fElements));
  }

  @Override
  public void addElement(Object aElement, int aEventMode) {
    if (!(aElement instanceof ILcdBounded)) {
      throw new IllegalArgumentException("Only ILcdBounded elements can be added: " + aElement);
    }
    synchronized (this) {
      fElements.add(aElement);
    }
    fire(aElement, TLcdModelChangedEvent.OBJECT_ADDED, aEventMode);
  }

  @Override
  public void elementChanged(Object aElement, int aEventMode) {
    fire(aElement, TLcdModelChangedEvent.OBJECT_CHANGED, aEventMode);
  }

  @Override
  public void addModelListener(ILcdModelListener aListener) {
    fListeners.add(aListener);
  }

  @Override
  public void removeModelListener(ILcdModelListener aListener) {
    fListeners.remove(aListener);
  }

  // Applies the function to every element whose bounds interact with the given bounds widened by
  // the precisions; stops as soon as the function returns false. Returns the number of applications.
  public int applyOnInteract2DBounds(ILcdBounds aBounds, boolean aStrictInteract, ILcdFunction aFunction,
                                     double aPrecisionX, double aPrecisionY) {
    TLcdXYBounds query = new TLcdXYBounds(aBounds.getLocation().getX() - aPrecisionX, aBounds.getLocation().getY() - aPrecisionY,
                                          aBounds.getWidth() + 2 * aPrecisionX, aBounds.getHeight() + 2 * aPrecisionY);
    List<Object> elements;
    synchronized (this) {
      elements = new ArrayList<>(fElements);
    }
    int count = 0;
    for (Object element : elements) {
      // The element's bounds decide, so bounds that wrap (such as polar bounds) are tested their own way.
      if (((ILcdBounded) element).getBounds().interacts2D(query)) {
        count++;
        if (!aFunction.applyOn(element)) {
          break;
        }
      }
    }
    return count;
  }

  private void fire(Object aElement, int aChange, int aEventMode) {
    if (aEventMode != FIRE_NOW || fListeners.isEmpty()) {
      return;
    }
    TLcdModelChangedEvent event = new TLcdModelChangedEvent(this, aElement, aChange);
    for (ILcdModelListener listener : fListeners) {
      listener.modelChanged(event);
    }
  }
}
