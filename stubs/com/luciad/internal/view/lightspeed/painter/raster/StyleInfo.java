// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.raster.StyleInfo, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.internal.view.lightspeed.painter.raster;

public class StyleInfo {
  private final Object fDomainObject;

  public StyleInfo(Object aDomainObject) {
    fDomainObject = aDomainObject;
  }

  public Object getDomainObject() {
    return fDomainObject;
  }
}
