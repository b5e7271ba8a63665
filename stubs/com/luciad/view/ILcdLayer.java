// Stand-in for the missing host type com.luciad.view.ILcdLayer, written from this project's callers.
// plain stand-in: keeps state, no rendering.
package com.luciad.view;

import com.luciad.model.ILcdModel;

import java.beans.PropertyChangeListener;

public interface ILcdLayer {

  ILcdModel getModel();

  boolean isVisible();

  void addPropertyChangeListener(PropertyChangeListener aListener);

  void removePropertyChangeListener(PropertyChangeListener aListener);
}
