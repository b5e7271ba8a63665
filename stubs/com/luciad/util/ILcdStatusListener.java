// Stand-in for the missing host type com.luciad.util.ILcdStatusListener, written from this project's callers.
package com.luciad.util;

public interface ILcdStatusListener {

  void statusChanged(TLcdStatusEvent aStatusEvent);
}
