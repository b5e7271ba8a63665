// Stand-in for the missing host type com.luciad.internal.view.lightspeed.resources.vertexarray.TLinNonInterleavedIndexedVertexArrayWrapper, written from this project's callers.
// hands every call on to the wrapped vertex array; lock/unlock guard changes to it
package com.luciad.internal.view.lightspeed.resources.vertexarray;

import com.luciad.view.lightspeed.services.vertexarray.ILspVertexAttribute;

import java.nio.Buffer;
import java.util.concurrent.locks.ReentrantLock;

public class TLinNonInterleavedIndexedVertexArrayWrapper implements ILinNonInterleavedIndexedVertexArray {
  private final ILinNonInterleavedIndexedVertexArray fDelegate;
  private final ReentrantLock fLock = new ReentrantLock();

  public TLinNonInterleavedIndexedVertexArrayWrapper(ILinNonInterleavedIndexedVertexArray aDelegate) {
    fDelegate = aDelegate;
  }

  @Override
  public Buffer getData(ILspVertexAttribute aAttribute) {
    return fDelegate.getData(aAttribute);
  }

  public void lock() {
    fLock.lock();
  }

  public void unlock() {
    fLock.unlock();
  }
}
