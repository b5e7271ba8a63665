package com.luciad.tea;

import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.TLcdOutOfBoundsException;

/**
 * Abstract base class for line-of-sight propagation functions between radars and fixed altitudes.
 */
abstract class RadarCoverageBase implements ILcdLOSPropagationFunction {

  /**
   * Sentinel cell values shared with RadarPropagationBase, which writes UNKNOWN into the radar
   * matrix. They sit near the bottom of the short range, so they cannot be confused with any
   * realistic altitude stored in a matrix cell.
   */
  static final int CONE_OF_SILENCE = -32765;
  static final int VISIBLE = -32764;
  static final int INVISIBLE = -32767;
  static final int UNKNOWN = -32766;

  private static final double HALF_PI = 0.5 * Math.PI;

  private ILcdLOSRadarPropagationFunction radarPropagation;
  private ALcdTerrainElevationProvider terrainProvider;
  private boolean ellipsoidMode;
  private boolean groundMode;
  private double fixedHeight;
  private TLcdCoverageAltitudeMode fixedHeightMode;
  private boolean fixedEllipsoidMode;
  private boolean fixedGroundMode;
  private ILcd3DEditablePoint modelPoint;
  private ILcdGeoReference matrixReference;
  private ILcdLOSCoverageMatrix radarMatrix;

  /**
   * Initializes a new instance with the given radar propagation function and fixed altitude.
   * @param aLOSRadarPropagationFunction A radar propagation function that is used for propagation.
   * @param aFixedHeight Height of the object around which a line-of-sight is to be computed.
   * @param aFixedHeightMode The altitude mode of the fixed height.
   */
  public RadarCoverageBase( ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction,
                            double aFixedHeight,
                            TLcdCoverageAltitudeMode aFixedHeightMode ) {
    // Both the radar function and its altitude mode are required, because every later step
    // converts the radar matrix values out of that mode. ABOVE_OBJECT is rejected for both inputs
    // because no conversion is done for that mode.
    if ( aLOSRadarPropagationFunction == null ) {
      throw new NullPointerException( "The radar propagation function cannot be null." );
    }
    if ( TLcdCoverageAltitudeMode.ABOVE_OBJECT.equals( aLOSRadarPropagationFunction.getAltitudeMode() ) ) {
      throw new IllegalArgumentException( "The radar propagation function cannot use the ABOVE_OBJECT altitude mode." );
    }
    if ( TLcdCoverageAltitudeMode.ABOVE_OBJECT.equals( aFixedHeightMode ) ) {
      throw new IllegalArgumentException( "The altitude mode for the fixed height should not be ABOVE_OBJECT." );
    }

    radarPropagation = aLOSRadarPropagationFunction;
    terrainProvider = aLOSRadarPropagationFunction.getTerrainElevationProvider();
    ellipsoidMode = TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID.equals( radarPropagation.getAltitudeMode() );
    groundMode = TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL.equals( radarPropagation.getAltitudeMode() );

    fixedHeight = aFixedHeight;
    fixedHeightMode = aFixedHeightMode;
    fixedEllipsoidMode = TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID.equals( aFixedHeightMode );
    fixedGroundMode = TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL.equals( aFixedHeightMode );
  }

  @Override
  public void initialize( ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference ) {
    if ( aLOSCoverage == null ) {
      throw new NullPointerException( "The line-of-sight coverage cannot be null." );
    }
    if ( aMatrixReference == null ) {
      throw new NullPointerException( "The matrix reference cannot be null." );
    }

    // The radar function must be initialized before its matrix is created. Its propagation results
    // are read back from radarMatrix, one azimuth at a time, in applyForAzimuthSFCT.
    radarPropagation.initialize( aLOSCoverage, aMatrixReference );
    radarMatrix = radarPropagation.createLOSCoverageMatrix( aLOSCoverage, aMatrixReference );

    try {
      double center_point_elevation = terrainProvider.retrieveElevationAt( aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference() );
      if ( !terrainProvider.isValidElevation( center_point_elevation ) ) {
        throw new IllegalArgumentException( "Not a correct elevation value found for the computation point." );
      }
      double center_point_height = TLinTeaElevationUtil.retrieveAltitude( aLOSCoverage.getCenterPointAltitude(), aLOSCoverage.getCenterPointAltitudeMode(), center_point_elevation, terrainProvider.getAltitudeMode(), aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference(), terrainProvider.getAltitudeMode() );
      // A center point whose altitude resolves below the terrain elevation at that spot is
      // rejected. Coverage is only computed from a point on or above the ground.
      if ( center_point_elevation > center_point_height ) {
        throw new IllegalArgumentException( "The computation point is located underneath the terrain." );
      }

      // The matrix reference is assumed to be an ILcdModelReference. This single editable point is
      // reused by retrieveTerrainAltitude for every cell, so calls on one instance must not run
      // concurrently.
      modelPoint = ( (ILcdModelReference) aMatrixReference ).makeModelPoint().cloneAs3DEditablePoint();
      matrixReference = aMatrixReference;
      GeoReferenceProjector.transformPoint( aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference(), matrixReference, modelPoint );

      // The center height is converted to height above ellipsoid, the unit that computeCoverage
      // and the bounds geometry expect.
      double model_point_height = TLinTeaElevationUtil.retrieveAltitude( center_point_height, terrainProvider.getAltitudeMode(), aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference(), TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID, modelPoint, matrixReference );
      computeCoverage( aLOSCoverage, modelPoint, matrixReference, model_point_height, radarPropagation.getKFactor() );
    }
    catch ( TLcdOutOfBoundsException e ) {
      throw new IllegalArgumentException( "The center point cannot be converted to the target reference." );
    }
  }

