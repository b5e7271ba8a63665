package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdMultilevelRaster;
import com.luciad.format.raster.ILcdRasterPainter;
import com.luciad.format.raster.TLcdMultilevelRasterPainter;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.view.gxy.ILcdGXYContext;
import com.luciad.view.gxy.ILcdGXYPainter;
import com.luciad.view.gxy.ILcdGXYPainterProvider;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.ColorModel;
import java.beans.PropertyChangeListener;

/**
 * An implementation of {@link ILcdGXYPainter} that paints hypsometrically
 * transformed multilevel rasters.
 */
public class TLcdHypsometricMultilevelRasterPainter
    implements ILcdRasterPainter, ILcdGXYPainterProvider {

  /**
   * The hypsometric transformation factory to be used for creating hypsometric
   * transforms of the multilevel raster.
   */
  private ILcdHypsometricMultilevelRasterFactory hypsometricFactory;

  /**
   * The multilevel raster painter used to paint the hypsometric multilevel raster.
   */
  private ILcdRasterPainter delegatePainter;

  /**
   * The raster set through setObject; paint reads it, so setObject or getGXYPainter must run
   * before paint or a NullPointerException follows.
   */
  private ILcdMultilevelRaster multilevelRaster;

  /**
   * Creates a hypsometric multilevel raster painter using the given hypsometric
   * multilevel raster factory. The delegate painter will be an instance of
   * <code>TLcdMultilevelRasterPainter</code>. This constructor is equivalent to
   * the constructor with signature {@link #TLcdHypsometricMultilevelRasterPainter(ILcdHypsometricMultilevelRasterFactory,
   * ILcdRasterPainter) }.
   *
   * @param aHypsometricMultilevelRasterFactory the hypsometric multilevel raster
   * factory used to produce the hypsometric multilevel rasters
   */
  public TLcdHypsometricMultilevelRasterPainter(ILcdHypsometricMultilevelRasterFactory aHypsometricMultilevelRasterFactory) {
    this(aHypsometricMultilevelRasterFactory, new TLcdMultilevelRasterPainter());
  }

  /**
   * Creates a hypsometric multilevel raster painter using the given hypsometric
   * multilevel raster factory and delegate painter.
   *
   * @param aHypsometricMultilevelRasterFactory the hypsometric multilevel raster
   * factory used to produce the hypsometric multilevel rasters
   * @param aMultilevelRasterPainter the painter used for painting the
   * hypsometric multilevel rasters.
   */
  public TLcdHypsometricMultilevelRasterPainter(ILcdHypsometricMultilevelRasterFactory aHypsometricMultilevelRasterFactory,
                                                ILcdRasterPainter aMultilevelRasterPainter) {
    hypsometricFactory = aHypsometricMultilevelRasterFactory;
    delegatePainter = aMultilevelRasterPainter;
  }

  /**
   * Returns the hypsometric raster factory used by this painter.
   *
   * @return the hypsometric raster factory used by this painter.
   */
  public ILcdHypsometricMultilevelRasterFactory getHypsometricMultilevelRasterFactory() {
    return hypsometricFactory;
  }

  /**
   * Sets the hypsometric raster factory to be used by this painter.
   *
   * @param aHypsometricMultilevelRasterFactory the hypsometric raster factory to be
   * used by this painter.
   */
  public void setHypsometricMultilevelRasterFactory(ILcdHypsometricMultilevelRasterFactory aHypsometricMultilevelRasterFactory) {
    hypsometricFactory = aHypsometricMultilevelRasterFactory;
  }

  // --------------------------------------------------------------------------
  // Implementation of the ILcdRasterPainter interface.
  // This implementation delegates all the calls to the delegate painter's
  // corresponding methods.
  // --------------------------------------------------------------------------

  @Override
  public void setStartResolutionFactor(double aStartResolutionFactor) {
    delegatePainter.setStartResolutionFactor(aStartResolutionFactor);
  }

  @Override
  public double getStartResolutionFactor() {
    return delegatePainter.getStartResolutionFactor();
  }

  @Override
  public void setStopResolutionFactor(double aStopResolutionFactor) {
    delegatePainter.setStopResolutionFactor(aStopResolutionFactor);
  }

  @Override
  public double getStopResolutionFactor() {
    return delegatePainter.getStopResolutionFactor();
  }

  @Override
  public void setForcePainting(boolean aForcePainting) {
    delegatePainter.setForcePainting(aForcePainting);
  }

  @Override
  public boolean isForcePainting() {
    return delegatePainter.isForcePainting();
  }

  @Override
  public void setPaintOutline(boolean aPaintOutline) {
    delegatePainter.setPaintOutline(aPaintOutline);
  }

  @Override
  public boolean isPaintOutline() {
    return delegatePainter.isPaintOutline();
  }

  @Override
  public void setOutlineColor(Color aOutlineColor) {
    delegatePainter.setOutlineColor(aOutlineColor);
  }

  @Override
  public Color getOutlineColor() {
    return delegatePainter.getOutlineColor();
  }

  @Override
  public void setMaxNumberOfOutlineTiles(int aMaxNumberOfOutlineTiles) {
    delegatePainter.setMaxNumberOfOutlineTiles(aMaxNumberOfOutlineTiles);
  }

  @Override
  public int getMaxNumberOfOutlineTiles() {
    return delegatePainter.getMaxNumberOfOutlineTiles();
  }

  @Override
  public void setMaxNoOfOutlineTiles(int i) {
    delegatePainter.setMaxNoOfOutlineTiles(i);
  }

  @Override
  public int getMaxNoOfOutlineTiles() {
    return delegatePainter.getMaxNoOfOutlineTiles();
  }

  @Override
  public void setColorModel(ColorModel aColorModel) {
    delegatePainter.setColorModel(aColorModel);
  }

  @Override
  public ColorModel getColorModel() {
    return delegatePainter.getColorModel();
  }

  @Override
  public void setTransparency(float aTransparency) {
    delegatePainter.setTransparency(aTransparency);
  }

  @Override
  public float getTransparency() {
    return delegatePainter.getTransparency();
  }

  @Override
  public void setBrightness(float aBrightness) {
    delegatePainter.setBrightness(aBrightness);
  }

  @Override
  public float getBrightness() {
    return delegatePainter.getBrightness();
  }

  /**
   * Sets the model of this painter's representation.
   *
   * @param aObject model of this painter's representation.
   */
  @Override
  public void setObject(Object aObject) {
    // Set object to the delegate painter.
    multilevelRaster = (ILcdMultilevelRaster) aObject;
    delegatePainter.setObject(multilevelRaster);
  }

  public Object getObject() {
    return multilevelRaster;
  }

  // Implementations for Interface ILcdGXYPainter

  @Override
  public void paint(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext) {
    // The hypsometric raster is cached on the source raster with this painter as key, so each
    // painter and raster pair builds it once and later paints reuse it.
    CachedRaster cache = (CachedRaster) multilevelRaster.getCachedObject(this);
    // Rebuild when nothing is cached or the factory has changed since caching, for example after
    // setHypsometricMultilevelRasterFactory. A null factory never matches, so every paint then
    // rebuilds and fails in the factory call.
    if (cache == null || !cache.matchesFactory(hypsometricFactory)) {
      ILcdBounds model_bounds = multilevelRaster.getBounds();
      // The elevation scale is derived from the current view's world reference and model
      // transformation, but it is only computed on a rebuild. A later change of world reference
      // alone does not refresh the cached raster.
      double elevation_scale =
          ElevationScale.getElevationScale(
              model_bounds,
              aGXYContext.getGXYView().getXYWorldReference(),
              aGXYContext.getModelXYWorldTransformation()
          );
      ILcdMultilevelRaster hypsometric_multilevel_raster =
          hypsometricFactory.createHypsometricMultilevelRaster(multilevelRaster, elevation_scale);
      cache = new CachedRaster(hypsometric_multilevel_raster, hypsometricFactory);
      // Storing the cache before painting means a failure in the delegate's paint does not force
      // another rebuild.
      multilevelRaster.insertIntoCache(this, cache);
    }
    // The delegate is switched to the hypsometric raster only for painting; setObject gave it the
    // source raster. After paint, the delegate's bounds, touch and snap calls act on the
    // hypsometric raster until the next setObject.
    delegatePainter.setObject(cache.raster);
    delegatePainter.paint(aGraphics, aMode, aGXYContext);
  }

  @Override
  public void boundsSFCT(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext, ILcd2DEditableBounds aBoundsSFCT)
      throws TLcdNoBoundsException {
    delegatePainter.boundsSFCT(aGraphics, aMode, aGXYContext, aBoundsSFCT);
  }

  @Override
  public boolean isTouched(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext) {
    return delegatePainter.isTouched(aGraphics, aMode, aGXYContext);
  }

  @Override
  public void anchorPointSFCT(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext, Point aPointSFCT)
      throws TLcdNoBoundsException {
    delegatePainter.anchorPointSFCT(aGraphics, aMode, aGXYContext, aPointSFCT);
  }

  @Override
  public boolean supportSnap(Graphics aGraphics, ILcdGXYContext aGXYContext) {
    return delegatePainter.supportSnap(aGraphics, aGXYContext);
  }

  @Override
  public Object snapTarget(Graphics aGraphics, ILcdGXYContext aGXYContext) {
    return delegatePainter.snapTarget(aGraphics, aGXYContext);
  }

  @Override
  public Cursor getCursor(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext) {
    return delegatePainter.getCursor(aGraphics, aMode, aGXYContext);
  }

  @Override
  public String getDisplayName() {
    return delegatePainter.getDisplayName();
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener aPropertyChangeListener) {
    delegatePainter.addPropertyChangeListener(aPropertyChangeListener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener aPropertyChangeListener) {
    delegatePainter.removePropertyChangeListener(aPropertyChangeListener);
  }

  /**
   * The provider returns this same instance for every object, so the last object passed wins.
   * Callers needing several objects at once need clones.
   */
  public ILcdGXYPainter getGXYPainter(Object aObject) {
    setObject(aObject);
    return this;
  }

  /**
   * Clones this painter. The hypsometric raster factory used by this painter
   * will be reused by the clone painter.
   *
   * @return a clone painter.
   */
  @Override
  public Object clone() {
    TLcdHypsometricMultilevelRasterPainter obj = null;
    try {
      // The clone gets its own copy of the delegate painter but shares the raster with this
      // painter. It is a different key for the raster's cache.
      obj = (TLcdHypsometricMultilevelRasterPainter) super.clone();
      obj.delegatePainter = (ILcdRasterPainter) delegatePainter.clone();
    } catch (CloneNotSupportedException ex) {
      // Not expected to be thrown, because the class implements Cloneable through ILcdGXYPainter;
      // if it were, null would be returned.
      ex.printStackTrace();
    }

    return obj;
  }

  //STATIC CACHE CLASS-----

  private static class CachedRaster {
    private ILcdMultilevelRaster raster;
    private ILcdHypsometricMultilevelRasterFactory factory;

    /**
     * Raster cache constructor.
     *
     * @param aMultilevelRaster the cached multilevel raster.
     * @param aHypsometricMultilevelRasterFactory the hypsometric multilevel raster factory used to produce the
     * cached raster.
     */
    public CachedRaster(ILcdMultilevelRaster aMultilevelRaster,
                        ILcdHypsometricMultilevelRasterFactory aHypsometricMultilevelRasterFactory) {
      raster = aMultilevelRaster;
      factory = aHypsometricMultilevelRasterFactory;
    }

    /**
     * Tests equality of the hypsometric multilevel raster factory of this
     * cached raster  with another hypsometric multilevel raster factory.
     * @param aHypsometricMultilevelRasterFactory the hypsometric multilevel raster
     * factory to match.
     * @return <code>true</code> if the hypsometric multilevel raster factory of
     * this cached raster matches the given one and <code>false</code>
     * otherwise.
     */
    public boolean matchesFactory(ILcdHypsometricMultilevelRasterFactory aHypsometricMultilevelRasterFactory) {
      // Matching uses equals of the given factory, so a factory with value equality can reuse a
      // raster cached by an equal but different instance.
      return (aHypsometricMultilevelRasterFactory != null && aHypsometricMultilevelRasterFactory.equals(factory));
    }

    /**
     * Cleans up this instance.
     */
    public void clear() {
      raster = null;
      factory = null;
    }
  }
}
