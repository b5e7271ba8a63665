// Stand-in for the missing host type com.luciad.util.TLcdNoBoundsException, written from this project's callers.
package com.luciad.util;

public class TLcdNoBoundsException extends Exception {

  public TLcdNoBoundsException(String aMessage) {
    super(aMessage);
  }
}
