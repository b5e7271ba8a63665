// Stand-in for the missing host type com.luciad.internal.util.logging.TLinFilteredLogger, written from this project's callers.
// Wraps a logger with a trace switch: trace is enabled and passed on only while the switch is on.
package com.luciad.internal.util.logging;

import com.luciad.util.logging.ILcdLogger;

public class TLinFilteredLogger implements ILcdLogger {

  private final ILcdLogger fDelegate;
  private final boolean fTraceOn;

  private TLinFilteredLogger(ILcdLogger aDelegate, boolean aTraceOn) {
    fDelegate = aDelegate;
    fTraceOn = aTraceOn;
  }

  public static ILcdLogger setClassTraceOn(ILcdLogger aLogger, boolean aTraceOn) {
    ILcdLogger delegate = aLogger instanceof TLinFilteredLogger ? ((TLinFilteredLogger) aLogger).fDelegate : aLogger;
    return new TLinFilteredLogger(delegate, aTraceOn);
  }

  public static ILcdLogger setTraceOn(ILcdLogger aLogger, Object aSource, boolean aTraceOn) {
    return setClassTraceOn(aLogger, aTraceOn);
  }

  @Override
  public boolean isTraceEnabled() {
    return fTraceOn;
  }

  @Override
  public void trace(String aMessage, Object aDetail) {
    if (fTraceOn) {
      fDelegate.trace(aMessage, aDetail);
    }
  }

  @Override
  public void debug(String aMessage, Object aDetail) {
    fDelegate.debug(aMessage, aDetail);
  }

  @Override
  public void warn(String aMessage, Object aDetail) {
    fDelegate.warn(aMessage, aDetail);
  }

  @Override
  public void error(String aMessage) {
    fDelegate.error(aMessage);
  }
}
