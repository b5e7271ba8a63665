// Stand-in for the missing host type com.luciad.model.ILcdModel, written from this project's callers.
package com.luciad.model;

import java.util.Enumeration;

public interface ILcdModel {

  // Event mode of the element operations: fire the change event at once.
  int FIRE_NOW = 0;

  Enumeration elements();

  ILcdModelReference getModelReference();

  ILcdModelDescriptor getModelDescriptor();

  void addElement(Object aElement, int aEventMode);

  void elementChanged(Object aElement, int aEventMode);

  void addModelListener(ILcdModelListener aListener);

  void removeModelListener(ILcdModelListener aListener);
}
