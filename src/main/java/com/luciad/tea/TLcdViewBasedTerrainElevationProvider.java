package com.luciad.tea;

import com.luciad.model.ILcdModel;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.util.ILcdFilter;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;
import com.luciad.view.ILcdLayer;
import com.luciad.view.ILcdLayered;
import com.luciad.view.ILcdLayeredListener;
import com.luciad.view.ILcdView;
import com.luciad.view.TLcdLayeredEvent;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

/**
 * <p>
 * Wrapper around an {@code ALcdModelBasedTerrainElevationProvider} that operates on a view: when a view is provided
 * through the {@link #setView(com.luciad.view.ILcdView)} method, the {@code ALcdModelBasedTerrainElevationProvider}
 * of this instance will automatically be filled with ILcdElevationModel instances contained in the view.
 * </p><p>
 * This view-based implementation can be further tweaked by setting an {@link com.luciad.util.ILcdFilter} to limit the
 * number of elevation models added to this object. Simply call the {@link #setTerrainModelFilter(com.luciad.util.ILcdFilter)}
 * method.
 * </p><p>
 * It is also possible to set the {@code ALcdModelBasedTerrainElevationProvider} this object should operate on.
 * </p><p>
 * In addition, only the elevation models of the visible layers of the view can be used by activating the "useOnlyVisibleLayers"
 * option. To activate this option simply call the {@link #setUseOnlyVisibleLayers(boolean)} method with the value {@code true}.
 * </p>
 * <br>
 *
 * @param <S>   the type of view with which objects of this class work. The view should also implement
 *              the {@link ILcdLayered} interface.
 */
public class TLcdViewBasedTerrainElevationProvider<S extends ILcdView & ILcdLayered> extends ALcdRasterTerrainElevationProvider {

  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger( TLcdViewBasedTerrainElevationProvider.class.getName() );

  private ALcdModelBasedTerrainElevationProvider terrainElevationProvider;
  private S view;
  /**
   * Listeners hold the provider only through a weak reference, so registering them on the view and
   * its layers does not keep this provider reachable; once it is collected, each listener removes
   * itself on its next event.
   */
  private ViewLayeredListener layeredListener = new ViewLayeredListener( this );
  private LayerPropertyListener layerPropertyListener = new LayerPropertyListener( this );
  private ILcdFilter terrainModelFilter = new TLcdElevationModelFilter(); // filter on the elevation models added to the terrain elevation provider
  private boolean useOnlyVisibleLayers = true;

  private boolean warnedNoView = false;

  /**
   * Creates a new instance of this class
   * @param aTerrainElevationProvider the terrain elevation provider to which elevation models will be added
   */
  public TLcdViewBasedTerrainElevationProvider( ALcdModelBasedTerrainElevationProvider aTerrainElevationProvider ) {
    this( null, aTerrainElevationProvider );
  }

  /**
   * Creates a new instance of this class
   *
   * @param aView                      the view to use as source of elevation models
   * @param aTerrainElevationProvider  the terrain elevation provider, which the elevation models will be added to
   */
  public TLcdViewBasedTerrainElevationProvider( S aView, ALcdModelBasedTerrainElevationProvider aTerrainElevationProvider ) {
    // The view is set before the wrapped provider exists, so this call only registers the layered
    // listener; models are added by the following call once the provider is known.
    changeView( aView );
    replaceTerrainElevationProvider( aTerrainElevationProvider );
  }

  /**
   * {@inheritDoc}
   * <br>Internally uses the {@code ALcdModelBasedTerrainElevationProvider} set through sibling method
   * {@link #getTerrainElevationProvider()} and/or {@link #setTerrainElevationProvider(com.luciad.tea.ALcdModelBasedTerrainElevationProvider)}
   * to compute the elevation.
   */
  @Override
  public double retrieveElevationAt( ILcdPoint aModelPoint, ILcdGeoReference aReference ) {
    // Warns once per instance: the flag is never reset, so setting a view and clearing it again
    // produces no second warning.
    if ( !warnedNoView && view == null ) {
      sLogger.warn( "No view has been set to this view based elevation provider." );
      warnedNoView = true;
    }
    // A null wrapped provider fails here with a NullPointerException; this and the other
    // delegating methods do not check for it.
    return terrainElevationProvider.retrieveElevationAt( aModelPoint, aReference );
  }

  @Override
  public ILcdGeoReference getPreferredReference() {
    return terrainElevationProvider.getPreferredReference();
  }

  @Override
  public int getMaximumValidRasterValue() {
    return terrainElevationProvider.getMaximumValidRasterValue();
  }

  @Override
  public int getMinimumValidRasterValue() {
    return terrainElevationProvider.getMinimumValidRasterValue();
  }

  @Override
  public double getOutOfRasterBoundsValue() {
    return terrainElevationProvider.getOutOfRasterBoundsValue();
  }

