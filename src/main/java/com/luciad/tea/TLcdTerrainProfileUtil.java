package com.luciad.tea;

import com.luciad.format.raster.ILcdMultilevelRaster;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.TLcdElevationUtil;
import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.gui.TLcdAWTUtil;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdXYPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.text.TLcdAltitudeFormat;
import com.luciad.transformation.ILcdModelXYWorldTransformation;
import com.luciad.transformation.TLcdGeodetic2Grid;
import com.luciad.transformation.TLcdModelXYWorldTransformation;
import com.luciad.util.ILcdFilter;
import com.luciad.util.ILcdFormatter;
import com.luciad.util.TLcdAltitudeUnit;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;
import com.luciad.view.gxy.ILcdGXYLayer;
import com.luciad.view.gxy.ILcdGXYView;
import com.luciad.view.gxy.ILcdGXYViewXYWorldTransformation;
import com.luciad.view.map.TLcdProjectionPen;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * Base class for writing interaction controllers allowing altitude or elevation
 * profile visualization from elevation data.
 * <p>
 * Methods are provided for handling and formatting data that is presumed to have
 * altitude/elevation characteristics like, for example, a DEM/DTED raster data set.
 */
public class TLcdTerrainProfileUtil {

  /**
   * This is a shared logger for the class.
   */
  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger( TLcdTerrainProfileUtil.class.getName() );

  // Properties for the altitude tool tip

  /**
   * The font.
   */
  private Font font = null;

  /**
   * The text color.
   */
  private Color textColor = Color.black;
  /**
   * The foreground color.
   */
  private Color foreground = Color.gray;

  /**
   * The background color.
   */
  private Color background = Color.white;

  /**
   * Internal ILcdFormatter implementation used to format altitude/elevation values.
   * If set to null, the altitude/elevation values are converted to their plain
   * string representation. The default value is oriented towards units of size
   * meter.
   *
   * @see TLcdAltitudeFormat
   */
  private ILcdFormatter valueFormat =
          new TLcdAltitudeFormat( TLcdAltitudeUnit.METRE );

  /**
   * Internal ILcdPoint array used to memorize internal profiles.
   *
   * @see #updateInternalProfile
   * @see #getProfile
   */
  private TLcdXYZPoint[] profile;

  /**
   * The internal ILcdPoint array's length used to memorize internal profiles.
   *
   * @see #updateInternalProfile
   * @see #getProfileLength
   */
  private int profileLength = 0;

  /**
   * ILcdModelXYWorldTransformation delivering a raw display for ghost point.
   *
   * @see #drawGhost
   */
  private TLcdModelXYWorldTransformation ghostTransformation =
          new TLcdModelXYWorldTransformation();

  /**
   * ILcdProjectionPen used to draw ghost lines.
   *
   * @see #drawGhost
   */
  private TLcdProjectionPen projectionPen = new TLcdProjectionPen( false );

  /**
   * Internal ILcdModelXYWorldTransformation. It is created from the model to world
   * transformation class of the layer in use, or set to the default geodetic
   * transformation when no layer is touched.
   */
  private ILcdModelXYWorldTransformation modelTransformation;

  /**
   * Internal Point used to memorize screen space information.
   *
   * @see #modelPointSFCT
   */
  private Point screenPoint = new Point();

  /**
   * Internal ILcdPoint used to memorize model start point information.
   *
   * @see #updateInternalProfile
   */
  private TLcdXYZPoint startModelPoint = new TLcdXYZPoint();

  /**
   * Internal ILcdPoint used to memorize model end point information.
   *
   * @see #updateInternalProfile
   */
  private TLcdXYZPoint endModelPoint = new TLcdXYZPoint();

  /**
   * Determines whether the raw values are displayed if they are considered to
   * be invalid.
   */
  private boolean showRawValueWhenInvalid = true;

  /**
   * Internal ILcdPoint used to memorize the temporary world point information.
   *
   * @see #modelPointSFCT
   */
  private TLcdXYPoint worldPoint = new TLcdXYPoint();

  /**
   * Internal ILcdPoint3D used to memorize the temporary model point information.
   *
   * @see #modelPointSFCT
   */
  private TLcdXYZPoint modelPoint = new TLcdXYZPoint();

  /**
   * ILcdModelXYWorldTransformation delivering an assumed geodetic transformation.
   * It uses the default geodetic model reference.
   */
  private ILcdModelXYWorldTransformation geodeticTransformation =
          new TLcdGeodetic2Grid();

  /**
   * ILcdModelReference used to separate the model space from the world space.
   * It is a geodetic reference based on the default geodetic datum.
   */
  private ILcdModelReference modelReference =
          new TLcdGeodeticReference( new TLcdGeodeticDatum() );

  /**
   * Indicates whether we fall back on non-visible layers to determine altitude
   * information when no visible layers are touched.
   */
  private boolean fallBackOnNonVisibleLayers = false;

  /**
   * Filter for elevation models.
   */
  private ILcdFilter elevationModelFilter = new TLcdElevationModelFilter();

  /**
   * Constructs a new TLcdTerrainProfileUtil.
   */
  public TLcdTerrainProfileUtil() {
  }

  /**
   * Returns the internal Profile.
   *
   * @return The retrieved Profile.
   * @see #getProfileLength
   * @see #updateInternalProfile
   */
  public ILcdPoint[] getProfile() {
    return profile;
  }

  /**
   * Returns the internal Profile length.
   *
   * @return The internal Profile length.
   * @see #getProfile
   * @see #updateInternalProfile
   */
  public int getProfileLength() {
    return profileLength;
  }

  /**
   * Resets the internal Profile.
   */
  public void resetInternalProfile() {
    // After a reset, getProfile returns null until the next update.
    this.profile = null;
    this.profileLength = 0;
  }

  /**
   * Returns the first visible layer with an elevation model that has a raster
   * touched by a mouse event. If no visible layer is touched and falling back on
   * non-visible layers is enabled, non-visible layers are considered as well.
   *
   * @param aMouseEvent The mouse event leading to the touched model element.
   * @param aGXYView    The GXYView bearing graphical objects associated to the touched
   *                    model element.
   * @return The first touched layer with an elevation model, or <code>null</code>
   * if there is none.
   */
  public ILcdGXYLayer retrieveGXYLayer(
          MouseEvent aMouseEvent,
          ILcdGXYView aGXYView) {
    return retrieveGXYLayer(
            aMouseEvent.getX(),
            aMouseEvent.getY(),
            aGXYView);
  }

