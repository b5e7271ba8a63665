package com.luciad.tea.hypsometry;

import com.luciad.earth.tileset.ALcdEarthTile;
import com.luciad.earth.tileset.ILcdEarthRasterTileSetCoverage;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.earth.tileset.ILcdEarthTileSetCallback;
import com.luciad.earth.tileset.ILcdEarthTileSetCoverage;
import com.luciad.earth.tileset.TLcdEarthTile;
import com.luciad.earth.tileset.TLcdEarthTileFormat;
import com.luciad.earth.tileset.TLcdEarthTileOperationMode;
import com.luciad.earth.tileset.util.ALcdEarthTileSetWrapper;
import com.luciad.earth.util.TLcdEarthTileID;
import com.luciad.earth.view.gxy.TLcdEarthGXYRasterPainter;
import com.luciad.earth.view.util.TLcdEarthTileContext;
import com.luciad.format.raster.ILcdTile;
import com.luciad.format.raster.TLcdShortArrayTile;
import com.luciad.format.raster.TLcdSingleTileRaster;
import com.luciad.internal.earth.tileset.TLinSimpleTileSetCallback;
import com.luciad.internal.earth.util.TLinEarthTileSetUtil;
import com.luciad.internal.tea.CoverageRasterTile;
import com.luciad.internal.tea.lightspeed.hypsometry.HypsometricTileSet;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;
import com.luciad.view.ILcdView;
import com.luciad.view.ILcdXYWorldReference;
import com.luciad.view.gxy.ILcdGXYContext;
import com.luciad.view.gxy.ILcdGXYView;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * This painter colors a raster tile according to elevation data, using information from the
 * ELEVATION coverage of an earth tileset.
 * <p/>
 * The hypsometric tiles are created by an <code>ILcdHypsometricTileFactory</code>.
 * <p/>
 * The produced tiles are trimmed: the border pixels that are only needed for the footprint of the
 * hypsometric value provider are removed, so the resulting tiles are smaller than the elevation data
 * they were computed from.
 */
