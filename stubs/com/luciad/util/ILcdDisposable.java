// Stand-in for the missing host type com.luciad.util.ILcdDisposable, written from this project's callers.
package com.luciad.util;

public interface ILcdDisposable {

  void dispose();
}
