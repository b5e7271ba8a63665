// Stand-in for the missing host type com.luciad.view.lightspeed.style.ILspWorldElevationStyle, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.style;

public interface ILspWorldElevationStyle {
  ElevationMode getElevationMode();

  enum ElevationMode {
    ON_TERRAIN
  }

  interface Builder {
    Builder elevationMode(ElevationMode aElevationMode);
  }
}
