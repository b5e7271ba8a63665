// Stand-in for the missing host type com.luciad.view.lightspeed.services.glcache.ALspGLResource, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.services.glcache;

public abstract class ALspGLResource {
  private final String fSourceString;

  protected ALspGLResource(String aSourceString) {
    fSourceString = aSourceString;
  }

  @Override
  public String toString() {
    return fSourceString;
  }
}
