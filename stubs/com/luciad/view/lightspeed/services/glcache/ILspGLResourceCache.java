// Stand-in for the missing host type com.luciad.view.lightspeed.services.glcache.ILspGLResourceCache, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.services.glcache;

public interface ILspGLResourceCache {
  ALspGLResource get(Object aKey);

  void put(Object aKey, ALspGLResource aResource);
}
