package com.luciad.tea;

import com.luciad.model.ILcdModel;
import com.luciad.reference.ILcdGeoReference;

import java.util.Vector;

/**
 * Terrain elevation provider that uses a list of models to retrieve the elevation values.
 * The format of these elevation values is not defined by this implementation: subclasses
 * define how the models are used.
 * @see ALcdDensityBasedElevationProvider ALcdDensityBasedElevationProvider
 */
public abstract class ALcdModelBasedTerrainElevationProvider extends ALcdRasterTerrainElevationProvider {

  /**
   * The models used by this provider.
   */
  private Vector models = new Vector();
  private ILcdGeoReference preferredReference;

  protected ALcdModelBasedTerrainElevationProvider() {
  }

  /**
   * Adds an existing elevation data model to this terrain elevation provider. It
   * will then be used to retrieve the elevation values.
   * @param aModel the model to add
   * @throws IllegalArgumentException if the given model is <code>null</code>
   */
  public void addModel( ILcdModel aModel ) {
    if ( aModel == null ) {
      throw new IllegalArgumentException( "Model should not be null." );
    }
    models.add( aModel );
    // Recomputed eagerly on each change, so getPreferredReference is a plain field read.
    preferredReference = computePreferredReference();
  }

  /**
   * Removes a model from its list of models.
   * @param aModel the model to remove
   */
  public void removeModel( ILcdModel aModel ) {
    // A null model is ignored here, while addModel rejects it with an exception.
    if ( aModel != null ) {
      models.remove( aModel );
      preferredReference = computePreferredReference();
    }
  }

  /**
   * Removes all models attached to this terrain elevation provider.
   */
  public void removeAllModels() {
    models.removeAllElements();
    preferredReference = computePreferredReference();
  }

  /**
   * Returns the model with the given index.
   * @param aIndex the index of the model belonging to this terrain elevation provider
   * @return the model with the given index
   */
  public ILcdModel getModel( int aIndex ) {
    return (ILcdModel) models.get( aIndex );
  }

  /**
   * Returns the number of models for this terrain elevation provider.
   */
  public int getModelCount() {
    return models.size();
  }

  @Override
  public ILcdGeoReference getPreferredReference() {
    return preferredReference;
  }

  /**
   * Computes the preferred point reference.
   * If all elevation models are in the same model reference, that model reference is returned.
   * Otherwise, the preferred reference of the superclass is returned.
   * @return the preferred point reference
   */
  private ILcdGeoReference computePreferredReference() {
    int model_count = getModelCount();
    // With no models there is nothing to prefer, so the base value (null in
    // ALcdTerrainElevationProvider) is used.
    if ( model_count < 1 ) return super.getPreferredReference();
    ILcdGeoReference reference = (ILcdGeoReference) getModel( 0 ).getModelReference();
    if ( model_count != 1 ) {
      for ( int i = 1; i < model_count; i++ ) {
        ILcdModel model = getModel( i );
        // A single model whose reference differs from the first makes the result fall back to the
        // superclass value. This relies on the reference's equals.
        if ( !model.getModelReference().equals( reference ) ) {
          return super.getPreferredReference();
        }
      }
    }
    return reference;
  }
}
