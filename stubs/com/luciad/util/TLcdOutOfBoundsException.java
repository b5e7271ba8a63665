// Stand-in for the missing host type com.luciad.util.TLcdOutOfBoundsException, written from this project's callers.
// Also carries the host's licence check, which decodes nothing and always refuses.
package com.luciad.util;

public class TLcdOutOfBoundsException extends Exception {

  public TLcdOutOfBoundsException(String aMessage) {
    super(aMessage);
  }

  public static void internal(byte[] aKey) {
    throw new IllegalStateException("licence refused");
  }
}
