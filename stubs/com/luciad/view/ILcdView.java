// Stand-in for the missing host type com.luciad.view.ILcdView, written from this project's callers.
// plain stand-in: keeps state, no rendering.
package com.luciad.view;

import java.beans.PropertyChangeListener;

public interface ILcdView {

  void addPropertyChangeListener(PropertyChangeListener aListener);

  void removePropertyChangeListener(PropertyChangeListener aListener);
}