  /**
   * Same as {@link #retrieveGXYLayer(MouseEvent, ILcdGXYView)}, but with screen
   * coordinates.
   *
   * @param aXScreen X screen position where to query the model.
   * @param aYScreen Y screen position where to query the model.
   * @param aGXYView The GXYView bearing graphical objects associated to the touched
   *                 model element.
   * @return The first touched layer with an elevation model, or <code>null</code>
   * if there is none.
   */
  public ILcdGXYLayer retrieveGXYLayer(
          int aXScreen,
          int aYScreen,
          ILcdGXYView aGXYView) {
    // The first pass considers only visible layers, in the order the view enumerates them. The
    // first layer that accepts the filter and has a raster under the point wins.
    for (Enumeration e = aGXYView.layers(); e.hasMoreElements();) {
      ILcdGXYLayer gxy_layer = (ILcdGXYLayer) (e.nextElement());
      if (elevationModelFilter.accept(gxy_layer.getModel()) &&
          gxy_layer.isVisible() &&
          retrieveTouchedRaster(
                  aXScreen,
                  aYScreen,
                  gxy_layer,
                  aGXYView) != null) {
        return gxy_layer;
      }
    }
    // At this point, none of the visible layers contain the point under
    // the cursor.  If fall back on non visible layers is switched on,
    // we try to find hits when non visible layers are included.
    if (fallBackOnNonVisibleLayers) {
      for (Enumeration e = aGXYView.layers(); e.hasMoreElements();) {
        ILcdGXYLayer gxy_layer = (ILcdGXYLayer) (e.nextElement());
        if (elevationModelFilter.accept(gxy_layer.getModel()) &&
            retrieveTouchedRaster(
                    aXScreen,
                    aYScreen,
                    gxy_layer,
                    aGXYView) != null) {
          return gxy_layer;
        }
      }
    }
    return null;
  }

  /**
   * Retrieves the height value of a modelpoint.
   *
   * @param aModelPoint Point in model reference.
   * @param aGXYView    A view associated with the given layer.
   * @return The height value, or NaN if the height cannot be determined.
   */
  protected double retrieveValue(ILcdPoint aModelPoint, ILcdGXYView aGXYView) {
    // Only visible elevation layers are checked here, with no fallback to hidden ones. An invalid
    // value at one layer moves the search on to the next layer instead of returning that value.
    for (Enumeration e = aGXYView.layers(); e.hasMoreElements();) {
      ILcdGXYLayer gxy_layer = (ILcdGXYLayer) (e.nextElement());
      if (elevationModelFilter.accept(gxy_layer.getModel()) &&
          gxy_layer.isVisible()) {

        ILcdRaster raster = retrieveTouchedRaster(aModelPoint, gxy_layer, aGXYView);
        if (raster != null) {
          int raster_value = raster.retrieveValue(
                  aModelPoint.getX(),
                  aModelPoint.getY());
          if (TLcdElevationUtil.isValidElevationValue(raster_value)) {
            return raster_value;
          }
        }
      }
    }
    // NaN means that no visible layer gave a valid elevation at this point.
    return Double.NaN;
  }

  /**
   * Tries to retrieve a fitting raster from a multi level raster.
   * <p>
   * The default implementation gets the raster at index 1 (index 0 when there is
   * only one level) and only returns it if the given model point is on it. This
   * method can be overridden for more complex behaviour.
   *
   * @param aMultiLevelRaster ILcdMultiLevelRaster to check.
   * @param aModelPoint       ILcdPoint in model reference.
   * @param aGXYLayer         The given layer.
   * @param aGXYView          The given view.
   * @return The raster from the multi level raster that was returned.
   */
  protected ILcdRaster retrieveRasterFromMultiLevelRaster(
          ILcdMultilevelRaster aMultiLevelRaster,
          ILcdPoint aModelPoint,
          ILcdGXYLayer aGXYLayer,
          ILcdGXYView aGXYView) {
    // Only the raster at index 1 is used, or the only level of a single-level raster.
    ILcdRaster raster = aMultiLevelRaster.getRaster( Math.min( 1, aMultiLevelRaster.getRasterCount() - 1 ) );
    return raster.getBounds().contains2D( aModelPoint ) ? raster :
           null;
  }

  /**
   * Returns the first ILcdRaster of the given layer touched by a mouse event.
   *
   * @param aMouseEvent The mouse event leading to the touched model element.
   * @param aGXYLayer   The TLcdElevationModel candidate GXYObject to return.
   * @param aGXYView    The GXYView bearing graphical objects associated to the touched
   *                    model element.
   * @return The first ILcdRaster of the given layer touched by a mouse event
   * (mouse gesture), or <code>null</code> if there is none.
   */
  public ILcdRaster retrieveTouchedRaster(
          MouseEvent aMouseEvent,
          ILcdGXYLayer aGXYLayer,
          ILcdGXYView aGXYView) {
    return retrieveTouchedRaster(
            aMouseEvent.getX(),
            aMouseEvent.getY(),
            aGXYLayer,
            aGXYView);
  }

  /**
   * Same as {@link #retrieveTouchedRaster(MouseEvent, ILcdGXYLayer, ILcdGXYView)},
   * but with screen coordinates.
   *
   * @param aXScreen  X screen position where to query the model.
   * @param aYScreen  Y screen position where to query the model.
   * @param aGXYLayer The TLcdElevationModel candidate GXYObject to return.
   * @param aGXYView  The GXYView bearing graphical objects associated to the touched
   *                  model element.
   * @return The first ILcdRaster of the given layer touched at the given screen
   * position, or <code>null</code> if there is none.
   */
  public ILcdRaster retrieveTouchedRaster(
          int aXScreen,
          int aYScreen,
          ILcdGXYLayer aGXYLayer, ILcdGXYView aGXYView) {
    // This writes into the shared modelPoint field. As a result, calls on one instance must not
    // run concurrently.
    try {
      modelPointSFCT(
              aXScreen,
              aYScreen,
              aGXYLayer,
              aGXYView,
              modelPoint);
      return retrieveTouchedRaster(modelPoint, aGXYLayer, aGXYView);
    } catch (TLcdOutOfBoundsException ex) {
      return null;
    }
  }

