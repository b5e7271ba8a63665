// Stand-in for the missing host type com.luciad.util.TLcdCodecException, written from this project's callers.
package com.luciad.util;

public class TLcdCodecException extends Exception {

  public TLcdCodecException() {
  }
}
