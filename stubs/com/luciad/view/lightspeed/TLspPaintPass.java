// Stand-in for the missing host type com.luciad.view.lightspeed.TLspPaintPass, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed;

public class TLspPaintPass {
  private final TLspPaintPhase.PaintOpacity fPaintOpacity;
  private final TLspPaintPhase.PaintDraping fPaintDraping;

  public TLspPaintPass(TLspPaintPhase.PaintOpacity aPaintOpacity, TLspPaintPhase.PaintDraping aPaintDraping) {
    fPaintOpacity = aPaintOpacity;
    fPaintDraping = aPaintDraping;
  }

  public TLspPaintPhase.PaintOpacity getPaintOpacity() {
    return fPaintOpacity;
  }

  public TLspPaintPhase.PaintDraping getPaintDraping() {
    return fPaintDraping;
  }
}