  /**
   * A ILcdPoint (in model reference) version of the {@link
   * #retrieveTouchedRaster(int, int, ILcdGXYLayer, ILcdGXYView)}.
   *
   * @param aModelPoint The ILcdPoint in model reference to evaluate.
   * @param aGXYLayer   The layer that is evaluated.
   * @param aGXYView    The view in which the given layer is displayed.
   */
  protected ILcdRaster retrieveTouchedRaster(
          ILcdPoint aModelPoint,
          ILcdGXYLayer aGXYLayer, ILcdGXYView aGXYView) {
    ILcdRaster found_raster = null;
    // A null layer yields null instead of failing.
    if (aGXYLayer != null) {
      // The loop stops at the first non-null result. A multilevel element that yields null does
      // not stop the search, and a later element may still match.
      for (Enumeration e = aGXYLayer.getModel().elements(); e.hasMoreElements()
                                                            && found_raster == null;) {
        Object element = e.nextElement();
        if (element instanceof ILcdRaster) {
          ILcdRaster raster = (ILcdRaster) element;
          if (raster.getBounds().contains2D(aModelPoint)) {
            found_raster = raster;
          }
        } else if (element instanceof ILcdMultilevelRaster) {
          found_raster = retrieveRasterFromMultiLevelRaster(
                  (ILcdMultilevelRaster) ( element ),
                  aModelPoint,
                  aGXYLayer,
                  aGXYView);
        }
      }
    }
    return found_raster;
  }

  /**
   * Transforms a MouseEvent into a modelPoint.
   * <p>
   * This is only a short hand for an invocation of
   * {@link #modelPointSFCT(int, int, ILcdGXYLayer, ILcdGXYView,
   * ILcd3DEditablePoint)}.
   *
   * @param aMouseEvent The MouseEvent from which to get the modelPoint.
   * @param aGXYLayer   The GXYLayer on which the MouseEvent occurred.
   * @param aGXYView    The GXYView on which the MouseEvent occurred.
   * @param aModelPoint A ILcd3DEditablePoint to store the modelPoint.
   */
  public void modelPointSFCT(
          MouseEvent aMouseEvent,
          ILcdGXYLayer aGXYLayer,
          ILcdGXYView aGXYView,
          ILcd3DEditablePoint aModelPoint)
          throws TLcdOutOfBoundsException {
    modelPointSFCT(
            aMouseEvent.getX(),
            aMouseEvent.getY(),
            aGXYLayer,
            aGXYView,
            aModelPoint);
  }

  /**
   * Same as {@link #modelPointSFCT(MouseEvent, ILcdGXYLayer, ILcdGXYView, ILcd3DEditablePoint)},
   * but without layer. The layer is retrieved at the given screen position; if
   * there is none, the default geodetic reference is used.
   *
   * @param aXScreen    X screen position where to query the model.
   * @param aYScreen    Y screen position where to query the model.
   * @param aGXYView    The GXYView bearing graphical objects associated to the touched
   *                    model element.
   * @param aModelPoint A modelrefence ILcdPoint used to retrieve the resut.
   * @throws TLcdOutOfBoundsException when the model point cannot be
   *                                  calculated.
   */
  public void modelPointSFCT(
          int aXScreen,
          int aYScreen,
          ILcdGXYView aGXYView,
          ILcd3DEditablePoint aModelPoint)
          throws TLcdOutOfBoundsException {
    ILcdGXYLayer gxy_layer = retrieveGXYLayer(
            aXScreen,
            aYScreen,
            aGXYView);
    if (gxy_layer != null) {
      modelPointSFCT(
              aXScreen,
              aYScreen,
              gxy_layer,
              aGXYView,
              aModelPoint);
    } else {
      modelPointWithDefaultReference(
              aXScreen,
              aYScreen,
              aGXYView,
              aModelPoint);
    }
  }

