package com.luciad.tea;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.geometry.ILcdSegmentScanner;
import com.luciad.geometry.cartesian.TLcdCartesian;
import com.luciad.geometry.cartesian.TLcdGridSegmentScanner;
import com.luciad.geometry.ellipsoidal.TLcdGeodeticSegmentScanner;
import com.luciad.geometry.ellipsoidal.TLcdRhumblineSegmentScanner;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.internal.util.logging.TLinFilteredLogger;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.ILcdOnPointFunction;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

/**
 * Utility class for the calculation of the 3D length of a segment along a terrain surface.
 * This class uses an {@link ILcdSegmentScanner}
 * object to determine the good way of walking over the segment. This calculation is
 * done in the {@link #terrainDistance(com.luciad.shape.ILcdPoint,com.luciad.reference.ILcdGeoReference,com.luciad.shape.ILcdPoint,com.luciad.reference.ILcdGeoReference,com.luciad.geometry.ILcdSegmentScanner, ALcdTerrainElevationProvider,double)}
 * and {@link #terrainDistance(com.luciad.shape.ILcdPoint,com.luciad.reference.ILcdGeoReference,com.luciad.shape.ILcdPoint,com.luciad.reference.ILcdGeoReference,com.luciad.geometry.ILcdSegmentScanner, ALcdTerrainElevationProvider,double,int,double,double,double)} methods.
 *
 */
