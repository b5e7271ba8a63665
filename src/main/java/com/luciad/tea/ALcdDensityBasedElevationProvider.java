package com.luciad.tea;

import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.internal.util.logging.TLinFilteredLogger;
import com.luciad.model.ILcdModel;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.height.ILcdHeightProvider;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.util.List;

/**
 * <p>{@code ALcdDensityBasedElevationProvider} retrieves elevation values from a list of
 * height providers, one for each model of this provider. The height providers are queried
 * from the last one to the first one, and the first known value that is found is returned.</p>
 * <p>The density of a raster is expressed using 2 values: the actual pixel density
 * and a georeference which expresses the unit of pixel density. These can be set via
 * {@link #setPixelDensityReference} and {@link #setPixelDensity}.
 * Subclasses should implement {@link #createHeightProviderList}, which creates a list
 * of height providers based on the current settings. They can be asked for the list of models
 * used by calling {@link ALcdModelBasedTerrainElevationProvider#getModel} and accessing these
 * models.</p>
 */
public abstract class ALcdDensityBasedElevationProvider extends ALcdModelBasedTerrainElevationProvider {

  /**
   * Static and non-final so setClassTraceOn can swap in a filtered logger at run time, for every
   * instance at once.
   */
  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger( ALcdDensityBasedElevationProvider.class.getName() );

  /**
   * Float literal widened to double; 14400 is exact in float, so the default reads back as
   * 14400.0.
   */
  private double fPixelDensity = 14400.f;
  private ILcdGeoReference pixelDensityReference = new TLcdGeodeticReference( new TLcdGeodeticDatum() );

  /**
   * Lazy-rebuild flag: every setter or model change that can alter the provider list clears it,
   * and the next elevation query rebuilds the list.
   */
  private boolean heightProvidersCurrent = false;
  private List<ILcdHeightProvider> heightProviders = null;

  private TLcdGeoReference2GeoReference geoReferenceConverter = new TLcdGeoReference2GeoReference();
  /**
   * Shared scratch point and converter mean concurrent calls on one instance overwrite each
   * other's state.
   */
  private ILcd3DEditablePoint scratchPoint = new TLcdXYZPoint();

  @Override
  public double retrieveElevationAt( ILcdPoint aPoint, ILcdGeoReference aPointReference ) {
    // The list is built on first use, not in the constructor, so subclass settings made after
    // construction are honoured.
    if ( !heightProvidersCurrent ) {
      heightProviders = createHeightProviderList();
      heightProvidersCurrent = true;
    }

    geoReferenceConverter.setSourceReference( aPointReference );
    boolean contained = false;
    // Walks from the last model to the first, so a model added later takes priority over earlier
    // ones where both cover the point. Index i relies on createHeightProviderList returning one
    // entry per model, in model order.
    for ( int i = heightProviders.size() - 1; i >= 0; i-- ) {
      ILcdHeightProvider heightProvider = heightProviders.get( i );
      // A null entry leaves its model out of the lookup without shifting the indices of the
      // others.
      if (heightProvider != null ) {
        ILcdModel model = getModel( i );
        ILcdGeoReference modelReference = (ILcdGeoReference) model.getModelReference();
        // transform the point without an elevation to the reference of this model
        geoReferenceConverter.setDestinationReference( modelReference );
        // An invalid conversion is logged and skipped, so one unconvertible model does not stop
        // the search in the others.
        if ( geoReferenceConverter.isValid() ) {
          try{
            geoReferenceConverter.sourcePoint2destinationSFCT( aPoint, scratchPoint );
            // The containment test is made in the model's reference, after the point is
            // transformed.
            if ( heightProvider.getBounds().contains2D( scratchPoint ) ) {  //height provider covers point, so look it up locally
              contained = true;
              double value = heightProvider.retrieveHeightAt(scratchPoint);
              // NaN from a covering provider means no value there, so a lower-priority model may
              // still answer.
              if ( !Double.isNaN(value) ) {
                // Raw heights are in the model's reference; they are converted to altitude above
                // the geoid for the caller's point and reference.
                return TLinTeaElevationUtil.retrieveAltitudeAboveGeoid( value, scratchPoint, modelReference, aPoint, aPointReference );
              }
              //we keep looking in the next height provider
            }
          } catch ( TLcdOutOfBoundsException e ){
            // keep looking
          }
        }else{
          sLogger.error("Can't transform from " + aPointReference.getClass().getName() + " to " + modelReference.getClass().getName());
        }
      }
    }

    // If some model covered the point but none had a value, the result is unknown elevation; if no
    // model covered it, the result is the out-of-raster-bounds value.
    return contained ? getUnknownElevation() : getOutOfRasterBoundsValue();
  }

  /**
   * Creates a list of height providers for the models assigned to this provider.
   * This method is not called for every elevation retrieval. If changes are made to
   * this provider which can affect the list of height providers (adding or removing
   * models, or changing the pixel density or its reference), this list will be
   * reconstructed the next time elevation data is requested.
   *
   * @return a non-null list of height providers for this provider
   *
   * @see com.luciad.util.height.ILcdHeightProvider
   */
  protected abstract List<ILcdHeightProvider> createHeightProviderList();

  /**
   * @see ALcdModelBasedTerrainElevationProvider#addModel
   */
  @Override
  public void addModel( ILcdModel aModel ) {
    super.addModel( aModel );
    // Superclass first, so the model list is updated before the height providers are marked for
    // rebuild.
    heightProvidersCurrent = false;
  }

  /**
   * @see ALcdModelBasedTerrainElevationProvider#removeModel
   */
  @Override
  public void removeModel( ILcdModel aModel ) {
    super.removeModel( aModel );
    heightProvidersCurrent = false;
  }

  /**
   * @see ALcdModelBasedTerrainElevationProvider#removeAllModels
   */
  @Override
  public void removeAllModels() {
    super.removeAllModels();
    heightProvidersCurrent = false;
  }

  /**
   * The pixel density reference is used to determine the type of unit for the density
   * value entered using {@link #setPixelDensity}
   */
  public ILcdGeoReference getPixelDensityReference() {
    return pixelDensityReference;
  }

  /**
   * Sets the pixel density reference
   */
  public void setPixelDensityReference( ILcdGeoReference aPixelDensityReference ) {
    this.pixelDensityReference = aPixelDensityReference;
    heightProvidersCurrent = false;
  }

  /**
   * Retrieves the pixel density. The default value is 14400.
   */
  public double getPixelDensity() {
    return fPixelDensity;
  }

  /**
   * Sets the pixel density
   */
  public void setPixelDensity( double aPixelDensity ) {
    this.fPixelDensity = aPixelDensity;
    heightProvidersCurrent = false;
  }

  /**
   * Returns whether trace logging is enabled for the logger of this class.
   *
   * @deprecated Configure the logger instead.
   */
  @Deprecated
  public static boolean isClassTraceOn() {
    return sLogger.isTraceEnabled();
  }

  /**
   * Enables or disables trace logging for the logger of this class.
   *
   * @deprecated Configure the logger instead.
   */
  @Deprecated
  public static void setClassTraceOn( boolean aClassTraceOn ) {
    sLogger = TLinFilteredLogger.setClassTraceOn( sLogger, aClassTraceOn );
  }
}
