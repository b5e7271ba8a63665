// Stand-in for the missing host type com.luciad.internal.view.lightspeed.util.TLinBufferUtil, written from this project's callers.
// allocates NIO buffers of the asked capacity in native byte order
package com.luciad.internal.view.lightspeed.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class TLinBufferUtil {
  private TLinBufferUtil() {
  }

  public static ByteBuffer newDirectByteBufferOrNot(int aSizeInBytes) {
    return ByteBuffer.allocateDirect(aSizeInBytes).order(ByteOrder.nativeOrder());
  }

  public static DoubleBuffer newDoubleBuffer(int aCapacity) {
    return newDirectByteBufferOrNot(aCapacity * 8).asDoubleBuffer();
  }

  public static FloatBuffer newFloatBuffer(int aCapacity) {
    return newDirectByteBufferOrNot(aCapacity * 4).asFloatBuffer();
  }

  public static IntBuffer newIntBuffer(int aCapacity) {
    return newDirectByteBufferOrNot(aCapacity * 4).asIntBuffer();
  }
}
