// Stand-in for the missing host type com.luciad.util.TLcdCache, written from this project's callers.
// A plain key-to-object cache.
package com.luciad.util;

import java.util.HashMap;
import java.util.Map;

public class TLcdCache {

  private final Map<Object, Object> fObjects = new HashMap<>();

  public synchronized void insertIntoCache(Object aKey, Object aObject) {
    fObjects.put(aKey, aObject);
  }

  public synchronized Object getCachedObject(Object aKey) {
    return fObjects.get(aKey);
  }

  public synchronized Object removeCachedObject(Object aKey) {
    return fObjects.remove(aKey);
  }

  public synchronized int size() {
    return fObjects.size();
  }
}
