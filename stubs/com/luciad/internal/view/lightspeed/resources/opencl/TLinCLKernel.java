// Stand-in for the missing host type com.luciad.internal.view.lightspeed.resources.opencl.TLinCLKernel, written from this project's callers.
// plain stand-in: keeps its argument buffers and values; launching runs nothing, results are the buffers as they were filled
package com.luciad.internal.view.lightspeed.resources.opencl;

import com.luciad.internal.view.lightspeed.util.TLinBufferUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class TLinCLKernel {
  private final Map<Integer, Object> fArguments = new HashMap<>();

  TLinCLKernel() {
  }

  public void createDoubleBufferArg(int aIndex, int aSize, boolean aReadOnly) {
    fArguments.put(aIndex, TLinBufferUtil.newDoubleBuffer(aSize));
  }

  public void createFloatBufferArg(int aIndex, int aSize, boolean aReadOnly) {
    fArguments.put(aIndex, TLinBufferUtil.newFloatBuffer(aSize));
  }

  public void createByteBufferArg(int aIndex, int aSize, boolean aReadOnly) {
    fArguments.put(aIndex, TLinBufferUtil.newDirectByteBufferOrNot(aSize));
  }

  public void fillBufferArg(int aIndex, DoubleBuffer aData) {
    DoubleBuffer target = (DoubleBuffer) fArguments.get(aIndex);
    target.clear();
    target.put(aData.duplicate().clear().limit(Math.min(aData.capacity(), target.capacity())));
  }

  public void fillBufferArg(int aIndex, FloatBuffer aData) {
    FloatBuffer target = (FloatBuffer) fArguments.get(aIndex);
    target.clear();
    target.put(aData.duplicate().clear().limit(Math.min(aData.capacity(), target.capacity())));
  }

  public void fillBufferArg(int aIndex, ByteBuffer aData) {
    ByteBuffer target = (ByteBuffer) fArguments.get(aIndex);
    target.clear();
    target.put(aData.duplicate().clear().limit(Math.min(aData.capacity(), target.capacity())));
  }

  public void setArgument(int aIndex, double aValue) {
    fArguments.put(aIndex, aValue);
  }

  public void launchND(int aDimensions, long[] aGlobalWorkSize) {
  }

  public DoubleBuffer getResultAsDoubleBuffer(int aIndex) {
    return (DoubleBuffer) ((Buffer) fArguments.get(aIndex)).rewind();
  }

  public FloatBuffer getResultAsFloatBuffer(int aIndex) {
    return (FloatBuffer) ((Buffer) fArguments.get(aIndex)).rewind();
  }

  public void dispose() {
    fArguments.clear();
  }
}
