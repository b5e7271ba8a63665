package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.util.WeakHashMap;

/**
 * <p>A 3D line in the world, defined by a start point, and an end point, each of which comes with
 * a reference and an altitude mode. This class also holds a step size, which determines the density
 * of sampling points on the line.</p>
 */

public class TLcdP2PCoverage
    implements ILcdP2PCoverage {

  /**
   * Logger shared by every instance of this class; used only for the one-time geoid warnings
   * below.
   */
  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger( TLcdP2PCoverage.class.getName() );
  /**
   * References already warned about, so each reference logs the ABOVE_GEOID warning at most once.
   * Weak keys let a reference be garbage collected once nothing else holds it. The map is static
   * and shared by all instances on all threads, so every access synchronizes on the map itself.
   */
  private static WeakHashMap<ILcdGeoReference, Object> warnedReferences = new WeakHashMap<ILcdGeoReference, Object>();

  private ILcdPoint startPoint;
  private ILcdGeoReference startPointReference;
  private double startPointAltitude;
  private TLcdCoverageAltitudeMode startPointAltitudeMode;

  private ILcdPoint endPoint;
  private ILcdGeoReference endPointReference;
  private double endPointAltitude;
  private TLcdCoverageAltitudeMode endPointAltitudeMode;

  private double stepSize;

  /**
   * Creates a new 3D line in the world, defined by the passed-in parameters, and a step size.
   * @param aStartPoint the start point.
   * @param aStartPointReference the start point's reference.
   * @param aStartPointAltitude the start point's altitude.
   * @param aStartPointAltitudeMode the start point's altitude mode.
   * @param aEndPoint the end point.
   * @param aEndPointReference the end point's reference.
   * @param aEndPointAltitude the end point's altitude.
   * @param aEndPointAltitudeMode the end point's altitude mode.
   * @param aStepSize the step size, i.e. the distance between two adjacent sampling points that are
   *                  to be generated on the line.
   */
  public TLcdP2PCoverage(ILcdPoint aStartPoint,
                         ILcdGeoReference aStartPointReference,
                         double aStartPointAltitude,
                         TLcdCoverageAltitudeMode aStartPointAltitudeMode,
                         ILcdPoint aEndPoint,
                         ILcdGeoReference aEndPointReference,
                         double aEndPointAltitude,
                         TLcdCoverageAltitudeMode aEndPointAltitudeMode,
                         double aStepSize) {
    // All validation and field assignment go through initialize, so the null checks in the private
    // setters apply to every constructed instance.
    initialize(aStartPoint,
               aStartPointReference,
               aStartPointAltitude,
               aStartPointAltitudeMode,
               aEndPoint,
               aEndPointReference,
               aEndPointAltitude,
               aEndPointAltitudeMode,
               aStepSize);
  }

  /**
   * The warnings run before the setters, so a null altitude mode or a null reference fails here
   * with a NullPointerException from equals or getGeodeticDatum, not from the setter's message.
   * The mode is only dereferenced, never compared to null, so a null mode fails first of all.
   */
  private void initialize(ILcdPoint aStartPoint,
                          ILcdGeoReference aStartPointReference,
                          double aStartPointAltitude,
                          TLcdCoverageAltitudeMode aStartPointAltitudeMode,
                          ILcdPoint aEndPoint,
                          ILcdGeoReference aEndPointReference,
                          double aEndPointAltitude,
                          TLcdCoverageAltitudeMode aEndPointAltitudeMode,
                          double aStepSize) {
    // Warns when heights are meant above the geoid but the datum carries no geoid heights. In that
    // case ABOVE_GEOID gives the same result as ABOVE_ELLIPSOID. The coverage is still built.
    synchronized ( warnedReferences ) {
    if ( aStartPointAltitudeMode.equals( TLcdCoverageAltitudeMode.ABOVE_GEOID ) &&
         !aStartPointReference.getGeodeticDatum().hasNonZeroHeights() &&
         !warnedReferences.containsKey( aStartPointReference ) ) {
      sLogger.warn( "Given start point in TLcdP2PCoverage is defined to be ABOVE_GEOID, but the" +
                    " given start point reference contains no geoid information. To prevent this warning, use" +
                    " TLcdGeoidGeodeticDatumFactory to create a geodetic datum with geoid information, or perform calculations ABOVE_ELLIPSOID" +
                    " instead. This warning will not be displayed again for the same start point reference." );
      // The value is never read. Only the key's presence matters for suppressing repeat warnings.
      warnedReferences.put( aStartPointReference, new Object() );
    }

    // Same check as for the start point, sharing the same map. A reference already warned about as
    // a start reference is not warned about again as an end reference.
    if ( aEndPointAltitudeMode.equals( TLcdCoverageAltitudeMode.ABOVE_GEOID ) &&
         !aEndPointReference.getGeodeticDatum().hasNonZeroHeights() &&
         !warnedReferences.containsKey( aEndPointReference ) ) {
      sLogger.warn( "Given end point in TLcdP2PCoverage is defined to be ABOVE_GEOID, but the" +
                    " given end point reference contains no geoid information. To prevent this warning, use" +
                    " TLcdGeoidGeodeticDatumFactory to create a geodetic datum with geoid information, or perform calculations ABOVE_ELLIPSOID" +
                    " instead. This warning will not be displayed again for the same end point reference." );
      warnedReferences.put( aEndPointReference, new Object() );
    }
    }

    // Each setter rejects null with a NullPointerException. Altitudes and step size are stored
    // unchecked, so zero, negative or NaN values are accepted.
    setStartPoint( aStartPoint );
    setStartPointReference( aStartPointReference );
    setStartPointAltitude( aStartPointAltitude );
    setStartPointAltitudeMode( aStartPointAltitudeMode );
    setEndPoint( aEndPoint );
    setEndPointReference( aEndPointReference );
    setEndPointAltitude( aEndPointAltitude );
    setEndPointAltitudeMode( aEndPointAltitudeMode );
    setStepSize( aStepSize );
  }

  /**
   * Returns this line's start point.
   * @return this line's start point.
   */
  @Override
  public ILcdPoint getStartPoint() {
    return startPoint;
  }

  /**
   * Setters are private, so after construction the coverage can change only through clone.
   */
  private void setStartPoint( ILcdPoint aStartPoint ) {
    if ( aStartPoint == null ) {
      throw new NullPointerException( "A point-to-point coverage requires a non null start point." );
    }

    startPoint = aStartPoint;
  }

  /**
   * Returns this line's start point's altitude mode.
   * @return this line's start point's altitude mode.
   */
  @Override
  public TLcdCoverageAltitudeMode getStartPointAltitudeMode() {
    return startPointAltitudeMode;
  }

  private void setStartPointAltitudeMode( TLcdCoverageAltitudeMode aStartPointAltitudeMode ) {
    if ( aStartPointAltitudeMode == null ) {
      throw new NullPointerException( "A point-to-point coverage requires a non null start point altitude mode." );
    }

    startPointAltitudeMode = aStartPointAltitudeMode;
  }

  /**
   * Returns this line's start point's altitude.
   * @return this line's start point's altitude.
   */
  @Override
  public double getStartPointAltitude() {
    return startPointAltitude;
  }

  private void setStartPointAltitude( double aStartPointAltitude ) {
    startPointAltitude = aStartPointAltitude;
  }

  /**
   * Returns this line's start point's reference.
   * @return this line's start point's reference.
   */
  @Override
  public ILcdGeoReference getStartPointReference() {
    return startPointReference;
  }

  private void setStartPointReference( ILcdGeoReference aStartPointReference ) {
    if ( aStartPointReference == null ) {
      throw new NullPointerException( "A point-to-point coverage requires a non null start point reference." );
    }

    startPointReference = aStartPointReference;
  }

  /**
   * Returns this line's end point.
   * @return this line's end point.
   */
  @Override
  public ILcdPoint getEndPoint() {
    return endPoint;
  }

  private void setEndPoint( ILcdPoint aEndPoint ) {
    if ( aEndPoint == null ) {
      throw new NullPointerException( "A point-to-point coverage requires a non null end point." );
    }

    endPoint = aEndPoint;
  }

  /**
   * Returns this line's end point's altitude mode.
   * @return this line's end point's altitude mode.
   */
  @Override
  public TLcdCoverageAltitudeMode getEndPointAltitudeMode() {
    return endPointAltitudeMode;
  }

  private void setEndPointAltitudeMode( TLcdCoverageAltitudeMode aEndPointAltitudeMode ) {
    if ( aEndPointAltitudeMode == null ) {
      throw new NullPointerException( "A point-to-point coverage requires a non null end point altitude mode." );
    }

    endPointAltitudeMode = aEndPointAltitudeMode;
  }

  /**
   * Returns this line's end point's altitude.
   * @return this line's end point's altitude.
   */
  @Override
  public double getEndPointAltitude() {
    return endPointAltitude;
  }

  private void setEndPointAltitude( double aEndPointAltitude ) {
    endPointAltitude = aEndPointAltitude;
  }

  /**
   * Returns this line's end point's reference.
   * @return this line's end point's reference.
   */
  @Override
  public ILcdGeoReference getEndPointReference() {
    return endPointReference;
  }

  private void setEndPointReference( ILcdGeoReference aEndPointReference ) {
    if ( aEndPointReference == null ) {
      throw new NullPointerException( "A point-to-point coverage requires a non null end point reference." );
    }

    endPointReference = aEndPointReference;
  }

  /**
   * Returns the step size, i.e. the distance between two adjacent sampling points that are to be
   * generated on the line.
   * @return the step size, i.e. the distance between two adjacent sampling points that are to be
   *         generated on the line.
   */
  @Override
  public double getStepSize() {
    return stepSize;
  }

  private void setStepSize( double aStepSize ) {
    stepSize = aStepSize;
  }

  /**
   * Value equality over all nine fields. Doubles are compared with ==, so NaN never equals NaN,
   * and 0.0 equals -0.0.
   */
  @Override
  public boolean equals( Object aObject ) {
    // Same instance:
    if ( aObject == this ) {
      return true;
    }
    // If the object is of another type, don't bother further:
    if ( !( aObject instanceof TLcdP2PCoverage ) ) {
      return false;
    }

    TLcdP2PCoverage coverage = (TLcdP2PCoverage) aObject;

    return startPoint.equals( coverage.startPoint ) && startPointReference.equals( coverage.startPointReference )
        && ( startPointAltitude == coverage.startPointAltitude )
        && startPointAltitudeMode.equals( coverage.startPointAltitudeMode )
        && endPoint.equals( coverage.endPoint ) && endPointReference.equals( coverage.endPointReference )
        && ( endPointAltitude == coverage.endPointAltitude )
        && endPointAltitudeMode.equals( coverage.endPointAltitudeMode )
        && ( stepSize == coverage.stepSize );
  }

  /**
   * This method computes the hash code for this coverage.
   *
   * @return the hash code.
   */
  @Override
  public int hashCode() {
    // Standard 31-multiplier hash. Every field compared in equals takes part, so equal coverages
    // get equal hash codes.
    int result;
    long temp;
    result = startPoint.hashCode();
    result = 31 * result + startPointReference.hashCode();
    // The comparison is true for both +0.0 and -0.0, so both hash to 0L. This keeps the hash
    // consistent with equals, where 0.0 == -0.0. Without it, -0.0 would hash from its distinct bit
    // pattern.
    temp = startPointAltitude != +0.0d ? Double.doubleToLongBits( startPointAltitude ) : 0L;
    result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
    result = 31 * result + startPointAltitudeMode.hashCode();
    result = 31 * result + endPoint.hashCode();
    result = 31 * result + endPointReference.hashCode();
    temp = endPointAltitude != +0.0d ? Double.doubleToLongBits( endPointAltitude ) : 0L;
    result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
    result = 31 * result + endPointAltitudeMode.hashCode();
    temp = stepSize != +0.0d ? Double.doubleToLongBits( stepSize ) : 0L;
    result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
    return result;
  }

  /**
   * super.clone copies every field, including altitudes, modes and step size. Points and
   * references are then replaced with their own clones so the copy does not share mutable points
   * with the original. The setters rerun the null checks on the cloned values.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    TLcdP2PCoverage clone = (TLcdP2PCoverage) super.clone();
    clone.setStartPoint( (ILcdPoint) getStartPoint().clone() );
    clone.setStartPointReference( (ILcdGeoReference) getStartPointReference().clone() );
    clone.setEndPoint( (ILcdPoint) getEndPoint().clone() );
    clone.setEndPointReference( (ILcdGeoReference) getEndPointReference().clone() );

    return clone;
  }

}
