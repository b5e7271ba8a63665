// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.ALinPainter, written from this project's callers.
// plain stand-in: base of the project's painters; keeps stylers, registered layers and listeners, finds nothing;
// paintObjects does the host's part: on a layer's first paint it makes its visual representation (regular paint state),
// adds the context model's elements and commits them, then paints that representation (if the painter made one)
package com.luciad.internal.view.lightspeed.painter;

import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.TLspPaintPass;
import com.luciad.view.lightspeed.TLspPaintProgress;
import com.luciad.view.lightspeed.layer.ILspInteractivePaintableLayer;
import com.luciad.view.lightspeed.layer.TLspPaintRepresentation;
import com.luciad.view.lightspeed.layer.TLspPaintRepresentationState;
import com.luciad.view.lightspeed.layer.TLspPaintState;
import com.luciad.view.lightspeed.layer.paintgroup.TLspPaintGroup;
import com.luciad.view.lightspeed.layer.paintgroup.TLspPaintGroupsChangedEvent;
import com.luciad.view.lightspeed.painter.ILspEditableStyledPainter;
import com.luciad.view.lightspeed.query.ALspPaintQuery;
import com.luciad.view.lightspeed.style.styler.ILspStyleChangeListener;
import com.luciad.view.lightspeed.style.styler.ILspStyler;
import com.luciad.view.lightspeed.style.styler.TLspStyleChangeEvent;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ALinPainter implements ILspEditableStyledPainter, ILspStyleChangeListener {
  private final Map<TLspPaintState, ILspStyler> fStylers = new HashMap<>();
  private final Map<ILspInteractivePaintableLayer, TLspPaintRepresentation> fLayers = new LinkedHashMap<>();
  private final PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);
  private final Map<ILspInteractivePaintableLayer, VisualRepresentation> fRepresentations = new HashMap<>();

  protected abstract VisualRepresentation createVisualRepresentation(TLspPaintState aPaintState, TLspContext aContext, TLspPaintRepresentation aPaintRepresentation);

  @Override
  public ILspStyler getStyler(TLspPaintState aPaintState) {
    return fStylers.get(aPaintState);
  }

  @Override
  public void setStyler(TLspPaintState aPaintState, ILspStyler aStyler) {
    fStylers.put(aPaintState, aStyler);
  }

  @Override
  public TLspPaintProgress paintObjects(ILcdGLDrawable aGLDrawable, List<TLspPaintGroup> aPaintGroups, TLspPaintPass aPass, TLspContext aContext) {
    for (Map.Entry<ILspInteractivePaintableLayer, TLspPaintRepresentation> entry : fLayers.entrySet()) {
      VisualRepresentation representation = fRepresentations.get(entry.getKey());
      if (representation == null && (representation = createVisualRepresentation(TLspPaintState.REGULAR, aContext, entry.getValue())) != null) {
        representation.addObjects(Collections.list(aContext.getModel().elements()), aContext, true);
        representation.commit(null);
        fRepresentations.put(entry.getKey(), representation);
      }
      if (representation != null) {
        representation.paint(aGLDrawable, aPass, aContext);
      }
    }
    return TLspPaintProgress.COMPLETE;
  }

  @Override
  public <T> boolean query(List<TLspPaintGroup> aPaintGroups, ALspPaintQuery<T> aQuery, TLspPaintRepresentationState aPaintRepresentationState, TLspContext aContext) {
    return false;
  }

  @Override
  public void prepareChanges(List<TLspPaintGroupsChangedEvent> aEvents, Object aEventId, Callback aCallback) {
  }

  @Override
  public void commitChanges(Object aEventId) {
  }

  @Override
  public void styleChanged(TLspStyleChangeEvent aEvent) {
  }

  @Override
  public void registerLayer(ILspInteractivePaintableLayer aLayer, TLspPaintRepresentation aPaintRepresentation) {
    fLayers.put(aLayer, aPaintRepresentation);
  }

  @Override
  public void unregisterLayer(ILspInteractivePaintableLayer aLayer, TLspPaintRepresentation aPaintRepresentation) {
    fLayers.remove(aLayer);
    fRepresentations.remove(aLayer);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener aListener) {
    fPropertyChangeSupport.addPropertyChangeListener(aListener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener aListener) {
    fPropertyChangeSupport.removePropertyChangeListener(aListener);
  }

  public static abstract class VisualRepresentation {
    private final TLspPaintState fPaintState;

    protected VisualRepresentation(TLspPaintState aPaintState) {
      fPaintState = aPaintState;
    }

    public TLspPaintState getPaintState() {
      return fPaintState;
    }

    public abstract TLspPaintProgress paint(ILcdGLDrawable aGLDrawable, TLspPaintPass aPaintPass, TLspContext aContext);

    public abstract void commit(Object aEventId);

    public abstract void addObjects(Collection aObjects, TLspContext aContext, boolean aSynchronize);

    public abstract void removeObjects(Collection aObjects, TLspContext aContext, boolean aSynchronize);

    public abstract void moveObjects(Collection aObjects, VisualRepresentation aDestinationVisualRepresentation, TLspContext aContext, boolean aSynchronize);

    public abstract void updateObjects(Collection<Object> aObjects, TLspContext aContext, boolean aSynchronize);

    public abstract void styleChanged(Collection<Object> aObjects, TLspContext aContext);

    public abstract void allStylesChanged(TLspContext aContext);

    public abstract void boundsSFCT(Object aObject, TLspPaintPass aPaintPass, TLspContext aContext, ILcd3DEditableBounds aBoundsSFCT) throws TLcdNoBoundsException;
  }
}
