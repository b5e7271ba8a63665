// Stand-in for the missing host type com.luciad.view.lightspeed.layer.TLspPaintState, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.layer;

public enum TLspPaintState {
  REGULAR
}
