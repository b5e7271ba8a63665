package com.luciad.tea.viewshed;

import com.luciad.internal.tea.viewshed.ALinTerrainSamplingStrategy;
import com.luciad.internal.tea.viewshed.TLinCylindricalPicketFenceStrategy;
import com.luciad.internal.tea.viewshed.TLinDirectionalPicketFenceStrategy;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounded;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPolygon;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.ILcdStatusSource;
import com.luciad.util.height.ILcdHeightProvider;

import java.util.Collections;
import java.util.List;

/**
 * Factory that creates a viewshed from a Height Provider.
 * <p/>
 * This factory first transforms the supplied data into polygons, then calculates a viewshed from those
 * polygons. The form in which it transforms the data and the way the viewshed is calculated depends
 * on the type of the <code>ALinTerrainSamplingStrategy</code> that this viewshed factory uses.
 * <p/>
 * Progress can be monitored using <code>ILcdStatusListener</code>.
 */
public class TLcdTerrainViewshedFactory implements ILcdViewshedFactory, ILcdStatusSource {

  private ALinTerrainSamplingStrategy samplingStrategy;
  private ILcdBounds samplingBounds = null;

  /**
   * Creates a new factory with the given step size.
   *
   * @param aViewshedReference        the model geo reference
   * @param aViewshedObserver         the viewshed observer.
   * @param aStepSize                 the size of the steps taken between samples in model-unit sizes.
   */
  public TLcdTerrainViewshedFactory(ILcdGeoReference aViewshedReference,
                                    ALcdViewshedObserver aViewshedObserver,
                                    double aStepSize) {
    samplingStrategy = createSamplingStrategy(aViewshedReference, aViewshedObserver, aStepSize);
  }

  public void removeStatusListener(ILcdStatusListener aStatusListener) {
    samplingStrategy.removeStatusListener(aStatusListener);
  }

  public void addStatusListener(ILcdStatusListener aStatusListener) {
    samplingStrategy.addStatusListener(aStatusListener);
  }

  /**
   * Create a sampling strategy for the supplied observer: a cylindrical picket fence strategy for a
   * <code>TLcdPositionalViewshedObserver</code>, a directional picket fence strategy otherwise.
   * @param aViewshedReference the viewshed reference.
   * @param aViewshedObserver the viewshed observer.
   * @param aStepSize the size of the steps taken between samples.
   * @return A new sampling strategy for the supplied observer.
   */
  private ALinTerrainSamplingStrategy createSamplingStrategy(ILcdGeoReference aViewshedReference, ALcdViewshedObserver aViewshedObserver, double aStepSize) {
    // The strategy type is fixed here at construction from the observer class; other observer
    // subclasses all get the directional strategy.
    if (aViewshedObserver instanceof TLcdPositionalViewshedObserver) {
      return new TLinCylindricalPicketFenceStrategy(aViewshedReference, aViewshedObserver, aStepSize);
    }

    return new TLinDirectionalPicketFenceStrategy(aViewshedReference, aViewshedObserver, aStepSize);
  }

  /**
   * Get the size of the steps taken between samples.
   *
   * @return the size of the steps taken between samples.
   */
  public double getStepSize() {
    return samplingStrategy.getStepSize();
  }

  /**
   * Set the size of the steps taken between samples.
   */
  public void setStepSize(double aPixelDensity) {
    samplingStrategy.setStepSize(aPixelDensity);
  }

  /**
   * Returns the sampling bounds.  This can be <code>null</code> when no bounds have been defined.
   * @return The sampling bounds.
   */
  public ILcdBounds getSamplingBounds() {
    return samplingBounds;
  }

  /**
   * Sets the sampling bounds.  This can be <code>null</code> to sample the full extent of the terrain.
   * @param aSamplingBounds The sampling bounds.
   */
  public void setSamplingBounds(ILcdBounds aSamplingBounds) {
    samplingBounds = aSamplingBounds;
  }

  /**
   * Creates a viewshed object for the supplied <code>ILcdHeightProvider</code>.
   * The created viewshed describes the visibility from the eye point.<br>
   * This implementation samples the supplied <code>aHeightProvider</code> within the supplied <code>aBounds</code>,
   * and builds a viewshed from the result.
   *
   * @see #createViewshed(Object, com.luciad.transformation.ILcdModelModelTransformation)
   */
  public ILcdViewshed createViewshed(ILcdHeightProvider aHeightProvider, ILcdBounds aBounds, ILcdModelModelTransformation aModelModelTransformation) {

    List<ILcdPolygon> polygonList = null;

    try {
      // The same transformation is passed to sampling and to viewshed creation, so both work in
      // one coordinate system.
      polygonList = samplingStrategy.createPolygonList(aHeightProvider, aBounds, aModelModelTransformation);
    }
    catch (InterruptedException e) {
      // An interrupted sampling is not rethrown; it yields a viewshed built from an empty polygon
      // list, and the interrupt flag is not restored.
      polygonList = Collections.emptyList();
    }

    // The sampling bounds field is not used here; only aBounds limits the sampling.
    return samplingStrategy.createViewshed(polygonList, aModelModelTransformation);
  }

  /**
   * Creates a viewshed object for the supplied <code>ILcdHeightProvider</code>.
   * The created viewshed describes the visibility from the eye point.<br>
   * This implementation samples the supplied <code>aHeightProvider</code> within the sampling bounds, or within
   * the bounds of the supplied object when no sampling bounds have been defined.
   *
   * @see com.luciad.transformation.ILcdModelModelTransformation
   */
  @Override
  public ILcdViewshed createViewshed(Object aObject, ILcdModelModelTransformation aModelModelTransformation) {
    // Set sampling bounds win over the object's own bounds; without them aObject must also be
    // ILcdBounded or the cast fails.
    ILcdBounds bounds = getSamplingBounds() == null? ((ILcdBounded)aObject).getBounds() : getSamplingBounds();
    // This cast fails for anything that is not an ILcdHeightProvider; canCreateViewshed checks
    // this first.
    return createViewshed((ILcdHeightProvider) aObject, bounds, aModelModelTransformation);
  }

  /**
   * Whether the supplied <code>aObject</code> is acceptable for the <code>createViewshed()</code> method.<br>
   * <p/>
   * This implementation returns <code>true</code> for every <code>ILcdHeightProvider</code> that is
   * <code>ILcdBounded</code>, or for every one when sampling bounds have been defined, regardless of the
   * <code>aModelModelTransformation</code>.
   *
   * @see #createViewshed(Object, com.luciad.transformation.ILcdModelModelTransformation)
   * @see com.luciad.util.height.ILcdHeightProvider
   * @see com.luciad.transformation.ILcdModelModelTransformation
   */
  @Override
  public boolean canCreateViewshed(Object aObject, ILcdModelModelTransformation aModelModelTransformation) {
    return aObject instanceof ILcdHeightProvider && ( getSamplingBounds() != null || aObject instanceof ILcdBounded );
  }
}
