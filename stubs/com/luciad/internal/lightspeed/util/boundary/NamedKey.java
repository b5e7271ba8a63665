// Stand-in for the missing host type com.luciad.internal.lightspeed.util.boundary.NamedKey, written from this project's callers.
// a key object identified by itself, named for debugging
package com.luciad.internal.lightspeed.util.boundary;

public class NamedKey {
  private final String fName;

  public NamedKey(String aName) {
    fName = aName;
  }

  @Override
  public String toString() {
    return fName;
  }
}
