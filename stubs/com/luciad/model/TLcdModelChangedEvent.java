// Stand-in for the missing host type com.luciad.model.TLcdModelChangedEvent, written from this project's callers.
// A model change: an overall code (bit flags) and, per changed element, the kind of change.
package com.luciad.model;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

public class TLcdModelChangedEvent extends EventObject {

  // Change of a single element, and the bit of the event code it sets.
  static final int OBJECT_ADDED = 0;
  static final int OBJECT_CHANGED = 1;
  private static final int OBJECTS_ADDED = 0x01;
  private static final int OBJECTS_CHANGED = 0x04;

  private final int fCode;
  private final Map<Object, Integer> fChanges = new LinkedHashMap<>();

  TLcdModelChangedEvent(ILcdModel aModel, Object aElement, int aChange) {
    super(aModel);
    fCode = aChange == OBJECT_ADDED ? OBJECTS_ADDED : OBJECTS_CHANGED;
    fChanges.put(aElement, aChange);
  }

  public ILcdModel getModel() {
    return (ILcdModel) getSource();
  }

  public int getCode() {
    return fCode;
  }

  public boolean containsElement(Object aElement) {
    return fChanges.containsKey(aElement);
  }

  // The change of the given element, or -1 if the event does not mention it.
  public int retrieveChange(Object aElement) {
    Integer change = fChanges.get(aElement);
    return change == null ? -1 : change;
  }
}
