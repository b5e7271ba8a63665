/*
 * Wraps one LosCoverageLinePainter, created when the instance is built, and passes each painter,
 * styler, layer, change and listener call straight to it, returning its result unchanged. The
 * class also implements ILspStyleChangeListener, so the facade itself can be registered on a
 * styler, and style events reach the delegate through it. The facade keeps no state of its own
 * besides the delegate reference.
 */
package com.luciad.tea.lightspeed.los.view;

import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.TLspOpenGLProfile;
import com.luciad.view.lightspeed.TLspPaintPass;
import com.luciad.view.lightspeed.TLspPaintProgress;
import com.luciad.view.lightspeed.layer.ILspInteractivePaintableLayer;
import com.luciad.view.lightspeed.layer.TLspPaintRepresentation;
import com.luciad.view.lightspeed.layer.TLspPaintRepresentationState;
import com.luciad.view.lightspeed.layer.TLspPaintState;
import com.luciad.view.lightspeed.layer.paintgroup.ILspPaintGroupsChangeListener;
import com.luciad.view.lightspeed.layer.paintgroup.TLspPaintGroup;
import com.luciad.view.lightspeed.layer.paintgroup.TLspPaintGroupsChangedEvent;
import com.luciad.view.lightspeed.painter.ILspEditableStyledPainter;
import com.luciad.view.lightspeed.query.ALspPaintQuery;
import com.luciad.view.lightspeed.style.styler.ILspStyleChangeListener;
import com.luciad.view.lightspeed.style.styler.ILspStyler;
import com.luciad.view.lightspeed.style.styler.TLspStyleChangeEvent;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Thin facade over LosCoverageLinePainter: every painter, styler, layer registration and
 * listener call is forwarded unchanged, so behaviour changes belong in the delegate.
 */
public class TLspLOSCoveragePainter implements ILspEditableStyledPainter, ILspStyleChangeListener {

  /**
   * Set once in the constructor and never reassigned in this class, so all painting state,
   * stylers, registered layers and listeners live in this one object.
   */
  private LosCoverageLinePainter painterDelegate;

  public TLspLOSCoveragePainter() {
    // Each facade builds its own delegate, so two facade instances share no stylers, layer
    // registrations or listeners.
    painterDelegate = new LosCoverageLinePainter();
  }

  @Override
  public TLspOpenGLProfile getRequiredOpenGLProfile() {
    return painterDelegate.getRequiredOpenGLProfile();
  }

  @Override
  public TLspPaintProgress paintObjects(ILcdGLDrawable aGLDrawable, List<TLspPaintGroup> aPaintGroups, TLspPaintPass aPass, TLspContext aContext) {
    // The paint progress returned by the delegate goes back to the view as is.
    return painterDelegate.paintObjects(aGLDrawable, aPaintGroups, aPass, aContext);
  }

  @Override
  public <T> boolean query(List<TLspPaintGroup> aPaintGroups, ALspPaintQuery<T> aQuery, TLspPaintRepresentationState aPaintRepresentationState, TLspContext aContext) {
    return painterDelegate.query(aPaintGroups, aQuery, aPaintRepresentationState, aContext);
  }

  @Override
  public void prepareChanges(List<TLspPaintGroupsChangedEvent> aEvents, Object aEventId, ILspPaintGroupsChangeListener.Callback aCallback) {
    // The event id is passed through unchanged so the delegate can match this prepare step to the
    // later commitChanges call carrying the same id.
    painterDelegate.prepareChanges(aEvents, aEventId, aCallback);
  }

  @Override
  public void commitChanges(Object aEventId) {
    painterDelegate.commitChanges(aEventId);
  }

  @Override
  public void styleChanged(TLspStyleChangeEvent aEvent) {
    // Registering the facade as a style listener is enough for style changes to reach the
    // delegate.
    painterDelegate.styleChanged(aEvent);
  }

  @Override
  public ILspStyler getStyler(TLspPaintState aPaintState) {
    return painterDelegate.getStyler(aPaintState);
  }

  @Override
  public void setStyler(TLspPaintState aPaintState, ILspStyler aStyler) {
    // Stylers are kept per paint state inside the delegate, so getStyler with the same state
    // returns what was set here.
    painterDelegate.setStyler(aPaintState, aStyler);
  }

  @Override
  public void registerLayer(ILspInteractivePaintableLayer aLayer, TLspPaintRepresentation aPaintRepresentation) {
    // Registration is tracked by the delegate per layer and paint representation; unregisterLayer
    // must get the same pair.
    painterDelegate.registerLayer(aLayer, aPaintRepresentation);
  }

  @Override
  public void unregisterLayer(ILspInteractivePaintableLayer aLayer, TLspPaintRepresentation aPaintRepresentation) {
    painterDelegate.unregisterLayer(aLayer, aPaintRepresentation);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    // Listeners are attached to the delegate, so its property change events reach them directly.
    painterDelegate.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    painterDelegate.removePropertyChangeListener(listener);
  }
}
