// Stand-in for the missing host type com.luciad.view.vertical.ALcdVVModel, written from this project's callers.
// plain stand-in: nothing listens to the model here, so fireChangeModel tells no one.
package com.luciad.view.vertical;

public abstract class ALcdVVModel implements ILcdVVModel {

  public void setTraceOn(boolean aTraceOn) {
  }

  public void fireChangeModel() {
  }
}
