package com.luciad.tea;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.geometry.cartesian.TLcdCartesian;
import com.luciad.geometry.cartesian.TLcdGridSegmentScanner;
import com.luciad.geometry.ellipsoidal.TLcdGeodeticSegmentScanner;
import com.luciad.internal.util.logging.TLinFilteredLogger;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.ILcdOnPointFunction;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

/**
 * <p>Class to scan a line in the world in order to generate an elevation profile of the underlying
 * terrain.</p>
 * <p>The line is scanned at regular intervals, which can be specified through the
 * {@code generateTerrainProfile} method. The object that is scanning along is specified in the
 * {@code ILcdOnPointFunction} interface. As each point is generated, a callback message
 * will be sent to the function.</p>
 * <p>The terrain of interest should be set up through a
 * {@link com.luciad.tea.ALcdTerrainElevationProvider ALcdTerrainElevationProvider}.</p>
 */
public class TLcdProfileGenerator {

  /**
   * Not final, because the trace setters below replace the shared logger. That affects every
   * instance.
   */
  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdProfileGenerator.class.getName());

  private TLcdTerrainSegmentScanner terrainScanner;

  private ILcdGeoReference segmentReference;
  private ILcdGeoReference scanReference;

  private TLcdGeodeticSegmentScanner geodeticScanner = new TLcdGeodeticSegmentScanner();
  private TLcdGridSegmentScanner gridScanner = new TLcdGridSegmentScanner();
  private TLcdGeoReference2GeoReference referenceTransformation = new TLcdGeoReference2GeoReference();

  /**
   * Reused scratch objects. A single generator must not be used from several threads or
   * re-entrantly.
   */
  private ProfilePointFunction profilePointFunction = new ProfilePointFunction();
  private TLcdXYZPoint scanStartPoint = new TLcdXYZPoint();
  private TLcdXYZPoint scanEndPoint = new TLcdXYZPoint();

  /**
   * Instantiates this {@code TLcdProfileGenerator}, and a new {@code TLcdTerrainSegmentScanner}
   * with the specified terrain provider. The segment reference will be the same as the one used for
   * scanning, so be sure to set this reference.
   *
   * @param aElevationProvider the terrain provider to use.
   */
  public TLcdProfileGenerator(ALcdTerrainElevationProvider aElevationProvider) {
    terrainScanner = new TLcdTerrainSegmentScanner(aElevationProvider);
  }

  /**
   * Returns the <code>ILcdGeoReference</code> of the segment that is going to be scanned.
   *
   * @return the model reference in which the segment is defined.
   */
  public ILcdGeoReference getSegmentReference() {
    return segmentReference;
  }

  /**
   * Sets the <code>ILcdGeoReference</code> of the segment that is going to be scanned.
   *
   * @param aGeoReference the model reference in which the segment is defined.
   */
  public void setSegmentReference(ILcdGeoReference aGeoReference) {
    // Must be called before generating profiles or measuring distances. Until then scanReference
    // is null and those methods throw a NullPointerException.
    segmentReference = aGeoReference;
    // Computed after segmentReference is stored, because the default provideSegmentScanReference
    // reads it back through the getter.
    scanReference = provideSegmentScanReference();

    if (scanReference instanceof ILcdGeodeticReference) {
      if (sLogger.isTraceEnabled()) {
        sLogger.trace("setupFor(): Found geodetic reference: " + scanReference.getClass().getName());
      }

      geodeticScanner.setGeodeticReference((ILcdGeodeticReference) scanReference);
      terrainScanner.setSegmentScanner(geodeticScanner);

    } else if (scanReference instanceof ILcdGridReference) {
      if (sLogger.isTraceEnabled()) {
        sLogger.trace("setupFor(): Found grid reference: " + scanReference.getClass().getName());
      }

      gridScanner.setGridReference((ILcdGridReference) scanReference);
      terrainScanner.setSegmentScanner(gridScanner);

    } else {
      // Only geodetic and grid scan references are supported. If this throws, segmentReference and
      // scanReference have already been updated, but the scanners and the transformation keep
      // their old setup.
      throw new IllegalArgumentException("Reference not supported: " + scanReference.getClass().getName());
    }

    referenceTransformation.setSourceReference(aGeoReference);
    referenceTransformation.setDestinationReference(scanReference);
  }

  /**
   * Generates a terrain profile along the line between the start and end point, and calls the
   * callback function every <code>aDistanceDelta</code> meters.
   *
   * @param aStartPoint     the start point of the segment.
   * @param aEndPoint       the end point of the segment.
   * @param aDistanceDelta  the distance in meters between two adjacent sampling points on the
   *                        line.
   * @param aFunction       the callback function to call when each sampling point is available.
   *
   */
  public void generateTerrainProfile(ILcdPoint aStartPoint, ILcdPoint aEndPoint, double aDistanceDelta, ILcdOnPointFunction aFunction) {
    // Points are transformed only when the scan reference differs from the segment reference. With
    // the default scan reference, scanning uses the caller's points and function directly.
    if (!scanReference.equals(segmentReference)) {
      try {
        // Convert the points to scan reference:
        referenceTransformation.sourcePoint2destinationSFCT(aStartPoint, scanStartPoint);
        referenceTransformation.sourcePoint2destinationSFCT(aEndPoint, scanEndPoint);

        // Sampled scan points are converted back to the segment reference before reaching the
        // caller's function.
        profilePointFunction.setDelegate(aFunction);

        terrainScanner.scanSegment(aDistanceDelta, scanStartPoint, scanEndPoint, profilePointFunction);

      } catch( TLcdOutOfBoundsException e ) {
        // Ignore
        if (sLogger.isTraceEnabled()) {
          sLogger.trace("Exception", e);
        }
      }

    } else {
      terrainScanner.scanSegment(aDistanceDelta, aStartPoint, aEndPoint, aFunction);
    }
  }

  /**
   * Returns the distance between the two points, in meters. Both points should be described in the
   * reference of the line.
   *
   * @param aStartPoint the first point.
   * @param aEndPoint   the second point.
   *
   * @return the distance between the two points.
   */
  public double modelPointDistance2D(ILcdPoint aStartPoint, ILcdPoint aEndPoint) {
    // Returns 0 when either point cannot be transformed, which looks the same as two identical
    // points.
    double result = 0;

    try {
      referenceTransformation.sourcePoint2destinationSFCT(aStartPoint, scanStartPoint);
      referenceTransformation.sourcePoint2destinationSFCT(aEndPoint, scanEndPoint);

      result = scanPointDistance2D(scanStartPoint, scanEndPoint);
    } catch( TLcdOutOfBoundsException e ) {
      if (sLogger.isTraceEnabled()) {
        sLogger.trace("Exception", e);
      }
    }

    return result;
  }

  /**
   * Returns the distance between the two points, in meters. Both points should be described in the
   * scan reference of the generator.
   *
   * @param aStartPoint the first point.
   * @param aEndPoint   the second point.
   *
   * @return the distance between the two points.
   */
  public double scanPointDistance2D(ILcdPoint aStartPoint, ILcdPoint aEndPoint) {
    return distance2D(aStartPoint, aEndPoint, scanReference);
  }

  /**
   * Geodetic references use the ellipsoid's geodesic distance. Grid references use the planar
   * distance scaled by the unit of measure, so a distance of 3 units at 1000 units of measure
   * becomes 3000.
   */
  protected double distance2D(ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdGeoReference aReference) {
    if (aReference instanceof ILcdGeodeticReference) {
      ILcdEllipsoid ellipsoid = aReference.getGeodeticDatum().getEllipsoid();

      return ellipsoid.geodesicDistance(aStartPoint, aEndPoint);
    } else if (aReference instanceof ILcdGridReference) {
      ILcdGridReference grid_ref = (ILcdGridReference) aReference;

      return TLcdCartesian.distance2D(aStartPoint, aEndPoint) * grid_ref.getUnitOfMeasure();
    } else {
      throw new IllegalArgumentException("Reference not supported: " + aReference.getClass().getName());
    }
  }

  /**
   * Returns the currently used terrain provider.
   * @return the currently used terrain provider.
   * @see ALcdTerrainElevationProvider
   */
  public ALcdTerrainElevationProvider getTerrainElevationProvider() {
    return terrainScanner.getTerrainElevationProvider();
  }

  /**
   * Sets a new terrain provider.
   * @param aElevationProvider the new terrain elevation provider.
   * @see ALcdTerrainElevationProvider
   */
  public void setTerrainElevationProvider(ALcdTerrainElevationProvider aElevationProvider) {
    terrainScanner.setTerrainElevationProvider(aElevationProvider);
  }

  /**
   * Called when {@link #setSegmentReference} is called.
   * Subclasses can change the scan reference using this method.
   * <p>The default implementation returns the same reference as the segment reference.</p>
   */
  protected ILcdGeoReference provideSegmentScanReference() {
    return getSegmentReference();
  }

  /**
   * Return the reference used for the scanning of the segment.
   * @return Reference used for segment scanning.
   */
  public ILcdGeoReference getScanReference() {
    return scanReference;
  }

  /**
   * Converts the passed-in point from the segment reference to the scan
   * reference. The {@code aScanPointSFCT} result point is filled in.
   *
   * @param aModelPoint     the input point.
   * @param aScanPointSFCT  the SFCT of the converted point.
   *
   * @throws TLcdOutOfBoundsException if the point cannot be converted.
   */
  public void modelPoint2ScanPoint(ILcdPoint aModelPoint, ILcd3DEditablePoint aScanPointSFCT) throws TLcdOutOfBoundsException {
    referenceTransformation.sourcePoint2destinationSFCT(aModelPoint, aScanPointSFCT);
  }

  /**
   * Converts the passed-in scan point from the scan reference to the segment
   * reference. The {@code aModelPointSFCT} result point is filled in.
   *
   * @param aScanPoint    the input point in scan reference.
   * @param aModelPointSFCT the SFCT in segment reference of the output point.
   *
   * @throws TLcdOutOfBoundsException if the point cannot be converted.
   */
  public void scanPoint2ModelPoint(ILcdPoint aScanPoint, ILcd3DEditablePoint aModelPointSFCT) throws TLcdOutOfBoundsException {
    referenceTransformation.destinationPoint2sourceSFCT(aScanPoint, aModelPointSFCT);
  }

  /**
   * Indicates whether or not the enabling of the trace switches all instances of this class to
   * trace.
   *
   * @param aClassTraceOn a boolean that indicates whether or not the enabling of the trace switches
   *                      all instances of this class to trace.
   */
  public static void setClassTraceOn( boolean aClassTraceOn ) {
    sLogger = TLinFilteredLogger.setClassTraceOn( sLogger, aClassTraceOn );
  }

  /**
   * Indicates whether the instance is in trace mode.
   *
   * @param aTraceOn a boolean that indicates whether or not the instance should be in trace mode.
   */
  public void setTraceOn( boolean aTraceOn ) {
    sLogger = TLinFilteredLogger.setTraceOn( sLogger, this, aTraceOn );
  }

  /**
   * Returns whether the instance is in trace mode.
   *
   * @return {@code true} if the instance is in trace mode and {@code false} otherwise.
   */
  public boolean isTraceOn() {
    return sLogger.isTraceEnabled();
  }

  /**
   * Adapter that maps each scan-reference point back to the segment reference before calling the
   * delegate. The returned point object is reused for every call.
   */
  private class ProfilePointFunction implements ILcdOnPointFunction {
    private TLcdXYZPoint scanPoint = new TLcdXYZPoint();
    private ILcdOnPointFunction delegateFunction;

    @Override
    public boolean applyOnPoint(ILcdPoint aPoint) throws IllegalArgumentException {
      try {
        // Points that cannot be converted back are dropped, and scanning continues.
        referenceTransformation.destinationPoint2sourceSFCT(aPoint, scanPoint);

        // The delegate's result is returned, so that it can stop the scan.
        return delegateFunction.applyOnPoint(scanPoint);
      } catch( TLcdOutOfBoundsException e ) {
        // Ignore the points that are out of scope:
        if (sLogger.isTraceEnabled()) {
          sLogger.trace("Exception", e);
        }
      }

      return true;
    }

    public void setDelegate(ILcdOnPointFunction aPointFunction) {
      delegateFunction = aPointFunction;
    }
  }

}
