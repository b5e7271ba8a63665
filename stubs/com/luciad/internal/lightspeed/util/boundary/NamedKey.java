// Stand-in for the missing host type com.luciad.internal.lightspeed.util.boundary.NamedKey, written from this project's callers.
// a key object identified by itself
package com.luciad.internal.lightspeed.util.boundary;

public class NamedKey {

  public NamedKey(String aName) {
  }
}
