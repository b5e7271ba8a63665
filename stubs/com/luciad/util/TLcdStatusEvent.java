// Stand-in for the missing host type com.luciad.util.TLcdStatusEvent, written from this project's callers.
package com.luciad.util;

import java.util.EventObject;

public class TLcdStatusEvent extends EventObject {

  public TLcdStatusEvent(Object aSource, int aID, String aMessage) {
    this(aSource, aID, aMessage, 0);
  }

  /**
   * The ID, message and progress are dropped in this stub, unlike Luciad's event, which keeps
   * them.
   */
  public TLcdStatusEvent(Object aSource, int aID, String aMessage, double aProgress) {
    super(aSource);
  }
}
