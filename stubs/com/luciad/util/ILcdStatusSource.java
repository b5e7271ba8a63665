// Stand-in for the missing host type com.luciad.util.ILcdStatusSource, written from this project's callers.
package com.luciad.util;

public interface ILcdStatusSource {

  void addStatusListener(ILcdStatusListener aStatusListener);

  void removeStatusListener(ILcdStatusListener aStatusListener);
}
