package com.luciad.tea.viewshed;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

/**
 * Viewshed that returns 1 for points inside a horizontal arc and a vertical angle range around
 * the observer, and 0 elsewhere.
 *
 * @see TLcdPositionalViewshedObserver TLcdPositionalViewshedObserver
 *
 */
public class TLcdConeOfSilenceViewshed implements ILcdViewshed {

  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger( TLcdConeOfSilenceViewshed.class.getName() );

  private TLcdPositionalViewshedObserver observer;
  private double angleStart;
  private double angleArc;
  private double minVerticalAngle;
  private double maxVerticalAngle;
  ILcdGeoReference horizontalReference;
  private double referenceAzimuth;
  private ViewshedTransform transform;
  private ILcdModelModelTransformation modelTransformation;

  /**
   * <p>Creates a new viewshed. Angles are expressed in degrees. If aAngleArc is 360 or more,
   * no horizontal restriction is applied.</p>
   *
   * @param aPositionalObserver the observer around which the visibility is determined.
   * @param aAngleStart         the start angle of the horizontal arc.
   * @param aAngleArc           the extent of the horizontal arc.
   * @param aMinVerticalAngle   the minimal vertical angle.
   * @param aMaxVerticalAngle   the maximal vertical angle.
   * @param aHorAngleReference  the reference in which the start angle is determined.
   * @param aModelModelTransformation the transformation from the horizontal angle reference to the observer's space.
   */
  public TLcdConeOfSilenceViewshed( TLcdPositionalViewshedObserver aPositionalObserver,
                                    double aAngleStart, double aAngleArc,
                                    double aMinVerticalAngle, double aMaxVerticalAngle,
                                    ILcdGeoReference aHorAngleReference, ILcdModelModelTransformation aModelModelTransformation ) {
    // The transform must exist before updateCone, which sets its eye point.
    this.transform = new PositionalTransform();
    this.observer = aPositionalObserver;
    this.angleStart = aAngleStart;
    this.angleArc = aAngleArc;
    this.minVerticalAngle = aMinVerticalAngle;
    this.maxVerticalAngle = aMaxVerticalAngle;
    this.horizontalReference = aHorAngleReference;
    this.modelTransformation = aModelModelTransformation;
    // The reference azimuth is derived from the current angles, so every setter that changes the
    // cone calls updateCone.
    updateCone();
  }

  /**
   * Sets the start angle of the horizontal arc.
   *
   * @param aAngleStart the start angle of the horizontal arc.
   */
  public void setAngleStart( double aAngleStart ) {
    this.angleStart = aAngleStart;
    updateCone();
  }

  /**
   * Sets the extent of the horizontal arc.
   *
   * @param aAngleArc the extent of the horizontal arc.
   */
  public void setAngleArc( double aAngleArc ) {
    this.angleArc = aAngleArc;
    updateCone();
  }

  /**
   * Sets the minimal vertical angle.
   *
   * @param aMinVerticalAngle the minimal vertical angle.
   */
  public void setMinVerticalAngle( double aMinVerticalAngle ) {
    this.minVerticalAngle = aMinVerticalAngle;
    updateCone();
  }

  /**
   * Sets the maximal vertical angle.
   *
   * @param aMaxVerticalAngle the maximal vertical angle.
   */
  public void setMaxVerticalAngle( double aMaxVerticalAngle ) {
    this.maxVerticalAngle = aMaxVerticalAngle;
    updateCone();
  }

  /**
   * Returns the start angle of the horizontal arc.
   *
   * @return the start angle of the horizontal arc.
   */
  public double getAngleStart() {
    return angleStart;
  }

  /**
   * Returns the extent of the horizontal arc.
   *
   * @return the extent of the horizontal arc.
   */
  public double getAngleArc() {
    return angleArc;
  }

  /**
   * Returns the minimal vertical angle.
   *
   * @return the minimal vertical angle.
   */
  public double getMinVerticalAngle() {
    return minVerticalAngle;
  }

  /**
   * Returns the maximal vertical angle.
   *
   * @return the maximal vertical angle.
   */
  public double getMaxVerticalAngle() {
    return maxVerticalAngle;
  }

