// Stand-in for the missing host type com.luciad.view.vertical.ALcdVVModel, written from this project's callers.
// plain stand-in: fireChangeModel notifies the registered change listeners.
package com.luciad.view.vertical;

import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ALcdVVModel implements ILcdVVModel {

  private final CopyOnWriteArrayList<ChangeListener> fChangeListeners = new CopyOnWriteArrayList<ChangeListener>();
  private boolean fTraceOn;

  public void setTraceOn(boolean aTraceOn) {
    fTraceOn = aTraceOn;
  }

  public void addChangeListener(ChangeListener aListener) {
    fChangeListeners.add(aListener);
  }

  public void removeChangeListener(ChangeListener aListener) {
    fChangeListeners.remove(aListener);
  }

  public void fireChangeModel() {
    ChangeEvent event = new ChangeEvent(this);
    for (ChangeListener listener : fChangeListeners) {
      listener.stateChanged(event);
    }
  }
}
