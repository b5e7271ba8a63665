// Stand-in for the missing host type com.luciad.util.TLcdStatusEventSupport, written from this project's callers.
// Keeps status listeners and hands each fired event to all of them.
package com.luciad.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TLcdStatusEventSupport {

  private final List<ILcdStatusListener> fListeners = new CopyOnWriteArrayList<>();

  public void addStatusListener(ILcdStatusListener aStatusListener) {
    fListeners.add(aStatusListener);
  }

  public void removeStatusListener(ILcdStatusListener aStatusListener) {
    fListeners.remove(aStatusListener);
  }

  public ILcdStatusListener[] getStatusListeners() {
    return fListeners.toArray(new ILcdStatusListener[0]);
  }

  public void fireStatusEvent(TLcdStatusEvent aStatusEvent) {
    for (ILcdStatusListener listener : fListeners) {
      listener.statusChanged(aStatusEvent);
    }
  }
}
