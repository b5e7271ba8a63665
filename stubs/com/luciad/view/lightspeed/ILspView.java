// Stand-in for the missing host type com.luciad.view.lightspeed.ILspView, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed;

public interface ILspView {
  TLspViewServices getServices();

  ViewType getViewType();

  Object getXYZWorldReference();

  float getAltitudeExaggerationFactor();

  enum ViewType {
    VIEW_3D
  }
}
