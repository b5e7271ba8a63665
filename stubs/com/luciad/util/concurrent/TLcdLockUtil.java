// Stand-in for the missing host type com.luciad.util.concurrent.TLcdLockUtil, written from this project's callers.
// Read locks per object, kept in a weak identity map of read-write locks.
package com.luciad.util.concurrent;

import com.luciad.util.collections.TLcdWeakIdentityHashMap;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TLcdLockUtil {

  private static final TLcdWeakIdentityHashMap<Object, ReentrantReadWriteLock> sLocks = new TLcdWeakIdentityHashMap<>();

  public static void readLock(Object aObject) {
    lockFor(aObject).readLock().lock();
  }

  public static void readUnlock(Object aObject) {
    lockFor(aObject).readLock().unlock();
  }

  private static synchronized ReentrantReadWriteLock lockFor(Object aObject) {
    ReentrantReadWriteLock lock = sLocks.get(aObject);
    if (lock == null) {
      lock = new ReentrantReadWriteLock();
      sLocks.put(aObject, lock);
    }
    return lock;
  }
}
