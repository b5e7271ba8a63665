// Stand-in for the missing host type com.luciad.util.logging.ILcdLogger, written from this project's callers.
package com.luciad.util.logging;

public interface ILcdLogger {

  boolean isTraceEnabled();

  // A message without detail is logged as the message with a null detail.
  default void trace(String aMessage) {
    trace(aMessage, null);
  }

  void trace(String aMessage, Object aDetail);

  default void debug(String aMessage) {
    debug(aMessage, null);
  }

  void debug(String aMessage, Object aDetail);

  default void warn(String aMessage) {
    warn(aMessage, null);
  }

  void warn(String aMessage, Object aDetail);

  void error(String aMessage);
}
