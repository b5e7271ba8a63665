// Stand-in for the missing host type com.luciad.view.TLcdLayeredEvent, written from this project's callers.
// Event of an ILcdLayered: ID 3 is a layer added, ID 5 a layer removed.
package com.luciad.view;

import java.util.EventObject;

public class TLcdLayeredEvent extends EventObject {

  private final int fID;
  private final ILcdLayer fLayer;

  public TLcdLayeredEvent(ILcdLayered aLayered, int aID, ILcdLayer aLayer) {
    super(aLayered);
    fID = aID;
    fLayer = aLayer;
  }

  public ILcdLayered getLayered() {
    return (ILcdLayered) getSource();
  }

  public int getID() {
    return fID;
  }

  public ILcdLayer getLayer() {
    return fLayer;
  }
}
