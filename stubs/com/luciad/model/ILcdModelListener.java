// Stand-in for the missing host type com.luciad.model.ILcdModelListener, written from this project's callers.
package com.luciad.model;

import java.util.EventListener;

public interface ILcdModelListener extends EventListener {

  void modelChanged(TLcdModelChangedEvent aEvent);
}
