// Stand-in for the missing host type com.luciad.view.lightspeed.TLspPaintPhase, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed;

public class TLspPaintPhase {
  public enum PaintDraping {
    DRAPING,
    NOT_DRAPING
  }

  public enum PaintOpacity {
    TRANSPARENT
  }
}
