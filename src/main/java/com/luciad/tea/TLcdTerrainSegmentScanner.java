/*
 * Wraps another segment scanner so that each point it visits reaches the caller's function with
 * its Z replaced by the terrain altitude above the ellipsoid. That altitude is looked up through
 * the elevation provider, in the wrapped scanner's geo reference. For each call, scanSegment
 * builds a fresh adjusting function that holds the current provider and reference, then hands it
 * to the wrapped scanner. A segment scanner must be set before scanSegment is called, and
 * getGeoReference returns null until one is set.
 */
package com.luciad.tea;

import com.luciad.geometry.ILcdSegmentScanner;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.util.ILcdOnPointFunction;

public class TLcdTerrainSegmentScanner implements ILcdSegmentScanner {
  private ILcdSegmentScanner segmentScanner;
  private ALcdTerrainElevationProvider elevationProvider;

  public TLcdTerrainSegmentScanner(ALcdTerrainElevationProvider aElevationProvider) {
    this.elevationProvider = aElevationProvider;
  }

  public void scanSegment(double aDistanceDelta, ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdOnPointFunction aFunction) {
    // The provider and reference are read once here, so setter calls made while a scan runs do not
    // change that scan.
    ElevationAdjustingFunction elevationWrapper = new ElevationAdjustingFunction(
        aFunction,
        getTerrainElevationProvider(),
        getGeoReference()
    );
    segmentScanner.scanSegment(aDistanceDelta, aStartPoint, aEndPoint, elevationWrapper);
  }

  public ILcdGeoReference getGeoReference() {
    if (segmentScanner == null) {
      return null;
    }
    return segmentScanner.getGeoReference();
  }

  public ALcdTerrainElevationProvider getTerrainElevationProvider() {
    return elevationProvider;
  }

  public void setTerrainElevationProvider(ALcdTerrainElevationProvider aTerrainElevationProvider) {
    this.elevationProvider= aTerrainElevationProvider;
  }

  public ILcdSegmentScanner getSegmentScanner() {
    return segmentScanner;
  }

  public void setSegmentScanner(ILcdSegmentScanner aSegmentScanner) {
    this.segmentScanner = aSegmentScanner;
  }

  private static class ElevationAdjustingFunction implements ILcdOnPointFunction{

    private ILcdOnPointFunction function;
    private ALcdTerrainElevationProvider elevationProvider;
    private ILcdGeoReference fGeoReference;
    /**
     * This single point is reused for every visited point and passed to the wrapped function each
     * time. A function that keeps points must copy them, because the next point overwrites this
     * one.
     */
    private TLcdXYZPoint point = new TLcdXYZPoint();

    public ElevationAdjustingFunction(ILcdOnPointFunction aFunction,
                                      ALcdTerrainElevationProvider aElevationProvider,
                                      ILcdGeoReference aGeoReference) {
      this.function = aFunction;
      this.elevationProvider = aElevationProvider;
      this.fGeoReference = aGeoReference;
    }

    public boolean applyOnPoint(ILcdPoint aPoint) throws IllegalArgumentException {
      // X and Y pass through unchanged and only Z comes from the terrain, looked up in the
      // reference taken when the scan started.
      point.move3D(
          aPoint.getX(),
          aPoint.getY(),
          TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid(elevationProvider, aPoint, fGeoReference)
      );
      // Returns the wrapped function's result so that it can stop the scan.
      return function.applyOnPoint(point);
    }
  }


}