  // Recomputes the azimuth of the start angle in the observer's local space
  private void updateCone() {
    transform.setEyePoint( observer.getObserverPoint() );
    // horizontalReference must also be an ILcdModelReference because of the cast below.
    ILcdEllipsoid ellipsoid = horizontalReference.getGeodeticDatum().getEllipsoid();
    ILcd3DEditablePoint modelPoint1 = ( (ILcdModelReference) horizontalReference ).makeModelPoint().cloneAs3DEditablePoint();
    try {
      // If a transformation fails, only a warning is logged, and the unchanged point is used for
      // the rest of the calculation.
      modelTransformation.destinationPoint2sourceSFCT( observer.getObserverPoint(), modelPoint1 );
    } catch ( TLcdOutOfBoundsException e ) {
      sLogger.warn( "Could not transform point using transformation ["+ modelTransformation + "]", e );
    }
    ILcd3DEditablePoint modelPoint2 = ( (ILcdModelReference) horizontalReference ).makeModelPoint().cloneAs3DEditablePoint();
    // A point 100 units along the start azimuth, moved into the observer's local space, gives the
    // start direction as an accel-space X value.
    ellipsoid.geodesicPointSFCT( modelPoint1, 100, angleStart, modelPoint2 );
    TLcdXYZPoint worldPoint2 = new TLcdXYZPoint();
    try {
      modelTransformation.sourcePoint2destinationSFCT( modelPoint2, worldPoint2 );
    } catch ( TLcdOutOfBoundsException e ) {
      sLogger.warn( "Could not transform point using transformation ["+ modelTransformation + "]", e );
    }
    transform.projectToPlane( worldPoint2, worldPoint2 );
    transform.toEyeFrame( worldPoint2, worldPoint2 );
    referenceAzimuth = worldPoint2.getX();
  }

  @Override
  public double getVisibility( ILcdPoint aPoint ) {
    // r is the distance from the eye to the point and is used to normalise the local Z value into
    // the cosine of the inclination.
    double r = ViewshedGeometry.distance( aPoint, transform.getEyePoint() );
    TLcdXYZPoint point = new TLcdXYZPoint();
    transform.projectToPlane( aPoint, point );
    // An arc of 360 or more means no horizontal restriction, so no azimuth test is made.
    if ( angleArc < 360 ) {
      // radians to degrees
      double lon = 57.29577951308232 * Math.atan2( point.getY(), point.getX() );
      // Counter-clockwise offsets from the reference azimuth larger than the arc are outside the
      // cone. With a reference of 350 and a point at 10, the offset is 20.
      if ( angularDistance( referenceAzimuth, lon ) > angleArc ) {
        return 0;
      }
    }
    // Bounds of 0 and 180 cover every inclination, so the vertical test is skipped.
    if ( minVerticalAngle != 0 || maxVerticalAngle != 180 ) {
      // The value is clamped to [-1, 1] so that rounding cannot push acos out of its domain. A
      // point straight above the eye, with z/r = 1, gives 180, and one straight below gives 0.
      double inclination = 180 - ( 57.29577951308232 ) * Math.acos( ViewshedGeometry.clamp( point.getZ() / r, -1, 1 ) );
      if ( inclination > maxVerticalAngle || inclination < minVerticalAngle ) {
        return 0;
      }
    }
    return 1;
  }

  /**
   * Returns <code>null</code>.
   *
   * @return <code>null</code>.
   */
  @Override
  public ILcdGeoReference getReference() {
    return null;
  }

  /**
   * <p>Calculates the counter-clockwise distance from the start angle to the end angle (in degrees),
   * in the range [0, 360).</p>
   *
   * @param aStartAngle the angle from which to start counting.
   * @param aEndAngle   the angle to which the distance is calculated.
   *
   * @return the angular distance of the first given angle to the second given angle.
   */
  private static double angularDistance( double aStartAngle, double aEndAngle ) {
    aStartAngle = mod( aStartAngle, 360 );
    aEndAngle = mod( aEndAngle, 360 );
    return mod( aEndAngle - aStartAngle, 360 );
  }

  /**
   * mod maps any finite value into [0, aRange). For example, -30 becomes 330 and 725 becomes 5.
   */
  private static double mod( double aValue, double aRange ) {
    if ( aValue < 0 ) {
      aValue = aValue + ( (long) ( -aValue / aRange ) + 1 ) * aRange;
    }
    if ( aValue >= aRange ) {
      aValue = aValue - ( (long) ( ( aValue - aRange ) / aRange ) + 1 ) * aRange;
    }
    return aValue;
  }

}