  @Override
  public void applyForAzimuthSFCT( double aAzimuth, ILcdLOSCoverageMatrix aLOSCoverageMatrixSFCT ) {
    // The radar function fills the same column of radarMatrix first; that column is then read back
    // cell by cell below.
    radarPropagation.applyForAzimuthSFCT( aAzimuth, radarMatrix );

    HeightBounds entry = getHeightBounds( aAzimuth );
    // Without precomputed bounds for this azimuth, the target matrix is left untouched.
    if ( entry == null ) {
      return;
    }

    // Once a cell has been marked INVISIBLE, every later out-of-bounds cell on the radial is also
    // INVISIBLE rather than CONE_OF_SILENCE, so the cone is only reported before the first blocked
    // cell.
    boolean was_invisible = false;
    double fixed_height = fixedHeight;

    int azimuth_index = aLOSCoverageMatrixSFCT.getColumn( aAzimuth );
    for ( int radial_counter = 0; radial_counter < aLOSCoverageMatrixSFCT.getRowCount(); radial_counter++ ) {
      double radar_value = radarMatrix.getValue( azimuth_index, radial_counter );
      // The INVISIBLE and UNKNOWN sentinels are copied through unchanged and never compared as
      // altitudes.
      if ( radar_value == INVISIBLE ) {
        aLOSCoverageMatrixSFCT.setValue( azimuth_index, radial_counter, INVISIBLE );
        was_invisible = true;
      }
      else if ( radar_value == UNKNOWN ) {
        aLOSCoverageMatrixSFCT.setValue( azimuth_index, radial_counter, UNKNOWN );
      }
      else {
        // The conversion is skipped only when both the radar values and the fixed height are
        // already above the ellipsoid. Terrain is sampled only if either of them is relative to
        // ground.
        if ( !ellipsoidMode || !fixedEllipsoidMode ) {
          double terrain_height = ( groundMode || fixedGroundMode ) ? retrieveTerrainAltitude( aLOSCoverageMatrixSFCT, azimuth_index, radial_counter ) : 0.0;
          radar_value = TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid( radar_value, radarPropagation.getAltitudeMode(), terrain_height, TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID, modelPoint, matrixReference );
          fixed_height = TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid( fixedHeight, fixedHeightMode, terrain_height, TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID, modelPoint, matrixReference );
        }

        // Values outside the vertical-angle bounds are CONE_OF_SILENCE (or INVISIBLE after a
        // blocked cell). Inside the bounds, a fixed height below the minimum radar-visible
        // altitude is INVISIBLE, and otherwise it is VISIBLE.
        radar_value = fixed_height > entry.upperHeights[ radial_counter ] ? was_invisible ? INVISIBLE : CONE_OF_SILENCE :
                      fixed_height < entry.lowerHeights[ radial_counter ] ? was_invisible ? INVISIBLE : CONE_OF_SILENCE :
                      fixed_height < radar_value ? INVISIBLE : VISIBLE;
        aLOSCoverageMatrixSFCT.setValue( azimuth_index, radial_counter, radar_value );
        was_invisible |= radar_value == INVISIBLE;
      }
    }
  }

  /**
   * Computes the coverage for the given center point expressed in a specified reference.
   * @param aLOSCoverage The line-of-sight coverage for which the coverage needs to be computed.
   * @param aModelPoint A model point that represents the calculation point for which the coverage will be computed.
   * @param aModelReference A model reference in which the model point is defined.
   * @param aAboveEllipsoidHeight Height above ellipsoid of the calculation point.
   * @param aKFactor The K-factor applied in the computation.
   **/
  abstract void computeCoverage( ILcdLOSCoverage aLOSCoverage, ILcdPoint aModelPoint, ILcdGeoReference aModelReference, double aAboveEllipsoidHeight, double aKFactor );

  /**
   * Returns the radial array map for the given azimuth.
   * @param aAzimuth The azimuth for which the radial array map is demanded.
   * @return The demanded radial array map.
   **/
  abstract HeightBounds getHeightBounds( double aAzimuth );

