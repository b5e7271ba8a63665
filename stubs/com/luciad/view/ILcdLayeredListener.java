// Stand-in for the missing host type com.luciad.view.ILcdLayeredListener, written from this project's callers.
package com.luciad.view;

import java.util.EventListener;

public interface ILcdLayeredListener extends EventListener {

  void layeredStateChanged(TLcdLayeredEvent aEvent);
}
