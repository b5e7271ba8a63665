package com.luciad.tea;

import com.luciad.geometry.ILcdSegmentScanner;
import com.luciad.geometry.cartesian.TLcdGridSegmentScanner;
import com.luciad.geometry.ellipsoidal.TLcdGeodeticSegmentScanner;
import com.luciad.geometry.ellipsoidal.TLcdRhumblineSegmentScanner;
import com.luciad.gui.TLcdGUIIcon;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.view.ILcdXYWorldReference;
import com.luciad.view.gxy.ILcdGXYContext;
import com.luciad.view.map.TLcdAdvancedMapRulerController;

import java.beans.PropertyChangeEvent;

/**
 * A ruler controller capable of measuring the distance between the start and end point of a line
 * along the curvature of the terrain. A {@link ALcdTerrainElevationProvider} must be specified
 * to retrieve the terrain elevations.
 */
public class TLcdTerrainRulerController extends TLcdAdvancedMapRulerController {
  /**
   * The scanners and the geodetic reference are reused and reconfigured on each call, so a single
   * controller must not compute distances concurrently.
   */
  private TLcdTerrainDistanceUtil terrainDistanceUtil = new TLcdTerrainDistanceUtil();
  private TLcdGeodeticSegmentScanner geodeticScanner = new TLcdGeodeticSegmentScanner();
  private TLcdRhumblineSegmentScanner rhumblineScanner = new TLcdRhumblineSegmentScanner();
  private TLcdGridSegmentScanner gridScanner = new TLcdGridSegmentScanner();
  private ALcdTerrainElevationProvider elevationProvider;

  private TLcdGeodeticReference geodeticReference = new TLcdGeodeticReference();

  private double absoluteTolerance = 10;
  private double relativeTolerance = 0.01;
  private int minimumSamples = 100;
  private int maximumSamples = 10000;
  private int minimumStepSize = 10;
  private boolean useTerrain = true;

  /**
   * Creates a new controller
   */
  public TLcdTerrainRulerController() {
    setName("Terrain ruler");
    setIcon(new TLcdGUIIcon((short) 140));
    setShortDescription("Terrain Ruler: Click to measure distances over terrain - Double click to stop");
    setDrawEqualDistanceCurve(false);
  }

  /**
   * Sets the terrain elevation provider
   *
   * @param aTerrainElevationProvider the terrain elevation provider
   */
  public void setTerrainElevationProvider(ALcdTerrainElevationProvider aTerrainElevationProvider) {
    elevationProvider = aTerrainElevationProvider;
  }

  /**
   * When terrain is used, the first step size is the plain ruler distance divided by
   * minimumSamples; for example, 5000 m with 100 samples gives 50 m. A grid mode without a grid
   * world reference returns NaN instead of throwing.
   */
  protected double calculateDistance(ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdGeoReference aGeoReference, int aMeasuringMode, ILcdGXYContext aGXYContext) {
    if (useTerrain) {
      ILcdSegmentScanner segment_scanner;
      try {
        segment_scanner = retrieveSegmentScanner(aMeasuringMode, aGeoReference, aGXYContext);
      } catch (IllegalArgumentException e){
        return Double.NaN;
      }

      // A minimumSamples value of 0 would divide by zero and give an infinite or NaN step size.
      double start_step_size = super.calculateDistance(aStartPoint, aEndPoint, aGeoReference, aMeasuringMode, aGXYContext) / minimumSamples;
      return terrainDistanceUtil.terrainDistance(
          aStartPoint, aGeoReference, aEndPoint, aGeoReference,
          segment_scanner, elevationProvider, start_step_size,
          maximumSamples, absoluteTolerance, relativeTolerance, minimumStepSize
      );
    } else {
      return super.calculateDistance(aStartPoint, aEndPoint, aGeoReference, aMeasuringMode, aGXYContext);
    }
  }

  /**
   * Sets the absolute error tolerance of the adaptive evaluation method for computing the terrain distance.
   *
   * @param aAbsoluteTolerance the absolute tolerance used in method which compute terrain distances.
   *
   * @see #calculateDistance(ILcdPoint, ILcdPoint, ILcdGeoReference, int, ILcdGXYContext)
   */
  public void setAbsoluteTolerance(double aAbsoluteTolerance) {
    absoluteTolerance = aAbsoluteTolerance;
  }

  /**
   * Returns the absolute error tolerance of the adaptive evaluation method for computing the terrain distance.
   *
   * @return the absolute tolerance used in method which compute terrain distances.
   *
   * @see #calculateDistance(ILcdPoint, ILcdPoint, ILcdGeoReference, int, ILcdGXYContext)
   */
  public double getAbsoluteTolerance() {
    return absoluteTolerance;
  }

  /**
   * Sets the relative error tolerance of the adaptive evaluation method for computing the terrain distance.
   *
   * @param aRelativeTolerance the relative tolerance used in method which compute terrain distances.
   *
   * @see #calculateDistance(ILcdPoint, ILcdPoint, ILcdGeoReference, int, ILcdGXYContext)
   */
  public void setRelativeTolerance(double aRelativeTolerance) {
    relativeTolerance = aRelativeTolerance;
  }

  /**
   * Returns the relative error tolerance of the adaptive evaluation method for computing the terrain distance.
   *
   * @return the relative tolerance used in method which compute terrain distances.
   *
   * @see #calculateDistance(ILcdPoint, ILcdPoint, ILcdGeoReference, int, ILcdGXYContext)
   */
  public double getRelativeTolerance() {
    return relativeTolerance;
  }