  /**
   * Creates a height bounds map entry for the given radial computation parameters.
   * @param aAzimuth The azimuth for which the radial array map is demanded.
   * @param aEarthRadius Earth radius computed from the model point position.
   * @param aKFactor The K-factor applied in the computation.
   * @param aHeightAboveEllipsoid Height above ellipsoid of the calculation point.
   * @param aRadiusMax The distance between the center and the edge of the coverage.
   * @param aRadiusStep The step between two coverage radii.
   * @return A height bounds map entry, corresponding to the given radial computation parameters.
   **/
  HeightBounds createAzimuthBounds( double aAzimuth, double aEarthRadius, double aKFactor, double aHeightAboveEllipsoid, double aRadiusMax, double aRadiusStep ) {
    // One extra slot holds radius zero. For example, aRadiusMax 1000 with aRadiusStep 300 gives
    // ceil(3.33)+1 = 5 entries, at 0, 300, 600, 900 and 1200.
    int radius_step_count = (int) Math.ceil( aRadiusMax / aRadiusStep ) + 1;

    HeightBounds map_entry = new HeightBounds();
    map_entry.upperHeights = new double[ radius_step_count ];
    map_entry.lowerHeights = new double[ radius_step_count ];

    double alpha = computeTiltAngle( aAzimuth );
    // The vertical angles are given in degrees and are offset by the azimuth's tilt, then clamped
    // to [0, PI] radians.
    double min_angle = Math.max( 0.0, radarPropagation.getMinVerticalAngle() * ( Math.PI / 180.0 ) + alpha );
    double max_angle = Math.min( Math.PI, radarPropagation.getMaxVerticalAngle() * ( Math.PI / 180.0 ) + alpha );

    // beta = PI/2 + atan(-cot(angle)), which equals the angle itself for values in (0, PI). The
    // endpoints are special-cased so that tan is never taken at 0 or PI.
    double beta_min = min_angle == 0.0 ? 0.0 : min_angle == Math.PI ? Math.PI : HALF_PI + Math.atan( -1.0 / Math.tan( min_angle ) );
    double beta_max = max_angle == 0.0 ? 0.0 : max_angle == Math.PI ? Math.PI : HALF_PI + Math.atan( -1.0 / Math.tan( max_angle ) );

    // R_tilde is the earth radius scaled by the K-factor. The bound heights come from the law of
    // sines in the triangle formed by the earth center, the radar and the point at arc angle
    // alpha_tilde.
    double R_tilde = aEarthRadius * aKFactor;
    double z0_sin_min = ( R_tilde + aHeightAboveEllipsoid ) * Math.sin( beta_min );
    double z0_sin_max = ( R_tilde + aHeightAboveEllipsoid ) * Math.sin( beta_max );

    final double alpha_tilde_step = aRadiusStep / R_tilde;
    double alpha_tilde = 0.0;

    for ( int radial_index = 0; radial_index < radius_step_count; radial_index++ ) {
      //Min vertical angle
      if ( beta_min == 0.0 ) {
        // beta of 0 means there is no lower limit; once the ray no longer meets the radial
        // (alpha_tilde + beta >= PI), the bound becomes infinite.
        map_entry.lowerHeights[ radial_index ] = Double.NEGATIVE_INFINITY;
      }
      else if ( alpha_tilde + beta_min >= Math.PI ) {
        map_entry.lowerHeights[ radial_index ] = Double.POSITIVE_INFINITY;
      }
      else {
        map_entry.lowerHeights[ radial_index ] = z0_sin_min / Math.sin( Math.PI - alpha_tilde - beta_min ) - R_tilde;
      }

      //Max vertical angle
      if ( beta_max == 0.0 ) {
        map_entry.upperHeights[ radial_index ] = Double.NEGATIVE_INFINITY;
      }
      else if ( alpha_tilde + beta_max >= Math.PI ) {
        map_entry.upperHeights[ radial_index ] = Double.POSITIVE_INFINITY;
      }
      else {
        map_entry.upperHeights[ radial_index ] = z0_sin_max / Math.sin( Math.PI - alpha_tilde - beta_max ) - R_tilde;
      }

      alpha_tilde += alpha_tilde_step;
    }

    return map_entry;
  }

  /**
   * Helper class to store the maximum and minimum allowed altitudes on each radial points.
   **/
  static class HeightBounds {
    double[] lowerHeights;
    double[] upperHeights;
  }

  /**
   * Returns the radar propagation function used for propagation.
   * @return The radar propagation function used for propagation.
   **/
  ILcdLOSRadarPropagationFunction getRadarFunction() {
    return radarPropagation;
  }

  /**
   * Computes the current tilt angle for the given azimuth and the underlying propagation function.
   **/
  private double computeTiltAngle( double aAzimuth ) {
    return RadarPropagationBase.computeRadarTiltAngle( aAzimuth, radarPropagation.getMaxRadarTiltAngle(), radarPropagation.getMaxRadarTiltAzimuth() );
  }

  /**
   * Retrieves the terrain altitude for the given indexes, with respect to the ellipsoid surface.
   **/
  private double retrieveTerrainAltitude( ILcdLOSCoverageMatrix aLOSCoverageMatrix, int aAzimuthIndex, int aRadiusIndex ) {
    // The shared modelPoint is moved here, overwriting its previous position, before the terrain
    // is sampled.
    modelPoint.move2D( aLOSCoverageMatrix.retrieveAssociatedPointX( aAzimuthIndex, aRadiusIndex ), aLOSCoverageMatrix.retrieveAssociatedPointY( aAzimuthIndex, aRadiusIndex ) );
    return TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid( terrainProvider, modelPoint, matrixReference );
  }

}