  @Override
  public double getUnknownElevation() {
    return terrainElevationProvider.getUnknownElevation();
  }

  @Override
  public boolean isValidRasterValue( int aRasterValue ) {
    return terrainElevationProvider.isValidRasterValue( aRasterValue );
  }

  @Override
  public void setMaximumValidRasterValue( int aMaximumValidRasterValue ) {
    terrainElevationProvider.setMaximumValidRasterValue( aMaximumValidRasterValue );
  }

  @Override
  public void setMinimumValidRasterValue( int aMinimumValidRasterValue ) {
    terrainElevationProvider.setMinimumValidRasterValue( aMinimumValidRasterValue );
  }

  @Override
  public void setOutOfRasterBoundsValue( double aOutOfRasterBoundsValue ) {
    terrainElevationProvider.setOutOfRasterBoundsValue( aOutOfRasterBoundsValue );
  }

  @Override
  public void setUnknownElevation( double aUnknownElevation ) {
    terrainElevationProvider.setUnknownElevation( aUnknownElevation );
  }

  @Override
  public TLcdAltitudeDescriptor getAltitudeDescriptor() {
    return terrainElevationProvider.getAltitudeDescriptor();
  }

  @Override
  public TLcdCoverageAltitudeMode getAltitudeMode() {
    return terrainElevationProvider.getAltitudeMode();
  }

  @Override
  public boolean isValidElevation( double aElevation ) {
    // Unlike the other overrides this one uses the inherited check rather than the wrapped
    // provider, so it ignores validity settings held only by the wrapped provider.
    return super.isValidElevation( aElevation );
  }

  /**
   * @return the view, from which the elevation models are taken
   */
  public S getView() {
    return view;
  }

  /**
   * Sets the view for which all elevation models will be used.
   * If there already is a view set to this instance, the elevation models associated with that view
   * will be removed from the {@code ALcdModelBasedTerrainElevationProvider} and elevation models from
   * the newly set view will be added.
   * @param aView  the new view on which this instance will operate, the view is allowed to be {@code null}.
   */
  public void setView( S aView ) {
    changeView( aView );
  }

  /**
   * Order matters: models and property listeners of the old view are removed while the field still
   * points to it, and only then is the new view read.
   */
  private void changeView( S aView ) {
    if ( view != null ) {
      ( (ILcdLayered) view ).removeLayeredListener( layeredListener );
    }
    removeViewLayers();
    view = aView;
    addViewLayers();
    if ( view != null ) {
      ( (ILcdLayered) view ).addLayeredListener( layeredListener );
    }
  }

  /**
   * Clears the terrain elevation provider and adds the models of all layers of the current view.
   */
  private void addViewLayers() {
    // Clearing first means the wrapped provider ends up holding only models from this view, even
    // if other code added models to it.
    if ( terrainElevationProvider != null ) {
      terrainElevationProvider.removeAllModels();
    }
    if ( view != null ) {
      for ( int i = 0; i < ( (ILcdLayered) view ).layerCount(); i++ ) {
        addLayer( ( (ILcdLayered) view ).getLayer( i ) );
      }
    }
  }

  /**
   * Layers are removed one by one so their property listeners are detached too; the final
   * removeAllModels also drops models that the current filter would no longer match.
   */
  private void removeViewLayers() {
    if ( view != null ) {
      for ( int i = 0; i < ( (ILcdLayered) view ).layerCount(); i++ ) {
        removeLayer( ( (ILcdLayered) view ).getLayer( i ) );
      }
    }
    if ( terrainElevationProvider != null ) {
      terrainElevationProvider.removeAllModels();
    }
  }

  /**
   * Used whenever the visible set may have changed; it rebuilds every model instead of changing
   * just one layer.
   */
  private void refreshLayers() {
    removeViewLayers();
    addViewLayers();
  }

  private void addLayer( ILcdLayer aLayer ) {
    if ( terrainElevationProvider != null ) {
      ILcdModel model = aLayer.getModel();
      // A null filter accepts every model, including models that are not elevation models.
      if ( terrainModelFilter == null || terrainModelFilter.accept( model ) ) {
        // A hidden layer still gets a property listener while only visible layers are used, so
        // making it visible later triggers a refresh that adds its model.
        if ( !useOnlyVisibleLayers || aLayer.isVisible() ) {
          terrainElevationProvider.addModel( model );
        }
        if ( useOnlyVisibleLayers ) {
          // Removing before adding keeps one registration per layer, because addLayer runs again
          // for every layer on each refresh.
          aLayer.removePropertyChangeListener( layerPropertyListener );
          aLayer.addPropertyChangeListener( layerPropertyListener );
        }
      }
    }
  }