  /**
   * Tells whether or not terrain elevations should be taken into account.
   * If <code>false</code> the calculated results of this controller will behave like
   * the normal TLcdAdvancedMapRulerController.
   * @param aUseTerrain tells whether or not terrain elevations should be taken into account.
   */
  public void setUseTerrain(boolean aUseTerrain) {
    // Only a real change triggers the recalculation, the repaint and the event, so setting the
    // same value again does nothing.
    if (useTerrain != aUseTerrain) {
      useTerrain = aUseTerrain;
      recalculateMeasureMents();
      if (getGXYView() != null) {
        getGXYView().repaint();
      }
      if (useTerrain) {
        firePropertyChangeEvent(new PropertyChangeEvent(this, "useTerrain", Boolean.FALSE, Boolean.TRUE));
      } else {
        firePropertyChangeEvent(new PropertyChangeEvent(this, "useTerrain", Boolean.TRUE, Boolean.FALSE));
      }
    }
  }

  /**
   * Returns whether or not terrain elevations should be taken into account.
   *
   * @return whether or not terrain elevations should be taken into account.
   */
  public boolean isUseTerrain() {
    return useTerrain;
  }

  /**
   * Returns a segment scanner that is applicable for the given set of parameters.
   * @param aMeasuringMode the measuring mode.
   * @param aGeoReference the geographical reference in which the results should be expressed.
   * @param aGXYContext the view context in which the results should be drawn.
   *
   * @return the segment scanner that was obtained.
   * @throws IllegalArgumentException if it was asked to measure in GRID mode but the given
   * view context did not contain an {@link ILcdGridReference}.
   */
  public ILcdSegmentScanner retrieveSegmentScanner(int aMeasuringMode, ILcdGeoReference aGeoReference, ILcdGXYContext aGXYContext) throws IllegalArgumentException {
    ILcdSegmentScanner segment_scanner = null;
    // Modes 0, 1 and 2 select the geodetic, rhumb line and grid scanners. Any other mode returns
    // null rather than throwing.
    switch (aMeasuringMode) {
      case 0: // geodetic
        // The scanner measures on the datum of the given reference, copied into a shared geodetic
        // reference.
        geodeticReference.setGeodeticDatum(aGeoReference.getGeodeticDatum());
        geodeticScanner.setGeodeticReference(geodeticReference);
        segment_scanner = geodeticScanner;
        break;
      case 1: // rhumb line
        geodeticReference.setGeodeticDatum(aGeoReference.getGeodeticDatum());
        rhumblineScanner.setGeodeticReference(geodeticReference);
        segment_scanner = rhumblineScanner;
        break;
      case 2: // grid
      {
        ILcdXYWorldReference world_reference = aGXYContext.getGXYView().getXYWorldReference();
        if (world_reference instanceof ILcdGridReference) {
          gridScanner.setGridReference((ILcdGridReference) world_reference);
          segment_scanner = gridScanner;
        } else {
          throw new IllegalArgumentException("Only grid references are supported as world reference for the terrain ruler.");
        }
        break;
      }
    }
    return segment_scanner;
  }

  /**
   * Returns the minimum number of samples taken along a line segment, used for the adaptive evaluation method.
   *
   * @return the minimum number of samples taken along a line segment, used for the adaptive evaluation method.
   *
   * @see #calculateDistance(ILcdPoint, ILcdPoint, ILcdGeoReference, int, ILcdGXYContext)
   */
  public int getMinimumSamples() {
    return minimumSamples;
  }

  /**
   * Sets the minimum number of samples taken along a line segment, used for the adaptive evaluation method.
   *
   * @param aMinimumSamples the minimum number of samples taken along a line segment, used for the adaptive evaluation method.
   *
   * @see #calculateDistance(ILcdPoint, ILcdPoint, ILcdGeoReference, int, ILcdGXYContext)
   */
  public void setMinimumSamples(int aMinimumSamples) {
    minimumSamples = aMinimumSamples;
  }

  /**
   * Returns the minimum step size.
   *
   * @return the minimum geographic distance of adjacent points, i.e. the minimum step size.
   *
   * @see #calculateDistance(ILcdPoint, ILcdPoint, ILcdGeoReference, int, ILcdGXYContext)
   */
  public int getMinimumStepSize() {
    return minimumStepSize;
  }

  /**
   * Sets the minimum step size.
   *
   * @param aMinimumStepSize the minimum step size.
   *
   * @see #getMinimumStepSize()
   */
  public void setMinimumStepSize(int aMinimumStepSize) {
    minimumStepSize = aMinimumStepSize;
  }

  /**
   * Returns the upper bound on the number of samples taken along a line segment, used for the adaptive evaluation method.
   *
   * @return the upper bound on the number of samples taken along a line segment, used for the adaptive evaluation method.
   *
   * @see #calculateDistance(ILcdPoint, ILcdPoint, ILcdGeoReference, int, ILcdGXYContext)
   */
  public int getMaximumSamples() {
    return maximumSamples;
  }

  /**
   * Sets the upper bound on the number of samples taken along a line segment, used for the adaptive evaluation method.
   *
   * @param aMaximumSamples the upper bound on the number of samples taken along a line segment, used for the adaptive evaluation method.
   *
   * @see #calculateDistance(ILcdPoint, ILcdPoint, ILcdGeoReference, int, ILcdGXYContext)
   */
  public void setMaximumSamples(int aMaximumSamples) {
    maximumSamples = aMaximumSamples;
  }

  public void setTraceOn(boolean aTraceOn) {
    super.setTraceOn(aTraceOn);
    terrainDistanceUtil.setTraceOn(aTraceOn);
  }
}