public class TLcdHypsometricEarthPainter extends TLcdEarthGXYRasterPainter {

  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdHypsometricEarthPainter.class.getName());

  private ILcdHypsometricTileFactory tileFactory;
  private ILcdHypsometricValueProvider hypsometricValueProvider;
  private int unknownValue;

  private ILcdXYWorldReference xyWorldReference;

  public TLcdHypsometricEarthPainter(ILcdHypsometricTileFactory aTileFactory,
                                     ILcdHypsometricValueProvider aHypsometricValueProvider,
                                     int aUnknownValue) {
    setQuality(.25);
    tileFactory = aTileFactory;
    hypsometricValueProvider = aHypsometricValueProvider;
    unknownValue = aUnknownValue;
  }

  /**
   * Creates a painter with the given <code>TLcdHypsometricTileFactory</code>.
   * The <code>ILcdHypsometricValueProvider</code> and <code>unknown value</code> of
   * the painter are extracted from the hypsometric tile factory.
   * @param aTileFactory a <code>TLcdHypsometricTileFactory</code>
   */
  public TLcdHypsometricEarthPainter(TLcdHypsometricTileFactory aTileFactory) {
    // Without a factory, the provider is null and the unknown value defaults to 0xFF.
    this(aTileFactory,
         aTileFactory == null ? null : aTileFactory.getHypsometricValueProvider(),
         aTileFactory == null ? 0xFF : aTileFactory.getUnknownValue()
    );
  }

  public ILcdHypsometricTileFactory getTileFactory() {
    return tileFactory;
  }

  /**
   * Sets the <code>ILcdHypsometricTileFactory</code> that is used to create the hypsometric tiles.
   * @param aTileFactory an <code>ILcdHypsometricTileFactory</code>.
   */
  public void setTileFactory(ILcdHypsometricTileFactory aTileFactory) {
    ILcdHypsometricTileFactory oldTileFactory = tileFactory;
    tileFactory = aTileFactory;
    // Cached tiles were built with the old factory, so they are dropped before listeners are told
    // of the change.
    clearCache();
    firePropertyChangeEvent("tileFactory", oldTileFactory, aTileFactory);
  }

  public ILcdHypsometricValueProvider getHypsometricValueProvider() {
    return hypsometricValueProvider;
  }

  /**
   * Sets the <code>ILcdHypsometricValueProvider</code> whose footprint determines the number of
   * border pixels that are trimmed from the hypsometric tiles.
   * @param aHypsometricValueProvider an <code>ILcdHypsometricValueProvider</code>
   */
  public void setHypsometricValueProvider(ILcdHypsometricValueProvider aHypsometricValueProvider) {
    ILcdHypsometricValueProvider oldHypsometricValueProvider = hypsometricValueProvider;
    hypsometricValueProvider = aHypsometricValueProvider;
    clearCache();
    firePropertyChangeEvent("hypsometricValueProvider", oldHypsometricValueProvider, aHypsometricValueProvider);
  }

  public int getUnknownValue() {
    return unknownValue;
  }

  /**
   * Sets the <code>unknown value</code> of this painter.
   * @param aUnknownValue an <code>int</code>
   */
  public void setUnknownValue(int aUnknownValue) {
    int oldUnknownValue = unknownValue;
    unknownValue = aUnknownValue;
    clearCache();
    firePropertyChangeEvent("unknownValue", oldUnknownValue, aUnknownValue);
  }

  /**
   * Overrides the paint method to add a property change listener in order to track the
   * world reference of the view.
   * @param aGraphics an <code>Graphics</code>
   * @param aMode an <code>int</code>
   * @param aGXYContext an <code>ILcdGXYContext</code>
   */
  @Override
  public void paint(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext) {
    // A null world reference marks a painter that has not yet registered its view listener; the
    // listener keeps the field current afterwards.
    if (xyWorldReference == null) {
      xyWorldReference = aGXYContext.getGXYView().getXYWorldReference();
      aGXYContext.getGXYView().addPropertyChangeListener(
          new WeakPainterViewListener(aGXYContext.getGXYView(),
                                      this));
    }
    super.paint(aGraphics, aMode, aGXYContext);
  }

  /**
   * Method is overriden to wrap the original tileset with an <code>HypsometricTileSet</code>.
   * The painter will adjust the tile requests to take into account the foot print of the hypsometric value provider.
   *
   * @param aDisplay an <code>Object</code>
   * @param aBaseTileSet an <code>ILcdEarthTileSet</code>
   * @return an <code>ILcdEarthTileSet</code>
   */
  @Override
  protected ILcdEarthTileSet configureBaseTileSet(Object aDisplay, ILcdEarthTileSet aBaseTileSet) {
    // The kernel width is the larger footprint side minus one. For example, a 3x5 footprint gives
    // 4, so each produced tile loses 4 pixels on every side and shrinks by 8 in width and in
    // height.
    final int kernelWidth = computeKernelWidth(hypsometricValueProvider.getFootPrint());
    ILcdEarthRasterTileSetCoverage elevationCoverage = TLinEarthTileSetUtil.findRasterCoverage(
        aBaseTileSet, TLinEarthTileSetUtil.ELEVATION_FORMAT, null, ILcdEarthTileSetCoverage.CoverageType.ELEVATION
    );

    // Logged and thrown, because hypsometric tiles can only be computed from elevation data.
    if (elevationCoverage == null) {
      String message = "This painter only supports earth tilesets with an ELEVATION coverage. No elevation coverage was found in the given earth tileset.";
      sLogger.warn(message);
      throw new IllegalArgumentException(message);
    }

    ILcdEarthTileSet hypsometricTileSet = new HypsometricTileSet(
        aBaseTileSet,
        elevationCoverage,
        kernelWidth);
    ILcdEarthTileSet kernelSmoothingTileSet = super.configureBaseTileSet(aDisplay, hypsometricTileSet);

    // Trimming wraps the result of super.configureBaseTileSet, so it is the outermost layer and
    // sees tiles only after the base painter's processing of the hypsometric tileset.
    return new ALcdEarthTileSetWrapper(kernelSmoothingTileSet) {
      @Override
      public void updateTile(ALcdEarthTile aTile, TLcdEarthTileOperationMode aMode, ILcdEarthTileSetCallback aCallback, Object aContext) {
        // Asynchronous updates are routed through produceTile so they also get the trimming
        // callback.
        produceTile(aTile.getTileSetCoverage(), aTile.getLevel(), aTile.getTileX(), aTile.getTileY(),
                    aTile.getGeoReference(), aTile.getDataFormat(), aMode, aCallback, aContext);

      }

      @Override
      public ALcdEarthTile updateTile(ALcdEarthTile aTile, Object aContext) throws IOException {
        return produceTile(aTile.getTileSetCoverage(),
                           aTile.getLevel(), aTile.getTileX(), aTile.getTileY(),
                           aTile.getGeoReference(), aTile.getDataFormat(), aContext);
      }

      @Override
      public void cancelTile(int aLevel, long aTileX, long aTileY, ILcdEarthTileSetCoverage aCoverage, ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, ILcdEarthTileSetCallback aCallback, Object aContext) {
        // A fresh wrapper is built here; equals and hashCode below make it equal to the wrapper
        // made in produceTile for the same delegate and kernel width, so a lookup by callback
        // still matches.
        ILcdEarthTileSetCallback callback = new KernelTrimmingCallback(aCallback, kernelWidth);
        super.cancelTile(aLevel, aTileX, aTileY, aCoverage, aGeoReference, aFormat, callback, aContext);
      }

      @Override
      public ALcdEarthTile produceTile(ILcdEarthTileSetCoverage aCoverage, int aLevel, long aX, long aY, ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, Object aContext) throws IOException {
        TLinSimpleTileSetCallback callback = new TLinSimpleTileSetCallback();
        // Forced synchronous so the simple callback already holds the tile or the failure when
        // produceTile returns; a failure is rethrown as IOException.
        produceTile(aCoverage, aLevel, aX, aY, aGeoReference, aFormat, TLcdEarthTileOperationMode.FORCE_SYNCHRONOUS, callback, aContext);
        return callback.getTileAndHandleAsIOException();
      }

      @Override
      public void produceTile(ILcdEarthTileSetCoverage aCoverage, int aLevel, long aTileX, long aTileY, ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, TLcdEarthTileOperationMode aMode, ILcdEarthTileSetCallback aCallback, Object aContext) {
        ILcdEarthTileSetCallback callback = new KernelTrimmingCallback(aCallback, kernelWidth);
        super.produceTile(aCoverage, aLevel, aTileX, aTileY, aGeoReference, aFormat, aMode, callback, aContext);
      }
    };
  }

  /**
   * Reads only tiles already held in the painter's tile context; nothing is loaded. Returns
   * unknownValue when there is no context, no tile covers the point, or the tile has no raster
   * data.
   */
  public double retrieveCachedHypsometricValue(ILcdPoint aPOIPoint,
                                               ILcdEarthTileSet aEarthTileSet) {
    TLcdEarthTileContext earthTileContext = getTileContext(aEarthTileSet);
    if (earthTileContext == null) {
      return unknownValue; //No tile context for this earth tile set.
    }

    Map<TLcdEarthTileID, ALcdEarthTile> map = earthTileContext.getTiles();
    ALcdEarthTile highestLodTile = null;

    for (ALcdEarthTile earthTile : map.values()) {
      ILcdBounds boundsInModelCRS = earthTile.getBounds();
      if (boundsInModelCRS.contains2D(aPOIPoint)) {
        // When tiles of several levels overlap the point, the one with the highest level, the
        // finest detail, wins.
        if ((highestLodTile == null) ||
            (highestLodTile.getLevel() < earthTile.getLevel())) {
          highestLodTile = earthTile;
        }
      }
    }

    if (highestLodTile == null) {
      return unknownValue;//inside a hole
    }

    Object tileData = highestLodTile.getData();
    if (!(tileData instanceof ILcdTile)) {
      return unknownValue; //Data is not available
    }

    ILcdBounds boundsInModelCRS = highestLodTile.getBounds();

    // Model units per pixel. For example, a tile 10 degrees wide with 256 columns gives about
    // 0.039 degrees per column.
    double deltaX = boundsInModelCRS.getWidth() / ((ILcdTile) tileData).getWidth();
    double deltaY = boundsInModelCRS.getHeight() / ((ILcdTile) tileData).getHeight();

    double x = aPOIPoint.getX() - boundsInModelCRS.getLocation().getX();
    double y = aPOIPoint.getY() - boundsInModelCRS.getLocation().getY();

    // for georeferences spanning 360 degrees
    if (highestLodTile.getGeoReference() instanceof ILcdGeodeticReference) {
      // Brings the offset back into one turn. For example, a tile starting at longitude 170 and a
      // point at -175 give x = -345, which becomes 15.
      if (x > 180) {
        x -= 360;
      }
      if (x < -180) {
        x += 360;
      }
    }

    int i = (int) (x / deltaX);
    // Tile rows run top to bottom while model y runs bottom to top,
    // so we have to invert the y-axis to retrieve the correct value
    int j = ((ILcdTile) tileData).getHeight() - 1 - (int) (y / deltaY);

    // Clamp to the tile so a point on the right or top edge, which maps to index width or -1,
    // reads the last pixel instead of failing.
    if (i < 0) {
      i = 0;
    }
    if (i > ((ILcdTile) tileData).getWidth() - 1) {
      i = ((ILcdTile) tileData).getWidth() - 1;
    }
    if (j < 0) {
      j = 0;
    }
    if (j > ((ILcdTile) tileData).getHeight() - 1) {
      j = ((ILcdTile) tileData).getHeight() - 1;
    }

    return ((ILcdTile) tileData).retrieveValue(i, j);
  }

  /**
   * Returns <code>true</code> in case this class can create a tileset with this coverage.
   *
   * @param aEarthTileSetCoverage an <code>ILcdEarthTileSetCoverage</code>
   * @return <code>true</code> in case this class can create a tileset with this coverage.
   */
  protected boolean isValidCoverage(ILcdEarthTileSetCoverage aEarthTileSetCoverage) {
    if (!(aEarthTileSetCoverage instanceof ILcdEarthRasterTileSetCoverage)) {
      return false;
    } else {
      // Only raster coverages that the tileset can deliver in the hypsometric format qualify.
      return getTileSet().isFormatSupported(
          aEarthTileSetCoverage, HypsometricTileSet.HYPSOMETRIC_FORMAT);
    }
  }

  /**
   * Chooses a <code>TLcdEarthTileFormat</code> for the given tileset.
   *
   * @param aEarthTileSet an <code>ILcdEarthTileSet</code>
   * @param aEarthTileSetCoverage an <code>ILcdEarthTileSetCoverage</code>
   * @return a <code>TLcdEarthTileFormat</code>
   */
  protected TLcdEarthTileFormat chooseTileFormat(ILcdEarthTileSet aEarthTileSet, ILcdEarthTileSetCoverage aEarthTileSetCoverage) {
    // Every coverage is requested in the hypsometric format, regardless of the tileset.
    return HypsometricTileSet.HYPSOMETRIC_FORMAT;
  }

  /**
   * Creates the raster tile for drawing. If the tile data already is a raster tile, it is used as is.
   *
   * @param aTile an <code>ALcdEarthTile</code>
   * @return an <code>ILcdTile</code>
   */
  @Override
  protected ILcdTile createRasterTile(ALcdEarthTile aTile) {
    Object tileData = aTile.getData();
    // Tiles from the trimming callback already carry an ILcdTile, so no conversion is needed.
    if (tileData instanceof ILcdTile) {
      return (ILcdTile) tileData;
    } else {
      return super.createRasterTile(aTile);
    }
  }

  private int computeKernelWidth(Rectangle aFootPrint) {
    return Math.max(aFootPrint.width - 1, aFootPrint.height - 1);
  }

  /**
   * Callback that turns the produced elevation data into a hypsometric tile and removes the border
   * pixels that were only needed for the footprint of the hypsometric value provider, before passing
   * the tile on to the delegate callback.
   */
  private class KernelTrimmingCallback implements ILcdEarthTileSetCallback {

    private ILcdEarthTileSetCallback delegate;
    private int kernelWidth;

    public KernelTrimmingCallback(ILcdEarthTileSetCallback aCallback, int aKernelWidth) {
      delegate = aCallback;
      kernelWidth = aKernelWidth;
    }

    @Override
    public void tileAvailable(ALcdEarthTile aEarthTile, Object aContext) {
      // Assumes the tile data was produced by HypsometricTileSet; any other data type fails this
      // cast with a ClassCastException.
      HypsometricTileSet.HypsometricTileData data = (HypsometricTileSet.HypsometricTileData) aEarthTile.getData();

      CoverageRasterTile coverageTile = new CoverageRasterTile(data.getTextureWidth(), data.getTextureHeight(), (short) unknownValue);
      for (int i = 0; i < coverageTile.getWidth(); i++) {
        for (int j = 0; j < coverageTile.getHeight(); j++) {
          // Reverse the vertical location because tile is painted from bottom left to upper right
          short value = (short) Math.round(data.getData()[i + (coverageTile.getHeight() - 1 - j) * coverageTile.getWidth()]);
          coverageTile.storeValue(i, j, value);
        }
      }

      double elevationScale = 0.;
      // The view's world reference is only known after the first paint. Until then, or for
      // non-model references, a scale of 1 is used.
      if (xyWorldReference != null && aEarthTile.getGeoReference() instanceof ILcdModelReference) {
        elevationScale = ElevationScale.getElevationScaleForModelReference(aEarthTile.getBounds(),
                                                                           (ILcdModelReference) aEarthTile.getGeoReference(),
                                                                           xyWorldReference);
      } else {
        elevationScale = 1.;
      }

      ILcdTile tile = tileFactory.createHypsometricTile(
          new TLcdSingleTileRaster(aEarthTile.getBounds(), coverageTile, unknownValue, null),
          0,
          0, elevationScale);

      // The hypsometric tile contains kernelWidth extra pixels on each side for kernel smoothing.
      // These are cropped off below; the resulting tile uses the bounds, level and coordinates of the minimal tile.
      ALcdEarthTile minimalTile = aEarthTile.getMinimalTile();

      // The cropped size is the padded size minus kernelWidth on each side, e.g. 260 - 2*2 = 256.
      // When the tile is not wider than 2*kernelWidth, the size is zero (empty array) or negative
      // (NegativeArraySizeException).
      int width = tile.getWidth() - kernelWidth * 2;
      int height = tile.getHeight() - kernelWidth * 2;
      short[] imageData = new short[width * height];
      for (int i = 0; i < width; i++) {
        for (int j = 0; j < height; j++) {
          imageData[i + j * width] = (short) tile.retrieveValue(kernelWidth + i, kernelWidth + j);
        }
      }
      TLcdShortArrayTile croppedTile = new TLcdShortArrayTile(imageData, width, height, tile.getColorModel());
      // The trimmed tile takes its bounds, level and tile coordinates from the minimal tile, so callers
      // see it as the requested tile rather than the padded one.
      TLcdEarthTile tileWithTrimmedImage = new TLcdEarthTile(
          minimalTile.getBounds(),
          croppedTile,
          minimalTile.getLevel(),
          minimalTile.getTileX(),
          minimalTile.getTileY(),
          minimalTile.getTileSetCoverage(),
          minimalTile.getGeoReference(),
          TLinEarthTileSetUtil.IMAGE_FORMAT);
      delegate.tileAvailable(tileWithTrimmedImage, aContext);
    }

    @Override
    public void tileNotAvailable(int aLevel, long aTileX, long aTileY, ILcdEarthTileSetCoverage aEarthTileSetCoverage, ILcdGeoReference aGeoReference, TLcdEarthTileFormat aFormat, Object aContext, String aMsg, Exception aException) {
      // Failures pass through unchanged; there is nothing to trim.
      delegate.tileNotAvailable(aLevel, aTileX, aTileY, aEarthTileSetCoverage, aGeoReference, aFormat, aContext, aMsg, aException);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof KernelTrimmingCallback)) {
        return false;
      }

      KernelTrimmingCallback that = (KernelTrimmingCallback) o;

      return kernelWidth == that.kernelWidth && !(delegate != null ? !delegate.equals(that.delegate) : that.delegate != null);
    }

    @Override
    public int hashCode() {
      int result = delegate != null ? delegate.hashCode() : 0;
      result = 31 * result + kernelWidth;
      return result;
    }

  }

  /**
   * Holds the view and the painter only weakly, so this listener, registered on the view, keeps
   * neither alive. After either is collected, the next event removes the listener.
   */
  private static class WeakPainterViewListener implements PropertyChangeListener {

    private WeakReference<ILcdGXYView> viewReference;
    private WeakReference<TLcdHypsometricEarthPainter> painterReference;

    private WeakPainterViewListener(ILcdGXYView aView,
                                    TLcdHypsometricEarthPainter aEarthPainter) {
      viewReference = new WeakReference<ILcdGXYView>(aView);
      painterReference = new WeakReference<TLcdHypsometricEarthPainter>(aEarthPainter);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
      ILcdGXYView view = viewReference.get();
      TLcdHypsometricEarthPainter painter = painterReference.get();

      if (view == null || painter == null) { //Null when one or both was garbage collected
        //Remove this listener from the view to clean up
        ((ILcdView) evt.getSource()).removePropertyChangeListener(this);
      } else {
        // Only world reference changes matter; they feed the elevation scale of tiles produced
        // afterwards.
        if (evt.getPropertyName().equals("XYWorldReference")) {
          painter.xyWorldReference = (ILcdXYWorldReference) evt.getNewValue();
        }
      }
    }
  }
}