public class TLcdTerrainDistanceUtil {
  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdTerrainDistanceUtil.class.getName());

  private static final int UNDEFINED = -1;
  private static final int GEODETIC = 0;
  private static final int GRID = 1;
  private static final int RHUMBLINE = 2;

  /**
   * One shared accumulator and transformation make an instance unusable from several threads at
   * once.
   */
  private TerrainDistanceAccumulator accumulator = new TerrainDistanceAccumulator();

  private ILcdModelModelTransformation modelTransformation = new TLcdGeoReference2GeoReference();

  /**
   * Calculates the 3D length of the segment from <code>aStartPoint</code> to
   * <code>aEndPoint</code> along a terrain surface.
   *
   * @param aStartPoint           the staring point
   * @param aStartPointReference  the reference of the starting point.
   *                              This can be a georeference or a gridreference.
   * @param aEndPoint             the ending point
   * @param aEndPointReference    the reference of the ending point.
   *                              This can be a georeference or a gridreference.
   * @param aSegmentScanner       the scanner specifying the path between the two
   *                              supplied points.
   * @param aTerrainElevationProvider the provider from which the terrain absolute heights
   *                              above the ellipsoid are retrieved.
   * @param aStepSize             the step size between samples of the terrain while iterating. It is
   *                              expressed in the unit of measure of the scanner's georeference.
   *                              For geodetic scanners, the unit of measure of the terrain object
   *                              reference will be used. The accuracy of the return value is
   *                              influenced by this step size.
   * @return the 3D length of the segment between the two supplied points
   * taking the terrain into account. - Double.NaN if
   * one or both of the input points is not in the raster/model
   * of the terrain layer.
   * @see #terrainDistance(com.luciad.shape.ILcdPoint,com.luciad.reference.ILcdGeoReference,com.luciad.shape.ILcdPoint,com.luciad.reference.ILcdGeoReference,com.luciad.geometry.ILcdSegmentScanner, ALcdTerrainElevationProvider,double, int, double, double, double)
   * @see com.luciad.geodesy.ILcdGeodesyFormat#asSegmentScanner
   */
  public double terrainDistance(ILcdPoint aStartPoint,
                                ILcdGeoReference aStartPointReference,
                                ILcdPoint aEndPoint,
                                ILcdGeoReference aEndPointReference,
                                ILcdSegmentScanner aSegmentScanner,
                                ALcdTerrainElevationProvider aTerrainElevationProvider,
                                double aStepSize)
  {
    if (aTerrainElevationProvider == null) {
      throw new NullPointerException("No terrain elevation provider defined.");
    }

    if (aSegmentScanner == null) {
      throw new NullPointerException("No segment scanner defined.");
    }

    // The scanner reference is cast to a model reference both for conversion and for the distance
    // computation.
    ILcdGeoReference scanner_reference = aSegmentScanner.getGeoReference();
    if (scanner_reference == null) {
      throw new NullPointerException("No georeference defined on the segment scanner.");
    }

    ILcdPoint start_point, end_point;
    try {
      start_point = toScannerPoint(aStartPoint, aStartPointReference, (ILcdModelReference)scanner_reference);
      end_point = toScannerPoint(aEndPoint, aEndPointReference, (ILcdModelReference)scanner_reference);
    }
    catch (TLcdOutOfBoundsException e) {
      return Double.NaN;
    }
    return scanDistance(start_point, end_point, aSegmentScanner, aTerrainElevationProvider, aStepSize);
  }

  private ILcdPoint toScannerPoint(ILcdPoint aPoint,
                                   ILcdGeoReference aPointReference,
                                   ILcdModelReference aScannerReference) throws TLcdOutOfBoundsException
  {
    // Points already in the scanner reference are passed through unchanged, skipping the
    // transformation.
    if (aScannerReference.equals(aPointReference)) {
      return aPoint;
    }
    // The target point is made from the scanner reference so it has that reference's point type,
    // then filled by the transformation.
    ILcd3DEditablePoint scanner_point = aScannerReference.makeModelPoint().cloneAs3DEditablePoint();
    modelTransformation.setSourceReference((ILcdModelReference)aPointReference);
    modelTransformation.setDestinationReference(aScannerReference);
    modelTransformation.sourcePoint2destinationSFCT(aPoint, scanner_point);
    return scanner_point;
  }

  private double scanDistance(ILcdPoint aStartPoint,
                              ILcdPoint aEndPoint,
                              ILcdSegmentScanner aSegmentScanner,
                              ALcdTerrainElevationProvider aTerrainElevationProvider,
                              double aStepSize)
  {
    // Resetting before each scan lets repeated refinement passes reuse the accumulator without
    // carrying over distance or count.
    accumulator.reset(aEndPoint, aStepSize);
    accumulator.setReference(aSegmentScanner.getGeoReference());
    accumulator.setTerrainElevationProvider(aTerrainElevationProvider);
    // A scanner of another type keeps the previously set mode, which still decides how the final
    // step is measured.
    if (aSegmentScanner instanceof TLcdRhumblineSegmentScanner) {
      accumulator.setMode(RHUMBLINE);
    }
    else if (aSegmentScanner instanceof TLcdGeodeticSegmentScanner) {
      accumulator.setMode(GEODETIC);
    }
    else if (aSegmentScanner instanceof TLcdGridSegmentScanner) {
      accumulator.setMode(GRID);
    }
    aSegmentScanner.scanSegment(aStepSize, aStartPoint, aEndPoint, accumulator);
    return accumulator.getDistance();
  }

  /**
   * Calculates the 3D length of the segment from <code>aStartPoint</code> to
   * <code>aEndPoint</code> along a terrain surface.
   * <p>
   * This calculation begins with a coarse estimate of an initial step size. Each iteration, it will
   * repeat the calculation using an increasingly smaller step size, until the result does not
   * differ significantly from the earlier iteration anymore, or until the maximum number of samples
   * or the minimum step size is reached.
   *
   * @param aStartPoint            the staring point
   * @param aStartPointReference   the reference of the starting point.
   *                               This can be a georeference or a gridreference.
   * @param aEndPoint              the ending point
   * @param aEndPointReference     the reference of the ending point.
   *                               This can be a georeference or a gridreference.
   * @param aSegmentScanner        the scanner specifying the path between the two
   *                               supplied points.
   * @param aTerrainElevationProvider  the provider from which the terrain absolute heights
   *                               above the ellipsoid are retrieved.
   * @param aStartStepSize         the first step size between samples of the terrain while iterating. It is
   *                               expressed in the unit of measure of the scanner's georeference.
   *                               For geodetic scanners, the unit of measure of the terrain object
   *                               reference will be used.
   * @param aMaximumSamples        the maximum amount of samples to be taken, suggested value: 100
   * @param aAbsoluteTolerance     the absolute tolerance (in units of the terrain referencerence) for the convergence of the result,
   *                               this controls the accuracy of the result, suggested value: 0.1.
   * @param aRelativeTolerance     the relative tolerance for the convergence of the result,
   *                               this controls the accuracy of the result, suggested value: 0.01 (meaning 1%).
   * @param aMinStepSize           then minimum step size between samples of the terrain while iterating. It is
   *                               expressed in the unit of measure of the scanner's georeference.
   *                               For geodetic scanners, the unit of measure of the terrain object
   *                               reference will be used. The accuracy of the return value is
   *                               influenced by this step size.
   * @return the 3D length of the segment between the two supplied points
   * taking the terrain into account. - Double.NaN if
   * one or both of the input points is not in the raster/model
   * of the terrain layer.
   * @see #terrainDistance(com.luciad.shape.ILcdPoint,com.luciad.reference.ILcdGeoReference,com.luciad.shape.ILcdPoint,com.luciad.reference.ILcdGeoReference,com.luciad.geometry.ILcdSegmentScanner, ALcdTerrainElevationProvider,double)
   * @see com.luciad.geodesy.ILcdGeodesyFormat#asSegmentScanner
   */
  public double terrainDistance(ILcdPoint aStartPoint,
                                ILcdGeoReference aStartPointReference,
                                ILcdPoint aEndPoint,
                                ILcdGeoReference aEndPointReference,
                                ILcdSegmentScanner aSegmentScanner,
                                ALcdTerrainElevationProvider aTerrainElevationProvider,
                                double aStartStepSize,
                                int aMaximumSamples,
                                double aAbsoluteTolerance,
                                double aRelativeTolerance,
                                double aMinStepSize)
  {
    int loop_count = 0;
    int point_count = 0;
    // The first step never goes below the minimum, so with a start of 5 and a minimum of 10 a
    // single pass at 10 is done.
    double step_size = Math.max(aStartStepSize, aMinStepSize);
    double coarse_distance = 0.0;
    // The coarse value starts at 0, so the first difference equals the whole first distance and
    // refinement normally runs at least once.
    double refined_distance = terrainDistance(aStartPoint, aStartPointReference, aEndPoint, aEndPointReference, aSegmentScanner, aTerrainElevationProvider, step_size);
    double distance_diff = Math.abs(coarse_distance - refined_distance);

    // Refinement stops as soon as any limit holds; a NaN distance makes the comparisons false and
    // stops it too.
    while (distance_diff > aAbsoluteTolerance &&
           distance_diff > aRelativeTolerance*refined_distance &&
           point_count < aMaximumSamples &&
           step_size > aMinStepSize) {
      coarse_distance = refined_distance;
      // Halving the step about doubles the samples, so for a start of 8 and a minimum of 1 at most
      // 4 passes are made: 8, 4, 2, 1.
      step_size = step_size / 2.0;
      if (step_size < aMinStepSize) {
        step_size = aMinStepSize;
      }
      refined_distance = terrainDistance(aStartPoint, aStartPointReference, aEndPoint, aEndPointReference, aSegmentScanner, aTerrainElevationProvider, step_size);
      // Only the sample count of the latest pass is checked against the maximum, not the total
      // over all passes.
      point_count = accumulator.getPointCount();
      distance_diff = Math.abs(coarse_distance - refined_distance);

      if (sLogger.isTraceEnabled()) {
        sLogger.trace("coarse_distance = " + coarse_distance);
        sLogger.trace("refined_distance = " + refined_distance);
        sLogger.trace("loop_count = " + loop_count);
      }
      loop_count ++;
    }

    if (sLogger.isTraceEnabled()) {
      if (distance_diff <= aAbsoluteTolerance) {
        sLogger.trace("Absolute tolerance reached [" + (loop_count + 1) + " calcs]");
      }
      // Diagnostics only: several limits may be reported for the same run.
      if (distance_diff <= aRelativeTolerance*refined_distance) {
        sLogger.trace("Relative tolerance reached [" + (loop_count + 1) + " calcs]");
      }
      if (point_count >= aMaximumSamples) {
        sLogger.trace("Maximum number of samples reached [" + (loop_count + 1) + " calcs]");
      }
      if (step_size <= aMinStepSize) {
        sLogger.trace("Minimum step size reached [" + (loop_count + 1) + " calcs]");
      }
    }

    return refined_distance;
  }
  /**
   * The supplied transformation is used for every later conversion of points into the scanner
   * reference.
   */
  public void setModelModelTransformation(ILcdModelModelTransformation aModelModelTransformation) {
    modelTransformation = aModelModelTransformation;
  }


  /**
   * Called by the segment scanner for every sampled point, it adds the 3D length of each step from
   * the height change and the horizontal step.
   */
  private static class TerrainDistanceAccumulator implements ILcdOnPointFunction {
    private TLcdXYZPoint lastPoint = new TLcdXYZPoint();
    private double lastHeight = 0.0;
    private double distance = 0.0;
    private int pointCount = 0;
    private ILcdGeoReference reference;
    private ALcdTerrainElevationProvider terrainElevationProvider;
    private int mode = UNDEFINED;
    private TLcdXYZPoint endPoint = new TLcdXYZPoint();
    private double stepSize;

    public void reset(ILcdPoint aEndPoint, double aStepSize) {
      distance = 0.0;
      lastHeight = 0.0;
      endPoint.move3D(aEndPoint);
      stepSize = aStepSize;
      pointCount = 0;
    }

    public void setReference(ILcdGeoReference aReference) {
      reference = aReference;
    }

    public void setMode(int aMode) {
      mode = aMode;
    }

    public void setTerrainElevationProvider(ALcdTerrainElevationProvider aTerrainElevationProvider) {
      terrainElevationProvider = aTerrainElevationProvider;
    }

    @Override
    public boolean applyOnPoint(ILcdPoint aPoint) {
      // Counted before the NaN check, so points seen after a failure still count toward the sample
      // limit.
      pointCount++;

      // Once a sample had no valid elevation the distance stays NaN for the rest of the scan.
      if (Double.isNaN(distance)) {
        return true;
      }

      double height = TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid(terrainElevationProvider, aPoint, reference);

      if (!terrainElevationProvider.isValidElevation(height)) {
        distance = Double.NaN;
        return true;
      }

      // The first point only sets the starting height and position; distance starts with the
      // second sample.
      if (pointCount > 1) {

        // Every interior step is taken to be exactly the step size in length; only the final step
        // is measured.
        double flat_distance = stepSize;

        // While sampling double points in the geographic reference, each sampled point's x and y coordinate may have small floating-point round-off
        // We work around this by only applying the stepsize setting for all points except the last one, which receives its distance
        // value by determining the distance between the last 2 sampled points
        if (endPoint.getX() == aPoint.getX() && endPoint.getY() == aPoint.getY()) {
          flat_distance = computeDistance(lastPoint, aPoint);
        }

        double delta_height = height - lastHeight;
        // For example, a step of 30 with a height change of 40 adds sqrt(40*40 + 30*30) = 50.
        distance += Math.sqrt(delta_height * delta_height + flat_distance * flat_distance);
      }
      
      lastPoint.move3D(aPoint);
      lastHeight = height;
      return true;
    }

    public double getDistance() {
      return distance;
    }
    
    public int getPointCount() {
      return pointCount;
    }

    private double computeDistance(ILcdPoint aP1, ILcdPoint aP2) {
      ILcdEllipsoid ellipsoid = reference.getGeodeticDatum().getEllipsoid();
      switch (mode) {
      case GEODETIC:
        return ellipsoid.geodesicDistance(aP1, aP2);
      case GRID:
        // A grid reference measures in its own units, so the plane distance is multiplied by the
        // unit of measure to match the height units.
        if (reference instanceof ILcdGridReference) {
          double uom = ((ILcdGridReference)reference).getUnitOfMeasure();
          return TLcdCartesian.distance2D(aP1, aP2)*uom;
        }
        else {
          return ellipsoid.geodesicDistance(aP1, aP2);
        }
      case RHUMBLINE:
        return ellipsoid.rhumblineDistance(aP1, aP2);
      default:
        // Undefined mode adds no horizontal length to the last step; only its height change is
        // counted.
        return 0.0;
      }
    }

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

}
