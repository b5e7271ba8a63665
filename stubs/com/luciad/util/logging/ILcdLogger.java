// Stand-in for the missing host type com.luciad.util.logging.ILcdLogger, written from this project's callers.
package com.luciad.util.logging;

public interface ILcdLogger {

  boolean isTraceEnabled();

  void trace(String aMessage);

  void trace(String aMessage, Object aDetail);

  void debug(String aMessage);

  void debug(String aMessage, Object aDetail);

  void warn(String aMessage);

  void warn(String aMessage, Object aDetail);

  void error(String aMessage);
}