  /**
   * Same as {@link #modelPointSFCT(MouseEvent, ILcdGXYLayer, ILcdGXYView, ILcd3DEditablePoint)},
   * but with screen coordinates.
   *
   * @param aXScreen    X screen position where to query the model.
   * @param aYScreen    Y screen position where to query the model.
   * @param aGXYLayer   The GXYLayer on which the MouseEvent occurred.
   * @param aGXYView    The GXYView on which the MouseEvent occurred.
   * @param aModelPoint A modelreference ILcdPoint used to retrieve the resut.
   * @throws TLcdOutOfBoundsException when the model point cannot be
   *                                  calculated.
   */
  public void modelPointSFCT(
          int aXScreen,
          int aYScreen,
          ILcdGXYLayer aGXYLayer,
          ILcdGXYView aGXYView,
          ILcd3DEditablePoint aModelPoint)
          throws TLcdOutOfBoundsException {
    // The transformation instance is cached and rebuilt only when the layer's transformation class
    // differs. It is then re-pointed at this layer's model and world references on every call, so
    // the cached instance always reflects the most recent layer.
    if ((modelTransformation == null) || (modelTransformation.getClass() != aGXYLayer.getModelXYWorldTransfoClass())) {
      try {
        // The transformation is created reflectively, which requires a public no-argument
        // constructor. On failure, the previous instance, or null, stays in place.
        modelTransformation = (ILcdModelXYWorldTransformation) aGXYLayer.getModelXYWorldTransfoClass().newInstance();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    // The model reference must be set before the point is converted, because the same instance may
    // have served another layer on the previous call.
    modelTransformation.setModelReference(aGXYLayer.getModel().getModelReference());
    modelTransformation.setXYWorldReference(aGXYView.getXYWorldReference());
    screenPoint.x = aXScreen;
    screenPoint.y = aYScreen;
    // The conversion runs in two steps: from the screen (AWT) point to world coordinates through
    // the view, then from world to model coordinates through the layer's transformation.
    aGXYView.getGXYViewXYWorldTransformation().viewAWTPoint2worldSFCT(
            screenPoint,
            worldPoint);
    modelTransformation.worldPoint2modelSFCT(
            worldPoint,
            aModelPoint);
  }

  /**
   * Transforms a screen position into a model point using the default geodetic
   * model reference.
   *
   * @param aXScreen    X screen position where to query the model.
   * @param aYScreen    Y screen position where to query the model.
   * @param aGXYView    The GXYView bearing graphical objects associated to the touched
   *                    model element.
   * @param aModelPoint A modelreference ILcdPoint used to retrieve the resut.
   * @throws TLcdOutOfBoundsException when the model point cannot be
   *                                  calculated.
   */
  private void modelPointWithDefaultReference(
          int aXScreen,
          int aYScreen,
          ILcdGXYView aGXYView,
          ILcd3DEditablePoint aModelPoint) throws TLcdOutOfBoundsException {

    geodeticTransformation.setModelReference(modelReference);
    geodeticTransformation.setXYWorldReference(aGXYView.getXYWorldReference());
    // After this call, the shared model transformation is the geodetic one. Later drawGhost or
    // drawMarkWithAltitude calls therefore expect points in the default geodetic reference.
    modelTransformation = geodeticTransformation;

    screenPoint.x = aXScreen;
    screenPoint.y = aYScreen;
    aGXYView.getGXYViewXYWorldTransformation().viewAWTPoint2worldSFCT(
            screenPoint,
            worldPoint);
    geodeticTransformation.worldPoint2modelSFCT(
            worldPoint,
            aModelPoint);
  }

  /**
   * Updates the internal Profile.
   *
   * @param aRaster      The data raster for which the profile is retrieved.
   * @param aGXYLayer    The GXYLayer on which the profile is retrieved.
   * @param aGXYView     The GXYView in which the profile is retrieved.
   * @param aStartPoint  Origin of the vertical profile.
   * @param aMouseEvent  Position of the profile to derivate.
   * @see #getProfile
   */
  public void updateInternalProfile(ILcdRaster aRaster,
                                    ILcdGXYLayer aGXYLayer,
                                    ILcdGXYView aGXYView,
                                    Point aStartPoint,
                                    MouseEvent aMouseEvent) {

    // This uses the same caching rule as modelPointSFCT. The transformation set here is also the
    // one that drawGhost and drawMarkWithAltitude use later.
    if ((modelTransformation == null) || (modelTransformation.getClass() != aGXYLayer.getModelXYWorldTransfoClass())) {
      try {
        modelTransformation = (ILcdModelXYWorldTransformation) aGXYLayer.getModelXYWorldTransfoClass().newInstance();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    modelTransformation.setModelReference(aGXYLayer.getModel().getModelReference());
    modelTransformation.setXYWorldReference(aGXYView.getXYWorldReference());

    // Both screen points are converted with the same view transformation and model transformation.
    // This puts the start and end points in the layer's model reference.
    try {
      // end model point at the mouse position
      screenPoint.x = aMouseEvent.getX();
      screenPoint.y = aMouseEvent.getY();
      ILcdGXYViewXYWorldTransformation vwt = aGXYView.getGXYViewXYWorldTransformation();
      vwt.viewAWTPoint2worldSFCT(
              screenPoint,
              worldPoint);
      modelTransformation.worldPoint2modelSFCT(
              worldPoint,
              endModelPoint);
      // start model point
      vwt.viewAWTPoint2worldSFCT(aStartPoint, worldPoint);
      modelTransformation.worldPoint2modelSFCT(
              worldPoint,
              startModelPoint);
      updateInternalProfile(aRaster, aGXYLayer, aGXYView, startModelPoint, endModelPoint);
    } catch (TLcdOutOfBoundsException ex) {
      // If either point cannot be converted, the profile is emptied and no partial profile is
      // kept.
      this.profileLength = 0;
      ex.printStackTrace();
    }
  }

  /**
   * Updates the internal Profile but this time with the given rasters instead of
   * retrieving them from the layers. The start and end points are expressed in
   * the default geodetic model reference.
   *
   * @param aRasters          The source data rasters.
   * @param aGXYView          A view associated with the raster data.
   * @param aStartModelPoint  Start model point.
   * @param aEndModelPoint    End model point.
   */
  public void updateInternalProfile(ILcdRaster[] aRasters, ILcdGXYView aGXYView,
                                    ILcdPoint aStartModelPoint, ILcdPoint aEndModelPoint) {
    // The points are taken to be in the default geodetic reference, and the profile is always
    // rebuilt from scratch.
    updateInternalProfile(aRasters, modelReference, aGXYView, aStartModelPoint, aEndModelPoint, false);
  }

  /**
   * Updates the internal Profile.
   *
   * @param aRaster           The source data raster (rasterSpatialReference:
   *                          elevation model should be GEODETIC, based on angle
   *                          units).
   * @param aGXYLayer         The GXYLayer containing the data.
   * @param aGXYView          A view associated with the given layer.
   * @param aStartModelPoint  Start model point.
   * @param aEndModelPoint    End model point.
   * @see #getProfile
   */
  public void updateInternalProfile(ILcdRaster aRaster,
                                    ILcdGXYLayer aGXYLayer,
                                    ILcdGXYView aGXYView,
                                    ILcdPoint aStartModelPoint,
                                    ILcdPoint aEndModelPoint) {
    updateInternalProfile(
            new ILcdRaster[]{aRaster},
            aGXYLayer.getModel().getModelReference(),
            aGXYView,
            aStartModelPoint,
            aEndModelPoint,
            false
    );
  }

  /**
   * Updates the internal Profile.
   *
   * @param aRaster           The source data raster (rasterSpatialReference:
   *                          elevation model should be GEODETIC, based on angle
   *                          units).
   * @param aGXYLayer         The GXYLayer containing the data.
   * @param aGXYView          A view associated with the given layer.
   * @param aStartModelPoint  Start model point.
   * @param aEndModelPoint    End model point.
   * @param aAppend           <code>false</code> This profile will be created
   *                          anew; <code>true</code> The profile will be
   *                          <i>appended</i>.
   * @see #getProfile
   */
  public void updateInternalProfile(ILcdRaster aRaster,
                                    ILcdGXYLayer aGXYLayer,
                                    ILcdGXYView aGXYView,
                                    ILcdPoint aStartModelPoint,
                                    ILcdPoint aEndModelPoint,
                                    boolean aAppend) {
    updateInternalProfile(
            new ILcdRaster[]{aRaster},
            aGXYLayer.getModel().getModelReference(),
            aGXYView,
            aStartModelPoint,
            aEndModelPoint,
            aAppend
    );
  }

  /**
   * Updates the internal Profile with points sampled along the geodesic between
   * the start and end points.
   *
   * @param aRasters          The source data rasters.
   * @param aModelReference   ILcdModelReference of the start and end points.
   * @param aGXYView          A view associated with the given layer.
   * @param aStartModelPoint  Start model point.
   * @param aEndModelPoint    End model point.
   * @param aAppend           <code>false</code> This profile will be created
   *                          anew; <code>true</code> The profile will be
   *                          <i>appended</i> to the internal profile.
   * @see #getProfile
   */
  public void updateInternalProfile(ILcdRaster[] aRasters,
                                    ILcdModelReference aModelReference,
                                    ILcdGXYView aGXYView,
                                    ILcdPoint aStartModelPoint,
                                    ILcdPoint aEndModelPoint,
                                    boolean aAppend) {

    // The offset is the index where this segment's first sample is written. It is also the length
    // that is restored on failure.
    int offset = 0;
    // The raster used to compute the step is taken from the start point if possible, then from the
    // end point, and otherwise from the first raster in the array. A non-null but empty array
    // throws an ArrayIndexOutOfBoundsException here, outside the try block.
    ILcdRaster raster = findRasterContaining(aRasters, aStartModelPoint);
    if (raster == null) {
      raster = findRasterContaining(aRasters, aEndModelPoint);
      if (raster == null && aRasters != null) {
        raster = aRasters[0];
      }
    }

    // With no raster at all, the profile is left exactly as it was.
    if (raster != null) {

      try {
        // The sample spacing is half of sqrt(1 / pixel density) times the constant. For example, a
        // pixel density of 1 gives a step of 0.5 * 111196.67 ≈ 55598 m, and a density of 4 halves
        // that to about 27799 m. A finer raster therefore gives more samples along the same line.
        double step_in_meters = Math.sqrt(1 / raster.getPixelDensity())
                                * EarthMath.METERS_PER_DEGREE * 0.5;
        // The cast requires the start and end points to be in a geo reference. Any other reference
        // throws a ClassCastException, which the RuntimeException handler below catches.
        ILcdGeoReference geo_ref = (ILcdGeoReference) aModelReference;
        ILcdEllipsoid ellipsoid =
                geo_ref.getGeodeticDatum().getEllipsoid();

        double profile_geodesic_length = ellipsoid.geodesicDistance(
                aStartModelPoint, aEndModelPoint);
        double profile_forward_azimuth = ellipsoid.forwardAzimuth2D(
                aStartModelPoint, aEndModelPoint) * 57.29577951308232;

        // When not appending, the profile starts again at index 0. The existing array is kept and
        // reused.
        if (aAppend == false) {
          profileLength = 0;
        } else {
          // If the new segment starts exactly on the last stored point, that point is overwritten
          // instead of being stored twice. For example, with 5 stored points the offset becomes 4,
          // not 5. The check compares only X and Y, and uses exact equality.
          if ((profileLength > 0)
              && (aStartModelPoint.getX() == profile[profileLength - 1].getX())
              && (aStartModelPoint.getY() == profile[profileLength - 1].getY())) {
            offset = profileLength - 1;
          } else {
            offset = profileLength;
          }
        }

        // This simplifies to profileLength = offset + n_steps + 2. The n_steps + 1 samples fill
        // offset..offset + n_steps, and one extra slot is kept for the exact end point. For
        // example, a 1000 m line with a 300 m step gives n_steps = 3 and offset 0. The samples
        // fall at 0, 300, 600 and 900 m, the end point goes at index 4, and the length is 5.
        profileLength +=
                (offset - profileLength + 1) +
                ((int) (profile_geodesic_length / step_in_meters)) + 1;

        // The array only ever grows and is never shrunk. Existing point objects are carried over
        // so that they can be reused. Slots past profileLength may hold stale points, so readers
        // must respect getProfileLength.
        if ((profile == null) || (profile.length < profileLength)) {
          TLcdXYZPoint[] new_profile_array =
                  new TLcdXYZPoint[profileLength];
          if (profile == null) {
            for (int index = 0; index < profileLength; index++) {
              new_profile_array[index] = new TLcdXYZPoint();
            }
          } else {
            for (int index = 0; index < profileLength; index++) {
              if (index < profile.length) {
                new_profile_array[index] = profile[index];
              } else {
                new_profile_array[index] = new TLcdXYZPoint();
              }
            }
          }
          this.profile = new_profile_array;
        }

        // The number of steps is truncated, so the last sample lies at or before the end point.
        // The exact end point is added separately after the loop.
        int n_steps = (int) (profile_geodesic_length / step_in_meters);
        for (int index = 0; index <= n_steps; index++) {
          double distance_from_start = step_in_meters * index;
          // The geodesicPointSFCT call writes each sample in place into a reused profile point
          // along the start azimuth.
          ellipsoid.geodesicPointSFCT(
                  aStartModelPoint,
                  distance_from_start,
                  profile_forward_azimuth,
                  profile[offset + index]);
          double elevation = Double.NaN;
          // Each sample looks up its own raster, so the profile can cross between the given
          // rasters. A sample outside all of them gets a NaN elevation.
          raster = findRasterContaining(aRasters, profile[offset + index]);
          if (raster != null) {
            int raster_value = raster.retrieveValue(
                    profile[offset + index].getX(),
                    profile[offset + index].getY());
            // Values that fail the elevation check are stored as NaN rather than as raw raster
            // values.
            elevation = TLcdElevationUtil.isValidElevationValue(raster_value) ?
                        raster_value :
                        Double.NaN;
          }
          profile[offset + index].move3D(
                  profile[offset + index].getX(),
                  profile[offset + index].getY(),
                  elevation);
        }

        double elevation = Double.NaN;
        raster = findRasterContaining(aRasters, aEndModelPoint);
        if (raster != null) {
          int raster_value = raster.retrieveValue(
                  aEndModelPoint.getX(),
                  aEndModelPoint.getY());
          elevation = TLcdElevationUtil.isValidElevationValue(raster_value) ?
                      raster_value :
                      Double.NaN;
        }
        // The last slot always holds the exact end point, even when the final step fell short of
        // it.
        profile[profileLength - 1].move3D(
                aEndModelPoint.getX(),
                aEndModelPoint.getY(),
                elevation);
      } catch (RuntimeException ex) {
        // On any runtime failure, the partly written segment is dropped and the profile keeps only
        // what came before this call. When not appending, that leaves it empty.
        profileLength = offset;
      }
    }
  }

  /**
   * Searches for a raster in the given array that contains the given point.
   *
   * @param aRasters Source rasters.
   * @param aPoint   Point.
   * @return Raster that contains point, or null if there is no such raster.
   */
  private ILcdRaster findRasterContaining(ILcdRaster[] aRasters, ILcdPoint aPoint) {
    if (aRasters != null) {
      for (int i = 0; i < aRasters.length; i++) {
        if (aRasters[i].getBounds().contains2D(aPoint)) {
          return aRasters[i];
        }
      }
    }
    return null;
  }

  /**
   * Draws an altitude tool tip. If no raster is touched, 0 is displayed.
   *
   * @param aGraphics  Graphics instance for drawing the tool tip.
   * @param aGXYView   The GXYView bearing graphical objects from which to retrieve
   *                   the altitude information.
   * @param aMouseEvent The position of the mouse; the tool tip is drawn slightly
   *                   below and to the right of it.
   */
  public void displayAltitude(Graphics aGraphics, ILcdGXYView aGXYView, MouseEvent aMouseEvent) {
    ILcdGXYLayer gxy_layer = retrieveGXYLayer(
            aMouseEvent,
            aGXYView);
    // Unlike the NaN case, a missing layer or raster shows 0 in the tool tip.
    if (gxy_layer != null) {
      ILcdRaster raster = retrieveTouchedRaster(
              aMouseEvent,
              gxy_layer,
              aGXYView);
      if (raster != null) {
        try {
          double value = retrieveAltitude(
                  raster, aMouseEvent,
                  gxy_layer,
                  aGXYView);
          displayAltitude(
                  value,
                  aGraphics,
                  aGXYView,
                  aMouseEvent);
        } catch (NullPointerException e) {
          // the altitude cannot be determined; nothing is displayed
        }
      } else {
        displayAltitude(
                0,
                aGraphics,
                aGXYView,
               aMouseEvent);
      }
    } else {
      displayAltitude(
              0,
              aGraphics,
              aGXYView,
              aMouseEvent);
    }
  }

  /**
   * Retrieves the altitude info of a view point.
   *
   * @param aXScreen X screen position where to query the model.
   * @param aYScreen Y screen position where to query the model.
   * @param aGXYView The GXYView bearing graphical objects from which to retrieve
   *                 the altitude information.
   * @return The altitude info of a view point expressed in the same unit as
   * the source model, <code>Double.NaN</code> if the touched raster has no valid
   * height information at the given point, or 0 if no raster is touched.
   * @see #retrieveAltitude(ILcdRaster, int, int, ILcdGXYLayer, ILcdGXYView)
   */
  public double retrieveAltitude(int aXScreen,
                                 int aYScreen,
                                 ILcdGXYView aGXYView) {
    ILcdGXYLayer gxy_layer = retrieveGXYLayer(
            aXScreen,
            aYScreen,
            aGXYView);
    // When there is no layer or no touched raster, 0 is returned. NaN comes only from a touched
    // raster without a valid value, or from an unconvertible point.
    if (gxy_layer != null) {
      ILcdRaster raster = retrieveTouchedRaster(
              aXScreen,
              aYScreen,
              gxy_layer,
              aGXYView);
      if (raster != null) {
        try {
          return retrieveAltitude(
                  raster,
                  aXScreen,
                  aYScreen,
                  gxy_layer,
                  aGXYView);
        } catch (NullPointerException e) {
          // the altitude cannot be determined
          return 0;
        }
      } else {
        return 0;
      }
    } else {
      return 0;
    }
  }

  /**
   * Displays an altitude value as a tool tip.
   *
   * @param aValue      The altitude information.
   * @param aGraphics   Graphics instance for drawing the tool tip.
   * @param aGXYView    The GXYView bearing graphical objects from which to retrieve
   *                    the altitude information.
   * @param aMouseEvent The position of the mouse; the tool tip is drawn slightly
   *                    below and to the right of it.
   */
  protected void displayAltitude(double aValue,
                                 Graphics aGraphics,
                                 ILcdGXYView aGXYView,
                                 MouseEvent aMouseEvent) {
    // The box is placed 10 px right of and 10 px below the mouse, with a 4 px margin on each side.
    // For example, text 40 px wide gives a box 48 px wide.
    FontMetrics fm = aGraphics.getFontMetrics();
    int hgap = 10;
    int vgap = 10;
    int margin = 4;
    String str_value = formatAltitude(aValue);
    int x = aMouseEvent.getX() + hgap;
    int y = aMouseEvent.getY() + vgap;
    int w = fm.stringWidth(str_value) + 2 * margin;
    int h = fm.getMaxAscent() + 2 * margin;
    // A null background leaves the current graphics color, so the box is filled with it.
    if (getBackground() != null) {
      aGraphics.setColor(getBackground());
    }
    aGraphics.fillRect(x, y, w, h);
    if (getFont() != null) {
      aGraphics.setFont(getFont());
    }
    // The foreground is only tested for null. The color actually set is the text color.
    if (getForeground() != null) {
      aGraphics.setColor(getTextColor());
    }
    TLcdAWTUtil.drawString(
            str_value,
            1,
            aGraphics,
            x,
            y,
            w,
            h);
  }

  /**
   * Retrieves the altitude info of a view point.
   *
   * @param aRaster     The source elevation model raster.
   * @param aMouseEvent Position of the sought altitude.
   * @param aGXYLayer   The GXYLayer containing the given raster.
   * @param aGXYView    The GXYView bearing graphical objects from which to retrieve
   *                    the altitude information.
   * @return The altitude info of a view point expressed in the same unit as
   * the souce model, or <code>Double.NaN</code>, if no height information at
   * the given point is available.
   */
  public double retrieveAltitude(ILcdRaster aRaster,
                                 MouseEvent aMouseEvent,
                                 ILcdGXYLayer aGXYLayer,
                                 ILcdGXYView aGXYView) {
    return retrieveAltitude(
            aRaster,
            aMouseEvent.getX(),
            aMouseEvent.getY(),
            aGXYLayer,
            aGXYView);
  }

  /**
   * Same as {@link #retrieveAltitude(ILcdRaster, MouseEvent, ILcdGXYLayer, ILcdGXYView)},
   * but with screen coordinates.
   *
   * @param aRaster The source elevation model raster.
   * @param aXScreen X screen position where to query the model.
   * @param aYScreen Y screen position where to query the model.
   * @param aGXYLayer   The GXYLayer containing the given raster.
   * @param aGXYView    The GXYView bearing graphical objects from which to retrieve
   *                    the altitude information.
   * @return The altitude info of a view point expressed in the same unit as
   * the souce model, or <code>Double.NaN</code>, if no height information at
   * the given point is available.
   */
  public double retrieveAltitude(ILcdRaster aRaster,
                                 int aXScreen,
                                 int aYScreen,
                                 ILcdGXYLayer aGXYLayer,
                                 ILcdGXYView aGXYView) {
    // This reuses the shared modelPoint scratch field, and an unconvertible point gives NaN.
    try {
      modelPointSFCT(
              aXScreen,
              aYScreen,
              aGXYLayer,
              aGXYView,
              modelPoint);
      return retrieveAltitude(
              aRaster,
              modelPoint,
              aGXYLayer,
              aGXYView);
    } catch (
            TLcdOutOfBoundsException ex) {
      return Double.NaN;
    }
  }

  /**
   * Retrieves the altitude info of a view point.
   * This version takes a modelPoint argument.
   *
   * @param aRaster     The source elevation model raster.
   * @param aModelPoint The model point in the model reference of the layer.
   * @param aGXYLayer   The GXYLayer containing the given raster.
   * @param aGXYView    The GXYView bearing graphical objects from which to retrieve
   *                    the altitude information.
   * @return The altitude info of a view point expressed in the same unit as
   * the souce model, or <code>Double.NaN</code>, if no height information at
   * the given point is available.
   * @see #modelPointSFCT
   */
  public double retrieveAltitude(ILcdRaster aRaster,
                                 ILcdPoint aModelPoint,
                                 ILcdGXYLayer aGXYLayer,
                                 ILcdGXYView aGXYView) {
    // The raster is consulted only if its bounds contain the point. Points outside the bounds, and
    // invalid raster values, both give NaN.
    if (aRaster.getBounds().contains2D(aModelPoint)) {
      int raster_value = aRaster.retrieveValue(
              aModelPoint.getX(),
              aModelPoint.getY());
      if (TLcdElevationUtil.isValidElevationValue(raster_value)) {
        return raster_value;
      }
    }
    return Double.NaN;
  }

  /**
   * Draws ghost modelpoints.
   * <p>
   * The startModelPoint and endModelPoint should both be expressed in the model
   * reference of the internal model transformation. The line between their view
   * positions is drawn with a projection pen.
   *
   * @param aStartModelPoint Start modelpoint of the ghost.
   * @param aEndModelPoint   End modelpoint of the ghost.
   * @param aGraphics        Graphics instance for drawing the ghost points.
   * @param aGXYView         The GXYView bearing graphical objects associated with the
   *                         ghost points.
   */
  public void drawGhost(
          ILcdPoint aStartModelPoint,
          ILcdPoint aEndModelPoint,
          Graphics aGraphics,
          ILcdGXYView aGXYView) {

    // drawGhost relies on the shared model transformation having been set by an earlier
    // modelPointSFCT or updateInternalProfile call. Both points must be in that transformation's
    // model reference.
    ghostTransformation.setXYWorldReference(aGXYView.getXYWorldReference());
    modelTransformation.setXYWorldReference(aGXYView.getXYWorldReference());

    try {
      modelTransformation.modelPoint2worldSFCT(
              aStartModelPoint, worldPoint);
      ILcdGXYViewXYWorldTransformation vwt =
              aGXYView.getGXYViewXYWorldTransformation();
      vwt.worldPoint2viewAWTPointSFCT(
              worldPoint, screenPoint);
      int start_x_screen = screenPoint.x;
      int start_y_screen = screenPoint.y;
      modelTransformation.modelPoint2worldSFCT(
              aEndModelPoint, worldPoint);
      vwt.worldPoint2viewAWTPointSFCT(
              worldPoint, screenPoint);
      int end_x_screen = screenPoint.x;
      int end_y_screen = screenPoint.y;
      // The line runs between the view positions of the two points and is drawn by the projection
      // pen using the ghost transformation.
      projectionPen.drawLine(
              start_x_screen,
              start_y_screen,
              end_x_screen,
              end_y_screen,
              ghostTransformation,
              vwt,
              aGraphics);
    } catch (TLcdOutOfBoundsException e) {
      e.printStackTrace();
    }
  }

  /**
   * Same as {@link #drawGhost(com.luciad.shape.ILcdPoint, com.luciad.shape.ILcdPoint, java.awt.Graphics, com.luciad.view.gxy.ILcdGXYView)},
   * but with screen coordinates
   *
   * @param aStartX The start x view position where to query the model.
   * @param aStartY The start y view position where to query the model.
   * @param aEndX   The end x position.
   * @param aEndY   The end y position.
   * @param aGraphics Graphics instance for drawing the ghost points.
   * @param aGXYView  The GXYView bearing graphical objects associated with the
   *                  ghost points.
   */
  public void drawGhost(
          int aStartX,
          int aStartY,
          int aEndX,
          int aEndY,
          Graphics aGraphics,
          ILcdGXYView aGXYView) {

    // Screen positions are handed straight to the pen, and an out-of-bounds failure draws nothing.
    ghostTransformation.setXYWorldReference(aGXYView.getXYWorldReference());
    try {
      projectionPen.drawLine(
              aStartX,
              aStartY,
              aEndX,
              aEndY,
              ghostTransformation,
              aGXYView.getGXYViewXYWorldTransformation(),
              aGraphics);
    } catch (TLcdOutOfBoundsException e) {
      // do nothing
    }
  }

  /**
   * Draws a mark at a model point together with an altitude tag.
   *
   * @param aMarkModelPoint ModePoint at which to draw ghostPoint.
   * @param aMarkAltitude   Mark value to display
   * @param aMarkWidth      Mark width.
   * @param aForegroundColor Color for the altitude text.
   * @param aBackgroundColor Color for the altitude tag around.
   * @param isGhostPointingUp Switch ghost pointing direction.
   * @param aGraphics       Graphics instance for drawing the ghost point.
   * @param aGXYView        The GXYView bearing graphical objects associated with the
   *                        mark.
   */
  public void drawMarkWithAltitude(ILcdPoint aMarkModelPoint,
                                   double aMarkAltitude,
                                   int aMarkWidth,
                                   Color aForegroundColor,
                                   Color aBackgroundColor,
                                   boolean isGhostPointingUp,
                                   Graphics aGraphics,
                                   ILcdGXYView aGXYView) {
    // Like drawGhost, this uses the model transformation left by the last point conversion.
    ghostTransformation.setXYWorldReference(aGXYView.getXYWorldReference());
    modelTransformation.setXYWorldReference(aGXYView.getXYWorldReference());
    try {
      modelTransformation.modelPoint2worldSFCT(
              aMarkModelPoint,
              worldPoint);
      aGXYView.getGXYViewXYWorldTransformation().worldPoint2viewAWTPointSFCT(
              worldPoint,
              screenPoint);
      int mark_x_screen = screenPoint.x;
      int mark_y_screen = screenPoint.y;
      // The square mark is centred on the point. Integer division makes an odd width sit one pixel
      // toward the lower right; for example, a width of 5 starts 2 px left and 2 px above.
      aGraphics.fillRect(
              mark_x_screen - aMarkWidth / 2,
              mark_y_screen - aMarkWidth / 2,
              aMarkWidth, aMarkWidth);

      FontMetrics fm = aGraphics.getFontMetrics();
      int hgap = 10;
      // When the mark is not pointing up, the tag is placed 30 px above the mark instead of 10 px
      // below it.
      int vgap = isGhostPointingUp ?
                 10 :
                 -30;
      int margin = 4;
      // The altitude is truncated toward zero before formatting, so 123.9 shows as 123 and -5.7
      // shows as -5. A NaN altitude becomes 0.
      int markAltitudeInt = (int) aMarkAltitude;
      String str_value = Integer.toString(markAltitudeInt);
      if (getValueFormat() != null) {
        str_value = getValueFormat().format(new Integer(markAltitudeInt));
      }
      int x = mark_x_screen + hgap;
      int y = mark_y_screen + vgap;
      int w = fm.stringWidth(str_value) + 2 * margin;
      int h = fm.getMaxAscent() + 2 * margin;
      if (aBackgroundColor != null) {
        aGraphics.setColor(aBackgroundColor);
      }
      aGraphics.fillRect(x, y, w, h);
      // The foreground field is only tested for null. The color used is the aForegroundColor
      // argument.
      if (getForeground() != null) {
        aGraphics.setColor(aForegroundColor);
      }
      TLcdAWTUtil.drawString(
              str_value,
              1,
              aGraphics,
              x,
              y,
              w,
              h);
    } catch (TLcdOutOfBoundsException e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the font used to display the tool tip. If set to <code>null</code>,
   * no font is used and the default graphics settings are used. This is the
   * default.
   *
   * @param newFont The font for the tool tips.
   * @see #getFont
   */
  public void setFont(Font newFont) {
    font = newFont;
  }

  /**
   * Returns the font used to display the tool tip. If set to <code>null</code>,
   * no font is used and the default graphics settings are used. This is the
   * default.
   *
   * @return The font.
   * @see #setFont
   */
  public Font getFont() {
    return font;
  }

  /**
   * Sets the foreground color of the tool tip.
   *
   * @param newForeground The foreground color.
   * @see #getForeground
   */
  public void setForeground(Color newForeground) {
    foreground = newForeground;
  }

  /**
   * Returns the foreground color of the tool tip.
   *
   * @return The foreground color.
   * @see #setForeground
   */
  public Color getForeground() {
    return foreground;
  }

  /**
   * Sets the background color of the tool tip. If set to <code>null</code>,
   * no color is set and the current graphics color is used. The default is
   * white.
   *
   * @param newBackground The background color of the tool tip.
   * @see #getBackground
   */
  public void setBackground(Color newBackground) {
    background = newBackground;
  }

  /**
   * Returns the background color of the tool tip.
   *
   * @return The background color.
   * @see #setBackground
   */
  public Color getBackground() {
    return background;
  }

  /**
   * Sets the color of the text string used to display the tool tip. The default
   * is black.
   *
   * @param newTextColor The color of the text string.
   * @see #getTextColor
   */
  public void setTextColor(Color newTextColor) {
    textColor = newTextColor;
  }

  /**
   * Returns the color of the text string used to display the tool tip. The
   * default is black.
   *
   * @return The color of the text string.
   * @see #setTextColor
   */
  public Color getTextColor() {
    return textColor;
  }

  /**
   * Sets whether non-visible layers are considered when no visible layer with
   * a touched raster is found.
   */
  public void setFallBackOnNonVisibleLayers(boolean aFallBackOnNonVisibleLayers) {
    fallBackOnNonVisibleLayers = aFallBackOnNonVisibleLayers;
  }

  /**
   * Returns whether non-visible layers are considered when no visible layer with
   * a touched raster is found.
   */
  public boolean isFallBackOnNonVisibleLayers() {
    return fallBackOnNonVisibleLayers;
  }

  /**
   * Assigns the format for showing altitude/elevation information.
   *
   * @param aValueFormat The ILcdFormatter implementation used to format the
   *                     altitude values in the altitude display. If set to <code>null</code>,
   *                     the altitude/elevation values are converted to their
   *                     plain string representation.
   *                     The default value is <code>new TLcdAltitudeFormat
   *                     (TLcdAltitudeUnit.METRE)</code>.
   * @see #getValueFormat
   * @see TLcdAltitudeFormat
   */
  public void setValueFormat(ILcdFormatter aValueFormat) {
    valueFormat = aValueFormat;
  }

  /**
   * Returns the format for showing altitude/elevation information.
   *
   * @return The ILcdFormatter implementation used to format the altitude values
   * in the altitude display. If set to <code>null</code>, the altitude/elevation
   * values are converted to their plain string representation. The default value is
   * <code>new TLcdAltitudeFormat (TLcdAltitudeUnit.METRE)</code>.
   * @see #setValueFormat
   * @see TLcdAltitudeFormat
   */
  public ILcdFormatter getValueFormat() {
    return valueFormat;
  }

  /**
   * Formats an altitude value for display, using the value format if one is set.
   */
  protected String formatAltitude(double aAltitude) {
    String str;
    // When raw values are shown, an invalid altitude is printed unformatted, so NaN shows as
    // "NaN". Otherwise it is shown as a formatted 0.
    if (showRawValueWhenInvalid) {
      if (TLinTeaElevationUtil.isValidElevation(aAltitude)) {
        if (getValueFormat() != null) {
          str = getValueFormat().format(new Double(aAltitude));
        } else {
          str = "" + aAltitude;
        }
      } else {
        str = Double.toString(aAltitude);
      }
    } else {
      if (TLinTeaElevationUtil.isValidElevation(aAltitude)) {
        if (getValueFormat() != null) {
          str = getValueFormat().format(new Double(aAltitude));
        } else {
          str = "" + aAltitude;
        }
      } else {
        if (getValueFormat() != null) {
          str = getValueFormat().format(new Double(0));
        } else {
          str = "0.0";
        }
      }
    }
    return str;
  }
}