  private void removeLayer( ILcdLayer aLayer ) {
    if ( terrainElevationProvider != null ) {
      ILcdModel model = aLayer.getModel();
      // The filter is asked again on removal; if it changed since the model was added, the model
      // and listener may stay until the next removeAllModels.
      if ( terrainModelFilter == null || terrainModelFilter.accept( model ) ) {
        terrainElevationProvider.removeModel( model );
        aLayer.removePropertyChangeListener( layerPropertyListener );
      }
    }
  }

  /**
   * @return the specified filter of this instance
   */
  public ILcdFilter getTerrainModelFilter() {
    return terrainModelFilter;
  }

  /**
   * Sets the new filter using which {@code ILcdModel}s will be judged and added or not
   * to the {@code ALcdModelBasedTerrainElevationProvider}
   *
   * @param aTerrainModelFilter
   *         the new filter
   */
  public void setTerrainModelFilter( ILcdFilter aTerrainModelFilter ) {
    // Only stored: layers already added are not re-filtered until the view, provider or visibility
    // option changes.
    terrainModelFilter = aTerrainModelFilter;
  }

  /**
   * @return the terrain elevation provider set to this instance.
   */
  public ALcdModelBasedTerrainElevationProvider getTerrainElevationProvider() {
    return terrainElevationProvider;
  }

  /**
   * Replaces the current value of the {@code ALcdModelBasedTerrainElevationProvider} associated with this
   * instance.
   * @param aTerrainElevationProvider  the new {@code ALcdModelBasedTerrainElevationProvider} instance
   *                                   which the elevation models should be added to
   */
  public void setTerrainElevationProvider( ALcdModelBasedTerrainElevationProvider aTerrainElevationProvider ) {
    replaceTerrainElevationProvider( aTerrainElevationProvider );
  }

  private void replaceTerrainElevationProvider( ALcdModelBasedTerrainElevationProvider aTerrainElevationProvider ) {
    // Models are removed from the old provider before it is replaced, so the old provider is left
    // without this view's models.
    removeViewLayers();
    terrainElevationProvider = aTerrainElevationProvider;
    addViewLayers();
  }

  /**
   * @return true, if only visible layers of the view are used, false otherwise
   */
  public boolean isUseOnlyVisibleLayers() {
    return useOnlyVisibleLayers;
  }

  /**
   * Sets the flag to use only visible layers of the view or not
   * @param aUseOnlyVisibleLayers
   *   if true, only visible layers are used, otherwise non-visible layers are used as well
   */
  public void setUseOnlyVisibleLayers( boolean aUseOnlyVisibleLayers ) {
    // Refreshes only on an actual change, since each refresh rebuilds all models.
    if ( aUseOnlyVisibleLayers != useOnlyVisibleLayers ) {
      useOnlyVisibleLayers = aUseOnlyVisibleLayers;
      refreshLayers();
    }
  }

  // Listeners

  private static class LayerPropertyListener implements PropertyChangeListener {

    private WeakReference<TLcdViewBasedTerrainElevationProvider> providerRef;

    public LayerPropertyListener( TLcdViewBasedTerrainElevationProvider aProvider ) {
      providerRef = new WeakReference<TLcdViewBasedTerrainElevationProvider>( aProvider );
    }

    @Override
    public void propertyChange( PropertyChangeEvent aEvent ) {
      TLcdViewBasedTerrainElevationProvider provider = providerRef.get();
      // With no provider or no view left, the listener detaches itself from the layer that fired
      // the event.
      if ( provider != null && provider.view != null ) {
        // Any property other than "visible", compared without case, is ignored.
        if ( aEvent.getPropertyName().equalsIgnoreCase( "visible" ) ) {
          provider.refreshLayers();
        }
      } else {
        ( (ILcdLayer) aEvent.getSource() ).removePropertyChangeListener( this );
      }
    }
  }

  private static class ViewLayeredListener implements ILcdLayeredListener {

    private WeakReference<TLcdViewBasedTerrainElevationProvider> providerRef;

    public ViewLayeredListener( TLcdViewBasedTerrainElevationProvider aProvider ) {
      providerRef = new WeakReference<TLcdViewBasedTerrainElevationProvider>( aProvider );
    }

    public void layeredStateChanged( TLcdLayeredEvent aEvent ) {
      TLcdViewBasedTerrainElevationProvider provider = providerRef.get();
      if ( provider == null ) {
        aEvent.getLayered().removeLayeredListener( this );
      } else {
        // Only layered events with ID 3 and ID 5 are handled; 3 adds the event's layer and 5
        // removes it, and all other IDs are ignored.
        if ( aEvent.getID() == 3 ) {
          provider.addLayer( aEvent.getLayer() );
        } else if ( aEvent.getID() == 5 ) {
          provider.removeLayer( aEvent.getLayer() );
        }
      }
    }
  }

}
