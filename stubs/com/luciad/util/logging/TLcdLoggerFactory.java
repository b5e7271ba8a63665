// Stand-in for the missing host type com.luciad.util.logging.TLcdLoggerFactory, written from this project's callers.
// Hands out loggers that write to java.util.logging (trace = FINEST, debug = FINE, warn = WARNING, error = SEVERE).
package com.luciad.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class TLcdLoggerFactory {

  public static ILcdLogger getLogger(String aName) {
    return new JulLogger(Logger.getLogger(aName));
  }

  public static ILcdLogger getLogger(Class<?> aClass) {
    return getLogger(aClass.getName());
  }

  private static final class JulLogger implements ILcdLogger {
    private final Logger fLogger;

    JulLogger(Logger aLogger) {
      fLogger = aLogger;
    }

    private void log(Level aLevel, String aMessage, Object aDetail) {
      if (aDetail instanceof Throwable) {
        fLogger.log(aLevel, aMessage, (Throwable) aDetail);
      } else if (aDetail != null) {
        fLogger.log(aLevel, aMessage + " [" + aDetail + "]");
      } else {
        fLogger.log(aLevel, aMessage);
      }
    }

    @Override
    public boolean isTraceEnabled() {
      return fLogger.isLoggable(Level.FINEST);
    }

    @Override
    public void trace(String aMessage, Object aDetail) {
      log(Level.FINEST, aMessage, aDetail);
    }

    @Override
    public void debug(String aMessage, Object aDetail) {
      log(Level.FINE, aMessage, aDetail);
    }

    @Override
    public void warn(String aMessage, Object aDetail) {
      log(Level.WARNING, aMessage, aDetail);
    }

    @Override
    public void error(String aMessage) {
      log(Level.SEVERE, aMessage, null);
    }
  }
}
