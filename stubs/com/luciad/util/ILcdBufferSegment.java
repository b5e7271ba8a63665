// Stand-in for the missing host type com.luciad.util.ILcdBufferSegment, written from this project's callers.
package com.luciad.util;

public interface ILcdBufferSegment {

  int getOffset();

  ILcdBuffer getBuffer();
}
