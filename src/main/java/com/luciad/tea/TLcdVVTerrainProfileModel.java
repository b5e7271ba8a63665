package com.luciad.tea;

import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.internal.util.logging.TLinFilteredLogger;
import com.luciad.internal.view.TLinThreadInvocationUtil;
import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelListener;
import com.luciad.model.TLcdModelChangedEvent;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPointList;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.util.ILcdOnPointFunction;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;
import com.luciad.view.gxy.ILcdGXYLayer;
import com.luciad.view.gxy.ILcdGXYView;
import com.luciad.view.vertical.ALcdVVModel;

import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Vertical view model that samples terrain elevation along each segment of a point list. Segment i
 * runs from point i to point i + 1, so n points give n - 1 segment profiles.
 */
public class TLcdVVTerrainProfileModel extends ALcdVVModel {
  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdVVTerrainProfileModel.class.getName());

  /**
   * The view provider reads elevations through the density provider, and computeProfiles sets the
   * density from scanResolution before each run.
   */
  private TLcdDensityBasedRasterElevationProvider densityProvider = new TLcdDensityBasedRasterElevationProvider();
  private TLcdGXYViewBasedTerrainElevationProvider viewProvider = new TLcdGXYViewBasedTerrainElevationProvider(densityProvider);
  private TLcdProfileGenerator profileGenerator;
  private PointCollector pointCollector = new PointCollector();

  private ILcdPointList pointList;
  private ILcdGXYLayer pointListLayer;
  private ILcdPoint[][] segmentProfiles;
  private float[] stepLengthRatios;

  private int scanResolution = 1000;
  private ProfileModelListener modelListener = new ProfileModelListener(this);
  private boolean autoUpdate = true;
  private boolean aboveTerrain = false;


  public TLcdVVTerrainProfileModel() {
    setProfileGenerator(new TLcdProfileGenerator(viewProvider));
  }

  /**
   * Returns the 2D distance between two points, as computed by the profile generator.
   *
   * @param aFrom index of the original point
   * @param aTo   index of the destination point
   * @return <ul>
   *         <li> the distance between the two points,</li>
   *         <li> 0 if the pointList or the pointListLayer is not yet set.</li>
   */
  public double getDistance(int aFrom, int aTo) {
    if (pointList == null || pointListLayer == null){
      return 0;
    }else{
      return profileGenerator.modelPointDistance2D(getPoint(aFrom), getPoint(aTo));
    }
  }

  /**
   * Returns the ProfileGenerator instance.
   *
   * @return the ProfileGenerator instance.
   */
  public TLcdProfileGenerator getProfileGenerator() {
    return profileGenerator;
  }

  /**
   * Sets the ProfileGenerator instance. Use this method to use a different
   * subclass than the default TLcdProfileGenerator.
   *
   * @param aProfileGenerator a ProfileGenerator instance.
   */
  public void setProfileGenerator(TLcdProfileGenerator aProfileGenerator) {
    if (aProfileGenerator == null) {
      throw new NullPointerException("The ProfileGenerator should not be null!");
    }
    this.profileGenerator = aProfileGenerator;
  }

  /**
   * Sets the point list for which a profile is generated.
   *
   * @param aPointList an {@link ILcdPointList ILcdPointList}
   */
  public void setPointList(ILcdPointList aPointList) {
    // A list with fewer than two points has no segment, so it is stored as null, and update then
    // reports that no data was found.
    if (aPointList == null || aPointList.getPointCount() <= 1) {
      this.pointList = null;
    }
    else {
      this.pointList = aPointList;
    }
  }

  /**
   * Returns the point list for which the profile is generated.
   *
   * @return an {@link ILcdPointList ILcdPointList}
   */
  public ILcdPointList getPointList() {
    // In above-terrain mode this returns the copy with terrain altitudes, which exists only after
    // computeProfiles has run. Until then it is null.
    return isAboveTerrain() ? fAboveTerrainPointList : pointList;
  }

  /**
   * Sets the layer from which the model point list is taken.
   *
   * @param aGXYLayer a geometric layer
   */
  public void setPointListGXYLayer(ILcdGXYLayer aGXYLayer) {
    // Removes the listener from the old layer's model first, so a replaced layer no longer
    // triggers updates.
    if (pointListLayer != null) {
      pointListLayer.getModel().removeModelListener(modelListener);
    }
    this.pointListLayer = aGXYLayer;
    if (pointListLayer != null) {
      // Segment distances and altitude lookups use the layer model's reference, which is cast to a
      // geo reference.
      profileGenerator.setSegmentReference((ILcdGeoReference) aGXYLayer.getModel().getModelReference());
      pointListLayer.getModel().addModelListener(modelListener);
    }
  }

  /**
   * Returns the point list layer.
   *
   * @return an {@link ILcdGXYLayer ILcdGXYLayer}
   */
  public ILcdGXYLayer getPointListGXYLayer() {
    return pointListLayer;
  }

  /**
   * Sets the GXYView instance to use by this model.
   *
   * @param aView a GXYView
   */
  public void setGXYView(ILcdGXYView aView) {
    viewProvider.setGXYView(aView);
  }

  /**
   * Returns the GXYView instance used by this model.
   *
   * @return a GXYView
   */
  public ILcdGXYView getGXYView() {
    return viewProvider.getGXYView();
  }

  /**
   * Recomputes the profiles and, if requested, fires a model change event.
   *
   * @param aFireEvent whether fireChangeModel should be called afterwards
   * @return whether profile data was found.
   */
  public boolean update(boolean aFireEvent) {
    // computeProfiles runs only for a non-null point list, because it sizes its arrays from that
    // list.
    boolean dataFound = this.pointList != null && computeProfiles();
    if (aFireEvent) {
      fireChangeModel();
    }
    return dataFound;
  }

  private boolean computeProfiles() {
    boolean dataFound = false;
    double bufferWidth = -1;

    // The arrays are rebuilt on every run, so indexes from an earlier list are no longer valid.
    // For example, 4 points give 3 segment slots.
    segmentProfiles = new ILcdPoint[pointList.getPointCount() - 1][];
    stepLengthRatios = new float[pointList.getPointCount() - 1];
    densityProvider.setPixelDensity(
        TLcdDensityBasedRasterElevationProvider.computePixelDensityFromDistanceDelta(scanResolution, true)
    );

    if (isAboveTerrain()) {
      computeAboveTerrainPoints();
    }

    ILcdPoint endPoint = pointList.getPoint(0);
    for (int pointIndex = 1; pointIndex < pointList.getPointCount(); pointIndex++) {
      ILcdPoint startPoint = endPoint;
      endPoint = pointList.getPoint(pointIndex);
      Vector<ILcd3DEditablePoint> points = null;
      // bufferWidth is always -1 here, so every segment is generated by the profile generator.
      if (bufferWidth < 0) {
        // The collector is shared between segments, so it is cleared before each segment.
        pointCollector.reset();
        profileGenerator.generateTerrainProfile(startPoint, endPoint, scanResolution, pointCollector);
        points = pointCollector.getPoints();
      }
      if (points != null) {
        // Copies the collector's points into an array, because the collector's vector is cleared
        // for the next segment.
        segmentProfiles[pointIndex - 1] = points.toArray(new ILcdPoint[points.size()]);
        if (sLogger.isTraceEnabled()) {sLogger.trace("Found profile with " + segmentProfiles[pointIndex - 1].length + " points."); }
        // Fraction of the segment covered by one step. For example, 11 points give 10 steps and a
        // ratio of 0.1. A single point divides by zero, and a float division by zero gives
        // infinity.
        stepLengthRatios[pointIndex - 1] = (float) (1.0 / (segmentProfiles[pointIndex - 1].length - 1));
        dataFound = true;
      } else {
        segmentProfiles[pointIndex - 1] = null;
      }
    }
    return dataFound;
  }

  private void computeAboveTerrainPoints() {
    // Builds a 3D copy in which each key point's Z is the terrain altitude above the ellipsoid at
    // its position.
    ILcd3DEditablePoint[] points = new TLcdXYZPoint[pointList.getPointCount()];
    for (int index = 0; index < pointList.getPointCount(); index++) {
      ILcdPoint point = pointList.getPoint(index);
      points[index] = new TLcdXYZPoint(
          point,
          TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid(viewProvider, point, profileGenerator.getSegmentReference())
      );
    }
    fAboveTerrainPointList = new TLcd3DEditablePointList(points, false);
  }

  /**
   * Returns the profile points of a segment.
   *
   * @param aSegmentIndex The segment index
   * @return The profile points of the segment at the given index.
   */
  public ILcdPoint[] getSegmentProfile(int aSegmentIndex) {
    return segmentProfiles[aSegmentIndex];
  }

  /**
   * Returns the resolution value used to split the line
   * between two points for which a profile is generated.
   *
   * @return The resolution value .
   */
  public int getScanResolution() {
    return scanResolution;
  }

  /**
   * Sets the resolution value used to split the line
   * between two points for which a profile is generated.
   * By default, this value is set to 1000.
   *
   * @param aScanResolution The resolution value
   */
  public void setScanResolution(int aScanResolution) {
    scanResolution = aScanResolution;
  }

  /**
   * Returns the number of points in a segment profile.
   *
   * @param aSegmentIndex a positive integer value corresponding to the segment
   * @param aSubProfileIndex only 0 or default callers should be used.
   *
   * @return The number of points in the segmentProfile  at the given segment index. 0 if
   *         no profile has been generated yet for the given point index.
   */
  public int subProfilePointCount(int aSegmentIndex, int aSubProfileIndex) throws IndexOutOfBoundsException {
    // A segment without a profile counts as 0 points, while an index out of range throws.
    return (segmentProfiles[aSegmentIndex] != null ? segmentProfiles[aSegmentIndex].length : 0);
  }

  /**
   * The number of points in the original pointList (the model keypoints).
   *
   * @return The number of original model points.
   */
  public int getPointCount() {
    return pointList != null ? pointList.getPointCount() : 0;
  }

  /**
   *  The minimum Z value from segmentProfile at a given point and segment index.
   *  If z is a valid elevation above 0, 0 is returned instead.
  */
   public double minZ(int aPoint, int aSegmentIndex, int subProfileIndex) throws IndexOutOfBoundsException {
     double minz = segmentProfiles[aSegmentIndex][aPoint].getZ();
     // Valid positive elevations are reported as 0, so the minimum stays at or below sea level.
     // Invalid markers pass through unchanged.
     return densityProvider.isValidElevation(minz) && minz > 0 ? 0 : minz;
   }

  /**
   * Gets the point at the given index from the current point list.
   *
   * @param aPointIndex positive integer value corresponding to the point to return, has to
   * correspond with a pointIndex smaller than getPointCount().
   *
   * @return an {@link ILcdPoint ILcdPoint}.
   */
  @Override
  public ILcdPoint getPoint(int aPointIndex) throws IndexOutOfBoundsException {
    return  getPointList().getPoint(aPointIndex);
  }

  /**
   * Changes the Z value of a point of the editable point list. Nothing happens in above terrain mode.
   *
   * @param aIndex the index of the point
   * @param aZ the new Z value
   * @param isLastInRow whether the layer's model should be notified of the change
   */
  public void setPointZ(int aIndex, double aZ, boolean isLastInRow) throws IndexOutOfBoundsException {
    // Only an editable 3D list can be changed, and the terrain-derived copy used in above-terrain
    // mode is never edited.
    if (!isAboveTerrain() && pointList instanceof ILcd3DEditablePointList) {
      ((ILcd3DEditablePointList) pointList)
          .move3DPoint(aIndex, pointList.getPoint(aIndex).getX(), pointList.getPoint(aIndex).getY(), aZ);
      // Callers notify the layer once, after the last point of a batch, instead of once per point.
      if (isLastInRow && pointListLayer != null) {
        pointListLayer.getModel().elementChanged(pointList, 0);
      }
    }
  }

  /**
   * The number of sub profiles this model has
   * @return 0 or 1, if no original model points have been set, 0
   *         otherwise 1.
   */
  public int getSubProfileCount() {
    return pointList != null ? 1 : 0;
  }

  /**
   * The model is editable if the pointList has been supplied via
   * setPointList(Editable) or setPointListGXYLayer(Editable)
   *
   * @return true if pointList isInstance Editable, false otherwise
   */
  @Override
  public boolean isEditable() {
    return pointList instanceof  ILcd3DEditablePointList;
  }

  /**
   *  The maximum Z value from segmentProfile at a given point and segment index.
   *  If z is a valid elevation below 0, 0 is returned instead.
   */
  public double maxZ(int aPoint, int aSegmentIndex, int subProfileIndex) throws IndexOutOfBoundsException {
    double maxz =  segmentProfiles[aSegmentIndex][aPoint].getZ();
    // Valid negative elevations are reported as 0, so the maximum stays at or above sea level.
    return densityProvider.isValidElevation(maxz) && maxz < 0 ? 0 : maxz;
  }

  /**
   * Represents the delta/range between two points on the x-axis.
   */
  public float stepLenghtRatio(int aPoint, int aSegmentIndex, int subProfileIndex) throws IndexOutOfBoundsException {
    // The ratio is the same for every point of a segment, so only the segment index is used.
    return stepLengthRatios[aSegmentIndex];
  }

  public boolean isAutoUpdate() {
    return autoUpdate;
  }

  public void setAutoUpdate(boolean aAutoUpdate) {
    this.autoUpdate = aAutoUpdate;
  }

  public void setAboveTerrain(boolean aAboveTerrain) {
    this.aboveTerrain = aAboveTerrain;
  }

  public boolean isAboveTerrain() {
    return aboveTerrain;
  }

  public static void setClassTraceOn(boolean aClassTraceOn) {
    sLogger = TLinFilteredLogger.setClassTraceOn(sLogger, aClassTraceOn);
  }

  @Override
  public void setTraceOn(boolean aTraceOn) {
    sLogger = TLinFilteredLogger.setTraceOn(sLogger, this, aTraceOn);
  }

  public boolean isTraceOn() {
    return sLogger.isTraceEnabled();
  }

  /**
   * Implementation of ILcdOnPointFunction that collects the points in a vector.
   */

  private static class PointCollector implements ILcdOnPointFunction {
    private Vector<ILcd3DEditablePoint> points = new Vector<ILcd3DEditablePoint>();

    @Override
    public boolean applyOnPoint(ILcdPoint aPoint) throws IllegalArgumentException {
      points.add(aPoint.cloneAs3DEditablePoint());
      return true;
    }

    public Vector<ILcd3DEditablePoint> getPoints() {
      return points;
    }

    public void reset() {
      points.clear();
    }
  }

  /**
   * Holds the profile model weakly so that the listener does not keep it alive. Once the model has
   * been collected, the listener removes itself from the source model.
   */
  private static class ProfileModelListener implements ILcdModelListener {
    private WeakReference<TLcdVVTerrainProfileModel> modelRef;

    public ProfileModelListener(TLcdVVTerrainProfileModel aVVTerrainProfileModel) {
      this.modelRef = new WeakReference<TLcdVVTerrainProfileModel>(aVVTerrainProfileModel);
    }

    public void modelChanged(TLcdModelChangedEvent e) {
      TLcdVVTerrainProfileModel vv_terrain = modelRef.get();
      if (vv_terrain != null) {
        if (sLogger.isTraceEnabled()) {sLogger.trace("modelChanged ..."); }
        // Recomputes only when auto-update is on and either the change code for the point list is
        // 1 or the event code has bit 0x10 set.
        if (vv_terrain.isAutoUpdate() && vv_terrain.pointList != null && (e.containsElement(vv_terrain.pointList) &&
                  e.retrieveChange(vv_terrain.pointList) == 1 ||
                  (e.getCode() & 0x10) != 0)) {
          if (sLogger.isTraceEnabled()) {sLogger.trace("modelChanged: updating ..."); }
          vv_terrain.update(true);
        }
      } else {
        Object source = e.getSource();
        if (source instanceof ILcdModel) {
          ((ILcdModel) source).removeModelListener(this);
        }
      }
    }
  }

  /**
   * Always reports the point at the given index as visible.
   * @param aPointIndex The index of the point.
   * @return true
   */
  boolean isPointVisible(int aPointIndex) {
    return true;
  }

  /**
   * Takes the selected point list of the point list layer and recomputes the terrain profiles
   * later on the Swing thread.
   */
  public void updateTerrainProfileModel() {
    // The point list is replaced right away, but the profiles are recomputed later on the Swing
    // thread.
    setPointList(getPolylineInView());
    TLinThreadInvocationUtil.invokeLaterInSwingThread(new Runnable() {
      public void run() {
        update(true);
      }
    });
  }

  /**
   * Returns the first selected point list of the point list layer, or null if there is none.
   */
  protected ILcdPointList getPolylineInView() {
    // Throws NullPointerException if no layer has been set. Returns the first selected point list
    // in enumeration order.
    Enumeration selectedObjects = pointListLayer.selectedObjects();
    while (selectedObjects.hasMoreElements()) {
      Object obj = selectedObjects.nextElement();
      if (obj instanceof ILcdPointList) {
        return (ILcdPointList) obj;
      }
    }
     return null;
  }

  /**
   * Package private getter for the segment profiles.
   */
  ILcdPoint[][] getSegmentProfiles() {
    return segmentProfiles;
  }

  /**
   * Package private getter for the segment profile at the given index.
   */
  ILcdPoint[] getSegmentProfileAt(int aPointIndex) {
    return segmentProfiles[aPointIndex];
  }

  protected ILcdPointList fAboveTerrainPointList = null;
}
