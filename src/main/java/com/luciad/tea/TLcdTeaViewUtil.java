package com.luciad.tea;

import com.luciad.format.raster.ILcdMultilevelRaster;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.internal.util.logging.TLinFilteredLogger;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.TLcdXYBounds;
import com.luciad.transformation.ILcdModelXYWorldTransformation;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;
import com.luciad.view.ILcdLayer;
import com.luciad.view.gxy.ILcdGXYLayer;
import com.luciad.view.gxy.ILcdGXYView;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Utility class to make easy the work of retrieving information regarding terrain elevation
 * information in a {@link com.luciad.view.gxy.ILcdGXYView}. It makes it
 * possible for instance to retrieve the raster or model on top of which
 * a specific point lies.
 *
 */
public class TLcdTeaViewUtil {
  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdTeaViewUtil.class.getName());

  /**
   * Created lazily and kept between calls; it is replaced only when the layer asks for a different
   * transformation class, so repeated picks on the same layer reuse one instance.
   */
  private ILcdModelXYWorldTransformation modelXYWorldTransformation = null;

  /**
   * Defaults to 0, so a fresh instance always uses the first level of a multilevel raster until a
   * negative or out-of-range level is set.
   */
  private int rasterLevel;

  static {
    TLcdOutOfBoundsException.internal(new byte[]{-77, -15, 92});
  }

  public TLcdTeaViewUtil() {
  }

  /**
   * Enables or disables all the tracing messages that are logged for all
   * instances of this class.
   * Also, you can disable/enable the tracing of an individual instance
   * with the method <code>setTraceOn(boolean aTraceOn)</code>
   *
   * @param aClassTraceOn when true, all tracing messages will be logged
   *                      for all instances of this class, independent of the
   *                      tracing state of each individual instance
   * @see #isTraceOn()
   */
  public static void setClassTraceOn(boolean aClassTraceOn) {
    sLogger = TLinFilteredLogger.setClassTraceOn(sLogger, aClassTraceOn);
  }

  /**
   * Enables or disables all the tracing messages that are logged for this
   * instance of this class.
   * Use the method <code>isTraceOn()</code> to query the trace status of
   * this instance.
   *
   * @param aTraceOn when true, all tracing messages will be logged
   *                 for this instance
   * @see #isTraceOn()
   */
  public void setTraceOn(boolean aTraceOn) {
    sLogger = TLinFilteredLogger.setTraceOn(sLogger, this, aTraceOn);
  }

  /**
   * Indicates the DEBUG tracing behavior of this instance.
   *
   * @return true if the debug tracing of this instance is enabled,
   *         and false otherwise.
   */
  public boolean isTraceOn() {
    return sLogger.isTraceEnabled();
  }

  /**
   * Sets the raster level to use.
   * This is necessary when using a lod image file
   * that contains several images.
   *
   * @param aRasterLevelToUse the image level you would like to use:
   *                          0, 1, ...; a value outside the available levels
   *                          makes the level be chosen from the view scale
   */
  public void setRasterLevelToUse(int aRasterLevelToUse) {
    rasterLevel = aRasterLevelToUse;
  }

  /**
   * Returns the raster level to use:
   * 0, 1, ...; a value outside the available levels means the level
   * is chosen from the view scale.
   */
  public int getRasterLevelToUse() {
    return rasterLevel;
  }

  /**
   * Retrieves the level of the supplied multilevel raster that is used for the view,
   * or null if the supplied model point does not lie within the bounds of that level.
   */
  protected ILcdRaster retrieveRasterFromMultiLevelRaster(ILcdMultilevelRaster aMultiLevelRaster,
                                                          ILcdPoint aModelPoint,
                                                          ILcdGXYLayer aGXYLayer,
                                                          ILcdGXYView aGXYView) {
    ILcdRaster found_raster = null;
    ILcdRaster raster = null;
    // Fallback level is the last one; it stays in use when no level reaches the ideal density or
    // when the scale-based search throws.
    int index = aMultiLevelRaster.getRasterCount() - 1;
    // An explicit level wins only when it indexes an existing level; any other value, including
    // negative ones, selects the level from the view scale.
    if (getRasterLevelToUse() >= 0 && getRasterLevelToUse() < aMultiLevelRaster.getRasterCount()) {
      index = getRasterLevelToUse();
    }
    else {
      // Pick the first level whose pixel density suffices for the current view scale.
      try {
        ILcd2DEditableBounds wb = new TLcdXYBounds();
        ILcdBounds mb = aMultiLevelRaster.getBounds();

        // Compares exact classes, so a subclass instance of the required transformation is still
        // replaced.
        if (modelXYWorldTransformation == null ||
            modelXYWorldTransformation.getClass() != aGXYLayer.getModelXYWorldTransfoClass()) {
          try {
            modelXYWorldTransformation =
                (ILcdModelXYWorldTransformation)aGXYLayer.getModelXYWorldTransfoClass().newInstance();
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        // If instantiation failed and no earlier transformation exists, this throws, and the outer
        // catch leaves the last level selected.
        modelXYWorldTransformation.setModelReference(aGXYLayer.getModel().getModelReference());
        modelXYWorldTransformation.setXYWorldReference(aGXYView.getXYWorldReference());
        modelXYWorldTransformation.modelBounds2worldSFCT(mb, wb);

        double levelSwitchFactor = 1.0;
        if (aGXYLayer.getGXYPainter(aMultiLevelRaster) instanceof com.luciad.format.raster.TLcdMultilevelRasterPainter) {
          levelSwitchFactor = ((com.luciad.format.raster.TLcdMultilevelRasterPainter)aGXYLayer.getGXYPainter(aMultiLevelRaster))
              .getLevelSwitchFactor();
        }
        // The painter's level switch factor scales the view scale so picking matches the level the
        // painter draws; other painters use a factor of 1.
        double scale = levelSwitchFactor * aGXYView.getScale();
        // Ideal density is screen pixels per model area: for example, a scale of 2, world bounds
        // of 100 by 50 and model bounds of 10 by 5 give 2*2*100*50/(10*5) = 400.
        double ideal_density = scale * scale * wb.getWidth() * wb.getHeight() / (mb.getWidth() * mb.getHeight());

        for (int i = 0; i < aMultiLevelRaster.getRasterCount(); i++) {
          // Levels are scanned from index 0 and the first one dense enough is taken, so the order
          // of levels in the raster decides the result.
          if (aMultiLevelRaster.getRaster(i).getPixelDensity() >= ideal_density) {
            index = i;
            break;
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    raster = aMultiLevelRaster.getRaster(index);
    // The point is tested against the chosen level only, not against the whole multilevel raster.
    if (raster.getBounds().contains2D(aModelPoint)) {
      found_raster = raster;
    }
    return found_raster;
  }

  /**
   * Retrieves the level of the supplied multilevel raster that is used for the view,
   * or null if the multilevel raster does not interact with the supplied model bounds.
   */
  protected ILcdRaster retrieveRasterFromMultiLevelRaster(ILcdMultilevelRaster aMultiLevelRaster,
                                                          ILcdBounds aModelBounds,
                                                          ILcdGXYLayer aGXYLayer,
                                                          ILcdGXYView aGXYView) {
    // Bounds that do not touch the multilevel raster return null before any level or
    // transformation work is done.
    if (!aMultiLevelRaster.getBounds().interacts2D(aModelBounds)) {
      return null;
    }
    // Same level selection as the point variant; the result is never null once the bounds
    // interact.
    int index = aMultiLevelRaster.getRasterCount() - 1;
    if (getRasterLevelToUse() >= 0 && getRasterLevelToUse() < aMultiLevelRaster.getRasterCount()) {
      index = getRasterLevelToUse();
    }
    else {
      // Pick the first level whose pixel density suffices for the current view scale.
      try {
        ILcd2DEditableBounds wb = new TLcdXYBounds();
        ILcdBounds mb = aMultiLevelRaster.getBounds();

        if (modelXYWorldTransformation == null ||
            modelXYWorldTransformation.getClass() != aGXYLayer.getModelXYWorldTransfoClass()) {
          try {
            modelXYWorldTransformation =
                (ILcdModelXYWorldTransformation)aGXYLayer.getModelXYWorldTransfoClass().newInstance();
          }
          catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        modelXYWorldTransformation.setModelReference(aGXYLayer.getModel().getModelReference());
        modelXYWorldTransformation.setXYWorldReference(aGXYView.getXYWorldReference());
        modelXYWorldTransformation.modelBounds2worldSFCT(mb, wb);

        double levelSwitchFactor = 1.0;
        if (aGXYLayer.getGXYPainter(aMultiLevelRaster) instanceof com.luciad.format.raster.TLcdMultilevelRasterPainter) {
          levelSwitchFactor = ((com.luciad.format.raster.TLcdMultilevelRasterPainter)aGXYLayer.getGXYPainter(aMultiLevelRaster))
              .getLevelSwitchFactor();
        }
        double scale = levelSwitchFactor * aGXYView.getScale();
        double ideal_density = scale * scale * wb.getWidth() * wb.getHeight() / (mb.getWidth() * mb.getHeight());

        for (int i = 0; i < aMultiLevelRaster.getRasterCount(); i++) {
          if (aMultiLevelRaster.getRaster(i).getPixelDensity() >= ideal_density) {
            index = i;
            break;
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // The chosen level is returned without checking its own bounds against the model bounds.
    return aMultiLevelRaster.getRaster(index);
  }

  /**
   * Retrieves the raster <code>ILcdRaster</code> or a level of an
   * <code>ILcdMultilevelRaster</code> on which the supplied model point lies.
   * If the point is not on top of any raster, then null is returned.
   * <p>
   * This method can be used to retrieve the pick.
   *
   * @param aModelPoint the model point
   * @param aGXYLayer   the <code>ILcdGXYLayer</code> in which the raster lies
   * @param aGXYView    the <code>ILcdGXYView</code> in which the raster can be
   *                    'watched'.
   * @return the raster on top of which lies the supplied model point
   * or null if no such raster exists.
   */
  public ILcdRaster retrieveTouchedRaster(ILcdPoint aModelPoint,
                                          ILcdGXYLayer aGXYLayer,
                                          ILcdGXYView aGXYView) {
    ILcdRaster raster = null;
    ILcdRaster found_raster = null;

    // A null layer yields null; the model point and view are not checked.
    if (aGXYLayer != null) {
      for (Enumeration e = aGXYLayer.getModel().elements(); e.hasMoreElements(); ) {
        Object element = e.nextElement();

        if (element instanceof ILcdRaster) {
          raster = (ILcdRaster)element;
          // A plain raster stops the search at the first match.
          if (raster.getBounds().contains2D(aModelPoint)) {
            found_raster = raster;
            break;
          }
        }
        else if (element instanceof ILcdMultilevelRaster) {
          // A multilevel raster stops the search once a level under the point is found.
          found_raster = retrieveRasterFromMultiLevelRaster((ILcdMultilevelRaster)element, aModelPoint, aGXYLayer, aGXYView);
          if (found_raster != null) {
            break;
          }
        }
      }
    }
    return found_raster;
  }

  /**
   * Retrieves the rasters of the DTED and DMED layers
   * (<code>ILcdRaster</code> or levels of <code>ILcdMultilevelRaster</code>)
   * that interact with the supplied model bounds.
   * If no raster interacts with the bounds, then null is returned.
   * <p>
   * This method can be used to retrieve the pick.
   *
   * @param aModelBounds the model bounds
   * @param aGXYView     the <code>ILcdGXYView</code> in which the raster can be
   *                     'watched'.
   * @return the rasters interacting with the supplied bounds
   * or null if no such raster exists.
   */
  public ILcdRaster[] retrieveTouchedRasters(ILcdBounds aModelBounds, ILcdGXYView aGXYView) {
    ILcdRaster raster = null;
    ILcdRaster[] found_rasters = null;
    Vector raster_vector = new Vector();

    // A null bounds or view gives null, as does finding no interacting raster; an empty array is
    // never returned.
    if (aModelBounds != null && aGXYView != null) {
      for (Enumeration layers = aGXYView.layers(); layers.hasMoreElements(); ) {
        ILcdLayer layer = (ILcdLayer)layers.nextElement();
        // Only layers whose model type name is DTED or DMED, ignoring case, are searched.
        if (layer.getModel().getModelDescriptor().getTypeName().equalsIgnoreCase("DTED") ||
            layer.getModel().getModelDescriptor().getTypeName().equalsIgnoreCase("DMED")) {
          for (Enumeration e = layer.getModel().elements(); e.hasMoreElements(); ) {
            Object element = e.nextElement();

            if (element instanceof ILcdRaster) {
              raster = (ILcdRaster)element;
              if (raster.getBounds().interacts2D(aModelBounds)) {
                raster_vector.addElement(raster);
              }
            }
            else if (element instanceof ILcdMultilevelRaster && layer instanceof ILcdGXYLayer) {
              raster = retrieveRasterFromMultiLevelRaster((ILcdMultilevelRaster)element, aModelBounds, (ILcdGXYLayer)layer, aGXYView);
              if (raster != null) {
                raster_vector.addElement(raster);
              }
            }
          }
        }
      }
      if (raster_vector.size() > 0) {
        found_rasters = new ILcdRaster[raster_vector.size()];
        for (int i = 0; i < raster_vector.size(); i++) {
          found_rasters[i] = (ILcdRaster)raster_vector.elementAt(i);
        }
      }
    }
    else {
      return null;
    }
    return found_rasters;
  }

  /**
   * Retrieves the first DTED or DMED <code>ILcdGXYLayer</code> that contains
   * a raster on which the supplied model point lies.
   * If the point is not on top of any raster, then null is returned.
   *
   * @param aModelPoint the model point
   * @param aGXYView    the <code>ILcdGXYView</code> in which the raster can be
   *                    'watched'.
   * @return the layer containing a raster on which the supplied model point
   * lies or null if no such layer exists.
   */
  public ILcdGXYLayer retrieveGXYLayer(ILcdPoint aModelPoint, ILcdGXYView aGXYView) {
    ILcdGXYLayer found_gxy_layer = null;

    for (Enumeration e = aGXYView.layers(); e.hasMoreElements(); ) {
      // Every layer of the view is cast to a GXY layer, so the view must contain only GXY layers.
      ILcdGXYLayer gxy_layer = (ILcdGXYLayer)e.nextElement();
      if (gxy_layer.getModel().getModelDescriptor().getTypeName().equalsIgnoreCase("DTED") ||
          gxy_layer.getModel().getModelDescriptor().getTypeName().equalsIgnoreCase("DMED") ) {
        // The first DTED or DMED layer in the view's enumeration order with a touched raster wins.
        if (retrieveTouchedRaster(aModelPoint, gxy_layer, aGXYView) != null) {
          found_gxy_layer = gxy_layer;
          break;
        }
      }
    }
    // trace
    if (sLogger.isTraceEnabled()) {
      sLogger.trace("retrieveGXYLayer: found[" + found_gxy_layer + "]");
    }
    return found_gxy_layer;
  }

}
