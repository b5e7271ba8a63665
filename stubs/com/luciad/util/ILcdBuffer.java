// Stand-in for the missing host type com.luciad.util.ILcdBuffer, written from this project's callers.
package com.luciad.util;

public interface ILcdBuffer {

  ILcdBufferSegment allocateBufferSegment(int aSize);

  byte[] getByte();
}
