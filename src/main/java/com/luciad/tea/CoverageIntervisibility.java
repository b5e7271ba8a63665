/*
 * Answers whether the start and end points of a point-to-point coverage see each other, from one
 * visibility status computed lazily by a propagation function in the target reference. The first
 * intervisibility question triggers that computation, brackets it with start and finish status
 * events, and caches the result for every later question. Points and references come straight from
 * the coverage, and heights above ground are derived from the coverage's altitudes through the
 * elevation provider.
 */
package com.luciad.tea;

import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.TLcdStatusEventSupport;

/**
 * Intervisibility of the two points of a point-to-point coverage, answered from the visibility status that a
 * propagation function computes for that coverage in the target reference. The status is computed on the first
 * question, and the computation is announced to the listeners of the given event support.
 */
class CoverageIntervisibility implements ILcdExtendedPoint2PointIntervisibility {

  private final ILcdP2PPropagationFunction fPropagationFunction;
  private final ILcdP2PCoverage fCoverage;
  private final ILcdGeoReference fTargetReference;
  private final ALcdTerrainElevationProvider fTerrainElevationProvider;
  private final TLcdStatusEventSupport fStatusEventSupport;
  /**
   * Null until the first successful computation, then reused for the life of this object.
   */
  private TLcdVisibilityStatus fStatus;

  public CoverageIntervisibility(ILcdP2PPropagationFunction aPropagationFunction, ILcdP2PCoverage aCoverage, ILcdGeoReference aTargetReference,
                                 ALcdTerrainElevationProvider aTerrainElevationProvider, TLcdStatusEventSupport aStatusEventSupport) {
    fPropagationFunction = aPropagationFunction;
    fCoverage = aCoverage;
    fTargetReference = aTargetReference;
    fTerrainElevationProvider = aTerrainElevationProvider;
    fStatusEventSupport = aStatusEventSupport;
  }

  /**
   * Synchronized so that concurrent callers run the propagation function at most once at a time
   * and later callers reuse the cached status. If the computation throws, the status stays null
   * and the next call tries again.
   */
  private synchronized TLcdVisibilityStatus getStatus() {
    if (fStatus == null) {
      fStatusEventSupport.fireStatusEvent(new TLcdStatusEvent(this, 1, "Computing point-to-point intervisibility...", 0.0));
      try {
        fStatus = fPropagationFunction.computeVisibility(fCoverage, fTargetReference);
      } finally {
        fStatusEventSupport.fireStatusEvent(new TLcdStatusEvent(this, 2, "Done computing point-to-point intervisibility!", 0.0));
      }
    }
    return fStatus;
  }

  @Override
  public ILcdPoint getFromPoint() {
    return fCoverage.getStartPoint();
  }

  @Override
  public ILcdPoint getToPoint() {
    return fCoverage.getEndPoint();
  }

  @Override
  public double getFromPointHeightAboveGround() {
    return heightAboveGround(fCoverage.getStartPointAltitude(), fCoverage.getStartPointAltitudeMode(), fCoverage.getStartPoint(), fCoverage.getStartPointReference());
  }

  @Override
  public double getToPointHeightAboveGround() {
    return heightAboveGround(fCoverage.getEndPointAltitude(), fCoverage.getEndPointAltitudeMode(), fCoverage.getEndPoint(), fCoverage.getEndPointReference());
  }

  private double heightAboveGround(double aAltitude, TLcdCoverageAltitudeMode aAltitudeMode, ILcdPoint aPoint, ILcdGeoReference aPointReference) {
    // The point and its reference serve as both source and target, so the coverage altitude, in
    // whatever mode it has, is turned into a height above the ground under that same point.
    return TLinTeaElevationUtil.retrieveAltitude(aAltitude, aAltitudeMode, aPoint, aPointReference, fTerrainElevationProvider,
                                                 TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL, aPoint, aPointReference);
  }

  @Override
  public boolean isIntervisible() {
    // Only VISIBLE counts as intervisible; UNCERTAIN and every other status give false.
    return getStatus() == TLcdVisibilityStatus.VISIBLE;
  }

  @Override
  public boolean isIntervisibilityCertain() {
    // Only UNCERTAIN makes the answer uncertain, so any other status that is not VISIBLE reads as
    // certainly not intervisible.
    return getStatus() != TLcdVisibilityStatus.UNCERTAIN;
  }

  @Override
  public ILcdGeoReference getFromPointGeoReference() {
    return fCoverage.getStartPointReference();
  }

  @Override
  public ILcdGeoReference getToPointGeoReference() {
    return fCoverage.getEndPointReference();
  }

  @Override
  public ALcdTerrainElevationProvider getTerrainElevationProvider() {
    return fTerrainElevationProvider;
  }
}
