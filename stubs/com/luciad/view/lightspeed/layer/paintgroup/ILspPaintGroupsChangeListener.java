// Stand-in for the missing host type com.luciad.view.lightspeed.layer.paintgroup.ILspPaintGroupsChangeListener, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.layer.paintgroup;

import java.util.List;

public interface ILspPaintGroupsChangeListener {
  void prepareChanges(List<TLspPaintGroupsChangedEvent> aEvents, Object aEventId, Callback aCallback);

  void commitChanges(Object aEventId);

  interface Callback {
  }
}
