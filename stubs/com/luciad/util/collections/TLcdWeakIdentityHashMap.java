// Stand-in for the missing host type com.luciad.util.collections.TLcdWeakIdentityHashMap, written from this project's callers.
// A map that compares keys by identity and holds them weakly: entries go once their key is collected.
package com.luciad.util.collections;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TLcdWeakIdentityHashMap<K, V> {

  private final Map<IdentityKey, V> fMap = new HashMap<>();
  private final ReferenceQueue<Object> fQueue = new ReferenceQueue<>();

  public synchronized V get(Object aKey) {
    expunge();
    return fMap.get(new IdentityKey(aKey, null));
  }

  public synchronized V put(K aKey, V aValue) {
    expunge();
    return fMap.put(new IdentityKey(aKey, fQueue), aValue);
  }

  private void expunge() {
    Object reference;
    while ((reference = fQueue.poll()) != null) {
      fMap.remove(reference);
    }
  }

  private static final class IdentityKey extends WeakReference<Object> {
    private final int fHash;

    IdentityKey(Object aKey, ReferenceQueue<Object> aQueue) {
      super(aKey, aQueue);
      fHash = System.identityHashCode(aKey);
    }

    @Override
    public int hashCode() {
      return fHash;
    }

    @Override
    public boolean equals(Object aObject) {
      if (this == aObject) {
        return true;
      }
      if (!(aObject instanceof IdentityKey)) {
        return false;
      }
      Object key = get();
      return key != null && key == ((IdentityKey) aObject).get();
    }
  }
}
