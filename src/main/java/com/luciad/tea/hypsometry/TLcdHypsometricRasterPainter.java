/*
 * Paints an elevation raster by turning it into a hypsometric raster with the current factory and
 * drawing that raster with a wrapped raster painter. setObject or getGXYPainter stores the source
 * raster, and paint must come after it. paint looks up a HypsometricCache stored in the source
 * raster under this painter instance, and builds a new hypsometric raster only when that entry is
 * missing or was made by a factory that does not equal the current one. It then hands the result
 * to the wrapped painter. Display settings, hit tests, bounds, snapping, cursor, display name and
 * listeners all go straight to the wrapped painter.
 */
package com.luciad.tea.hypsometry;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdRasterPainter;
import com.luciad.format.raster.TLcdRasterPainter;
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
 * This class represents a special painter for raster data. It converts the given raster into a
 * hypsometric raster using the currently set hypsometric raster factory, and paints that raster
 * using a wrapped raster painter.
 */
public class TLcdHypsometricRasterPainter
    implements ILcdRasterPainter, ILcdGXYPainterProvider {

  /**
   * The factory that paint hands the source raster to; after a change, the next paint rebuilds any
   * cached raster made by a factory that does not equal this one.
   */
  private ILcdHypsometricRasterFactory hypsometricRasterFactory;

  /**
   * Does the actual drawing and holds every display setting; after paint, its object is the
   * hypsometric raster rather than the source raster.
   */
  private ILcdRasterPainter rasterPainter;

  /**
   * The source elevation raster last passed to setObject; paint reads its bounds and stores the
   * cache entry in it.
   */
  private ILcdRaster fRaster;

  /**
   * Constructs a new TLcdHypsometricRasterPainter with the given provider for hypsometric rasters.
   * @param aHypsometricRasterFactory the provider for hypsometric rasters.
   */
  public TLcdHypsometricRasterPainter( ILcdHypsometricRasterFactory aHypsometricRasterFactory ) {
    // By default a new TLcdRasterPainter does the drawing.
    this( aHypsometricRasterFactory, new TLcdRasterPainter() );
  }

  public TLcdHypsometricRasterPainter( ILcdHypsometricRasterFactory aHypsometricRasterFactory, ILcdRasterPainter aRasterPainter ) {
    hypsometricRasterFactory = aHypsometricRasterFactory;
    rasterPainter = aRasterPainter;
  }

  /**
   * Returns the provider for hypsometric rasters.
   * @return the provider for hypsometric rasters.
   */
  public ILcdHypsometricRasterFactory getHypsometricRasterFactory() {
    return hypsometricRasterFactory;
  }

  /**
   * Sets the provider for hypsometric rasters.
   * @param aHypsometricRasterFactory the provider for hypsometric rasters.
   */
  public void setHypsometricRasterFactory( ILcdHypsometricRasterFactory aHypsometricRasterFactory ) {
    hypsometricRasterFactory = aHypsometricRasterFactory;
  }

  public void setStartResolutionFactor( double aStartResolutionFactor ) {
    rasterPainter.setStartResolutionFactor( aStartResolutionFactor );
  }

  public double getStartResolutionFactor() {
    return rasterPainter.getStartResolutionFactor();
  }

  public void setStopResolutionFactor( double aStopResolutionFactor ) {
    rasterPainter.setStopResolutionFactor( aStopResolutionFactor );
  }

  public double getStopResolutionFactor() {
    return rasterPainter.getStopResolutionFactor();
  }

  public void setForcePainting( boolean aForcePainting ) {
    rasterPainter.setForcePainting( aForcePainting );
  }

  public boolean isForcePainting() {
    return rasterPainter.isForcePainting();
  }

  public void setPaintOutline( boolean aPaintOutline ) {
    rasterPainter.setPaintOutline( aPaintOutline );
  }

  public boolean isPaintOutline() {
    return rasterPainter.isPaintOutline();
  }

  public void setOutlineColor( Color aOutlineColor ) {
    rasterPainter.setOutlineColor( aOutlineColor );
  }

  public Color getOutlineColor() {
    return rasterPainter.getOutlineColor();
  }

  public void setMaxNumberOfOutlineTiles( int aMaxNumberOfOutlineTiles ) {
    rasterPainter.setMaxNumberOfOutlineTiles( aMaxNumberOfOutlineTiles );
  }

  public int getMaxNumberOfOutlineTiles() {
    return rasterPainter.getMaxNumberOfOutlineTiles();
  }

  public void setMaxNoOfOutlineTiles( int i ) {
    rasterPainter.setMaxNoOfOutlineTiles( i );
  }

  public int getMaxNoOfOutlineTiles() {
    return rasterPainter.getMaxNoOfOutlineTiles();
  }

  public void setColorModel( ColorModel aColorModel ) {
    rasterPainter.setColorModel( aColorModel );
  }

  public ColorModel getColorModel() {
    return rasterPainter.getColorModel();
  }

  public void setTransparency( float aTransparency ) {
    rasterPainter.setTransparency( aTransparency );
  }

  public float getTransparency() {
    return rasterPainter.getTransparency();
  }

  public void setBrightness( float aBrightness ) {
    rasterPainter.setBrightness( aBrightness );
  }

  public float getBrightness() {
    return rasterPainter.getBrightness();
  }

  public void setObject( Object aObject ) {
    // An object that is not an ILcdRaster fails here with a ClassCastException; the wrapped
    // painter points at the source raster until the next paint replaces it.
    fRaster = (ILcdRaster) aObject;
    rasterPainter.setObject( fRaster );
  }

  public Object getObject() {
    // Returns the source raster, even after paint has given the wrapped painter the hypsometric
    // one.
    return fRaster;
  }

  public void paint( Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext ) {
    // Reuse the cached hypsometric raster only if it was created by the current factory.
    HypsometricCache cache = (HypsometricCache) fRaster.getCachedObject( this );
    // The elevation scale is only worked out when the entry is rebuilt, so later changes in the
    // view's world reference or transformation do not rebuild a cached raster.
    if ( cache == null || !cache.matchesFactory( hypsometricRasterFactory ) ) {
      ILcdBounds model_bounds = fRaster.getBounds();
      // Scale from elevation values to map units, derived from the raster's bounds, the view's XY
      // world reference and the context's model-to-world transformation.
      double elevation_scale = ElevationScale.getElevationScale( model_bounds, aGXYContext.getGXYView().getXYWorldReference(),
                                                                 aGXYContext.getModelXYWorldTransformation() );
      ILcdRaster hypsometric_raster = hypsometricRasterFactory.createHypsometricRaster( fRaster, elevation_scale );
      cache = new HypsometricCache( hypsometric_raster, hypsometricRasterFactory );
      // Stored under the key this, so a clone, being another key, builds and keeps its own entry.
      fRaster.insertIntoCache( this, cache );
    }
    // The wrapped painter must be rebound here because setObject pointed it at the source raster;
    // bounds, hit tests and anchors asked afterwards also see the hypsometric raster.
    rasterPainter.setObject( cache.fRaster );
    rasterPainter.paint( aGraphics, aMode, aGXYContext );
  }

  public void boundsSFCT( Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext, ILcd2DEditableBounds aBoundsSFCT ) throws TLcdNoBoundsException {
    // Works on whatever raster the wrapped painter last received: the source raster after
    // setObject, the hypsometric raster after paint.
    rasterPainter.boundsSFCT( aGraphics, aMode, aGXYContext, aBoundsSFCT );
  }

  public boolean isTouched( Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext ) {
    return rasterPainter.isTouched( aGraphics, aMode, aGXYContext );
  }

  public void anchorPointSFCT( Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext, Point aPointSFCT ) throws TLcdNoBoundsException {
    rasterPainter.anchorPointSFCT( aGraphics, aMode, aGXYContext, aPointSFCT );
  }

  public boolean supportSnap( Graphics aGraphics, ILcdGXYContext aGXYContext ) {
    return rasterPainter.supportSnap( aGraphics, aGXYContext );
  }

  public Object snapTarget( Graphics aGraphics, ILcdGXYContext aGXYContext ) {
    return rasterPainter.snapTarget( aGraphics, aGXYContext );
  }

  public Cursor getCursor( Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext ) {
    return rasterPainter.getCursor( aGraphics, aMode, aGXYContext );
  }

  public String getDisplayName() {
    return rasterPainter.getDisplayName();
  }

  public void addPropertyChangeListener( PropertyChangeListener aPropertyChangeListener ) {
    rasterPainter.addPropertyChangeListener( aPropertyChangeListener );
  }

  public void removePropertyChangeListener( PropertyChangeListener aPropertyChangeListener ) {
    rasterPainter.removePropertyChangeListener( aPropertyChangeListener );
  }

  public ILcdGXYPainter getGXYPainter( Object aObject ) {
    // Returns this same instance for every object, so each call rebinds the one painter to the new
    // raster and replaces the raster from the call before.
    setObject( aObject );
    return this;
  }

  public Object clone() {
    TLcdHypsometricRasterPainter obj = null;
    try {
      // The clone gets its own copy of the wrapped raster painter but shares the factory with this
      // painter.
      obj = (TLcdHypsometricRasterPainter) super.clone();
      // The source raster is shared as well; only the wrapped painter is copied, so display
      // settings changed on the clone do not reach the original.
      obj.rasterPainter = (ILcdRasterPainter) rasterPainter.clone();
    } catch ( CloneNotSupportedException ex ) {
      // On failure the trace is printed and null is returned.
      ex.printStackTrace();
    }
    return obj;
  }

  /**
   * Pairs a hypsometric raster with the factory that made it, so paint can tell whether the cached
   * raster is still current.
   */
  private static class HypsometricCache {
    private ILcdRaster fRaster;
    private ILcdHypsometricRasterFactory hypsometricRasterFactory;

    public HypsometricCache( ILcdRaster aRaster, ILcdHypsometricRasterFactory aHypsometricRasterFactory ) {
      fRaster = aRaster;
      hypsometricRasterFactory = aHypsometricRasterFactory;
    }

    public boolean matchesFactory( ILcdHypsometricRasterFactory aHypsometricRasterFactory ) {
      // Compared with equals, so a distinct but equal factory reuses the cached raster; a null
      // factory never matches.
      return aHypsometricRasterFactory != null && aHypsometricRasterFactory.equals( hypsometricRasterFactory );
    }

    public void clear() {
      fRaster = null;
      hypsometricRasterFactory = null;
    }
  }
}
