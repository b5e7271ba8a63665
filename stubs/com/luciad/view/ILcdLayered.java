// Stand-in for the missing host type com.luciad.view.ILcdLayered, written from this project's callers.
// plain stand-in: keeps state, no rendering.
package com.luciad.view;

import java.util.Enumeration;

public interface ILcdLayered {

  Enumeration layers();

  int layerCount();

  ILcdLayer getLayer(int aIndex);

  void addLayeredListener(ILcdLayeredListener aListener);

  void removeLayeredListener(ILcdLayeredListener aListener);
}
