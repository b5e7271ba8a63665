package com.luciad.tea;

import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.TLcdOutOfBoundsException;

/**
 * Abstract base class for line-of-sight propagation functions between radars and the ground.
 */
abstract class RadarPropagationBase implements ILcdLOSRadarPropagationFunction {

  /**
   * The formulas below use the q slope form: a point at (x, z) relative to the earth center has q
   * = (z - sphereRadius) / x, and the sight angle beta is PI/2 + atan(q).
   */
  private static final double HALF_PI = 0.5 * Math.PI;

  private ALcdTerrainElevationProvider terrainProvider;
  private TLcdCoverageAltitudeMode altitudeMode;
  private double minVerticalAngle;
  private double maxVerticalAngle;
  private double maxRadarTiltAngle;
  private double maxRadarTiltAzimuth;
  private double kFactor;
  private ILcd3DEditablePoint modelPoint;
  private ILcdGeoReference matrixReference;

  /**
   * Initializes a new instance with the given terrain provider, max and min vertical tilt angles, max radar tilt angle and azimuth,
   * & K-factor.
   * @param aTerrainElevationProvider Terrain provider used with this propagation function.
   * @param aAltitudeMode Altitude mode in which the provided terrain elevation must be interpreted.
   * @param aMinVerticalAngle Minimum vertical relative angle of the vertically tilted picture (between 0 & 180 degrees).
   * @param aMaxVerticalAngle Maximum vertical relative angle of the vertically tilted picture (between 0 & 180 degrees).
   * @param aMaxRadarTiltAngle Max tilt deviation angle from the horizontal, achieved in the max radar tilt azimuth (between 0 & 90 degrees).
   * @param aMaxRadarTiltAzimuth Angle from the north, on which the radar tilt reaches aMaxRadarTiltAngle.
   * @param aKFactor The K-factor applied in the computation.
   **/
  public RadarPropagationBase( ALcdTerrainElevationProvider aTerrainElevationProvider,
                               TLcdCoverageAltitudeMode aAltitudeMode,
                               double aMinVerticalAngle,
                               double aMaxVerticalAngle,
                               double aMaxRadarTiltAngle,
                               double aMaxRadarTiltAzimuth,
                               double aKFactor ) {
    if ( aTerrainElevationProvider == null ) {
      throw new NullPointerException( "The elevation provider cannot be null." );
    }
    if ( TLcdCoverageAltitudeMode.ABOVE_OBJECT.equals( aAltitudeMode ) ) {
      throw new IllegalArgumentException( "The specified altitude mode cannot be ABOVE_OBJECT." );
    }
    // The vertical angles are in degrees within [0, 180] and the tilt within [0, 90].
    // computeRadarTiltAngle relies on the tilt range to special-case 0 and 90. A K-factor of zero
    // or less would make the effective radius non-positive, and alpha_tilde_step would divide by
    // it.
    if ( !( 0.0 <= aMinVerticalAngle && aMinVerticalAngle <= 180.0 ) ) {
      throw new IllegalArgumentException( "Calculating a radar coverage is only possible for a min vertical angle between 0 and 180 degrees." );
    }
    if ( !( 0.0 <= aMaxVerticalAngle && aMaxVerticalAngle <= 180.0 ) ) {
      throw new IllegalArgumentException( "Calculating a radar coverage is only possible for a max vertical angle between 0 and 180 degrees." );
    }
    if ( !( 0.0 <= aMaxRadarTiltAngle && aMaxRadarTiltAngle <= 90.0 ) ) {
      throw new IllegalArgumentException( "Calculating a radar coverage is only possible for a radar tilt angle between 0 and 90 degrees." );
    }
    if ( aKFactor <= 0.0 ) {
      throw new IllegalArgumentException( "Calculating a radar coverage is only possible for a strictly positive K-factor." );
    }

    terrainProvider = aTerrainElevationProvider;
    altitudeMode = aAltitudeMode;
    minVerticalAngle = aMinVerticalAngle;
    maxVerticalAngle = aMaxVerticalAngle;
    maxRadarTiltAngle = aMaxRadarTiltAngle;
    maxRadarTiltAzimuth = aMaxRadarTiltAzimuth;
    kFactor = aKFactor;
  }

  @Override
  public void initialize( ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference ) {
    if ( aLOSCoverage == null ) {
      throw new NullPointerException( "The line-of-sight coverage cannot be null." );
    }
    if ( aMatrixReference == null ) {
      throw new NullPointerException( "The matrix reference cannot be null." );
    }

    try {
      double center_point_elevation = terrainProvider.retrieveElevationAt( aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference() );
      if ( !terrainProvider.isValidElevation( center_point_elevation ) ) {
        throw new IllegalArgumentException( "Not a correct elevation value found for the computation point." );
      }
      double center_point_height = TLinTeaElevationUtil.retrieveAltitude( aLOSCoverage.getCenterPointAltitude(), aLOSCoverage.getCenterPointAltitudeMode(), center_point_elevation, terrainProvider.getAltitudeMode(), aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference(), terrainProvider.getAltitudeMode() );
      // A center point below the terrain is rejected, the same check as in RadarCoverageBase.
      if ( center_point_elevation > center_point_height ) {
        throw new IllegalArgumentException( "The computation point is located underneath the terrain." );
      }

      // The matrix reference must be an ILcdModelReference. modelPoint is reused by every
      // retrieveTerrainAltitude call.
      modelPoint = ( (ILcdModelReference) aMatrixReference ).makeModelPoint().cloneAs3DEditablePoint();
      matrixReference = aMatrixReference;
      GeoReferenceProjector.transformPoint( aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference(), matrixReference, modelPoint );
      double model_point_height = TLinTeaElevationUtil.retrieveAltitude( center_point_height, terrainProvider.getAltitudeMode(), aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference(), TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID, modelPoint, matrixReference );
      computeCoverage( aLOSCoverage, modelPoint, matrixReference, model_point_height, kFactor );
    }
    catch ( TLcdOutOfBoundsException e ) {
      throw new IllegalArgumentException( "The center point cannot be converted to the target reference." );
    }
  }

  @Override
  public void applyForAzimuthSFCT( double aAzimuth, ILcdLOSCoverageMatrix aLOSCoverageMatrixSFCT ) {
    // An azimuth without a table leaves the matrix untouched.
    AzimuthTable entry = getAzimuthTable( aAzimuth );
    if ( entry == null ) {
      return;
    }

    //Precalculated values?
    boolean precalculatedValues = entry.angleComplements != null;

    //The vertical angles need to be converted to spherical angles
    double alpha = computeTiltAngle( aAzimuth );
    double min_angle = Math.max( 0.0, minVerticalAngle * ( Math.PI / 180.0 ) + alpha );
    double max_angle = Math.min( Math.PI, maxVerticalAngle * ( Math.PI / 180.0 ) + alpha );

    // q is the slope whose beta is the angle. At angle 0, -MAX_VALUE stands in for the minus
    // infinity of -cot(0). q_max starts at the lower bound, so the horizon never dips below the
    // minimum vertical angle.
    double q_min_bounds = min_angle == 0.0 ? -Double.MAX_VALUE : -1.0 / Math.tan( min_angle );
    double q_max_bounds = max_angle == 0.0 ? -Double.MAX_VALUE : -1.0 / Math.tan( max_angle );

    double q_max = q_min_bounds;
    double beta = HALF_PI + Math.atan( q_max );
    double z0_sin = entry.sphereRadius * Math.sin( beta );

    boolean unknown = false;
    // Radials are spaced by arc angle radiusStep / effectiveRadius. For example, a step of 100 on
    // an effective radius of 8,500,000 gives about 1.18e-5 rad per row.
    final double alpha_tilde_step = entry.radiusStep / entry.effectiveRadius;
    double alpha_tilde = 0.0;

    int azimuth_index = aLOSCoverageMatrixSFCT.getColumn( aAzimuth );
    for ( int radial_counter = 0; radial_counter < aLOSCoverageMatrixSFCT.getRowCount(); radial_counter++ ) {

      double terrain_height = retrieveTerrainAltitude( aLOSCoverageMatrixSFCT, azimuth_index, radial_counter );

      if ( terrainProvider.isValidElevation( terrain_height ) ) { //Terrain is checked

        double x, z;
        if ( precalculatedValues ) {
          x = ( entry.effectiveRadius + terrain_height ) * entry.sinAlpha[ radial_counter ];
          z = ( entry.effectiveRadius + terrain_height ) * entry.cosAlpha[ radial_counter ];
        }
        else {
          x = ( entry.effectiveRadius + terrain_height ) * Math.sin( alpha_tilde );
          z = ( entry.effectiveRadius + terrain_height ) * Math.cos( alpha_tilde );
        }

        // Once the terrain slope exceeds the maximum vertical angle, the beam is above its upper
        // limit, so processing stops and the remaining cells of the column are left as they were.
        double q = ( z - entry.sphereRadius ) / x;
        if ( q > q_max_bounds ) {
          return;
        }

        // After the first missing terrain sample, every later cell on the radial is UNKNOWN,
        // because shadowing beyond the gap cannot be determined.
        if ( unknown ) {
          aLOSCoverageMatrixSFCT.setValue( azimuth_index, radial_counter, RadarCoverageBase.UNKNOWN );
        }
        else {
          // q_max is the steepest terrain slope seen so far, i.e. the horizon of the radial. It
          // only grows, so the visible altitude is monotone in the blocking geometry.
          if ( q > q_max ) {
            q_max = q;
            beta = HALF_PI + Math.atan( q_max );
            z0_sin = entry.sphereRadius * Math.sin( beta );
          }

          //Computing the maximum allowed altitude:
          double gamma;
          if ( precalculatedValues ) {
            gamma = entry.angleComplements[ radial_counter ] - beta;
          }
          else {
            gamma = Math.PI - alpha_tilde - beta;
          }
          // gamma < 0 means the horizon ray never reaches this radius, so any altitude is blocked.
          // The result is clamped to at least the terrain and then converted to the function's
          // altitude mode.
          double altitude = gamma < 0.0 ? Double.MAX_VALUE : z0_sin / Math.sin( gamma ) - entry.effectiveRadius;
          aLOSCoverageMatrixSFCT.setValue( azimuth_index, radial_counter, TLinTeaElevationUtil.retrieveAltitude( Math.max( altitude, terrain_height ), TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID, terrain_height, TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID, modelPoint, matrixReference, altitudeMode ) );
        }
      }
      else { //Terrain is missing
        // UNKNOWN is written here and also latches for the rest of the radial.
        aLOSCoverageMatrixSFCT.setValue( azimuth_index, radial_counter, RadarCoverageBase.UNKNOWN );
        unknown = true;
      }

      alpha_tilde += alpha_tilde_step;
    }
  }

  @Override
  public TLcdCoverageAltitudeMode getAltitudeMode() {
    return altitudeMode;
  }

  @Override
  public double getKFactor() {
    return kFactor;
  }

  @Override
  public double getMaxVerticalAngle() {
    return maxVerticalAngle;
  }

  @Override
  public double getMinVerticalAngle() {
    return minVerticalAngle;
  }

  @Override
  public double getMaxRadarTiltAngle() {
    return maxRadarTiltAngle;
  }

  @Override
  public double getMaxRadarTiltAzimuth() {
    return maxRadarTiltAzimuth;
  }

  /**
   * Returns the used terrain elevation provider of this propagation function. No defensive copy of the terrain provider is made.
   * @return The used terrain elevation provider.
   **/
  @Override
  public ALcdTerrainElevationProvider getTerrainElevationProvider() {
    return terrainProvider;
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
  abstract AzimuthTable getAzimuthTable( double aAzimuth );

  /**
   * Creates a radial array map for the given radial computation parameters.
   * @param aEarthRadius Earth radius computed from the model point position.
   * @param aKFactor The K-factor applied in the computation.
   * @param aHeightAboveEllipsoid Height above ellipsoid of the calculation point.
   * @param aRadiusMax The distance between the center and the edge of the coverage.
   * @param aRadiusStep The step between two coverage radii.
   * @param aLOSOption Parameters used for the generation of this coverage.
   * @return A radial array map, corresponding to the given radial computation parameters.
   **/
  AzimuthTable createAzimuthTable( double aEarthRadius, double aKFactor, double aHeightAboveEllipsoid, double aRadiusMax, double aRadiusStep, TLcdLOSOptions aLOSOption ) {
    // One extra row holds radius zero. aRadiusMax 1000 with aRadiusStep 300 gives 5 rows.
    int radius_step_count = (int) Math.ceil( aRadiusMax / aRadiusStep ) + 1;

    AzimuthTable map_entry = new AzimuthTable();
    map_entry.effectiveRadius = aEarthRadius * aKFactor;
    // sphereRadius is the distance from the effective earth center to the radar.
    map_entry.sphereRadius = map_entry.effectiveRadius + aHeightAboveEllipsoid;
    map_entry.radiusStep = aRadiusStep;

    if ( aLOSOption.getMemoryMode() == TLcdLOSOptions.MemoryMode.OPTIMIZED_PERFORMANCE ) {
      //Calculating the precalculated values
      map_entry.angleComplements = new double[ radius_step_count ];
      map_entry.sinAlpha = new double[ radius_step_count ];
      map_entry.cosAlpha = new double[ radius_step_count ];

      final double alpha_tilde_step = aRadiusStep / map_entry.effectiveRadius;
      double alpha_tilde = 0.0;

      for ( int radial_index = 0; radial_index < radius_step_count; radial_index++ ) {
        // PI - alpha_tilde is stored so that gamma can be found with a single subtraction of beta
        // in applyForAzimuthSFCT.
        map_entry.angleComplements[ radial_index ] = Math.PI - alpha_tilde;
        map_entry.sinAlpha[ radial_index ] = Math.sin( alpha_tilde );
        map_entry.cosAlpha[ radial_index ] = Math.cos( alpha_tilde );

        alpha_tilde += alpha_tilde_step;
      }
    }

    return map_entry;
  }

  /**
   * Helper class to store the parameters for each different azimuth, to be applied during coverage calculation.
   **/
  static class AzimuthTable {
    double effectiveRadius;
    double sphereRadius;
    double radiusStep;
    double[] angleComplements;
    double[] sinAlpha;
    double[] cosAlpha;
  }

  /**
   * Computes the current tilt angle for the given azimuth and the underlying propagation function.
   **/
  private double computeTiltAngle( double aAzimuth ) {
    return computeRadarTiltAngle( aAzimuth, maxRadarTiltAngle, maxRadarTiltAzimuth );
  }

  /**
   * Returns the angle by which the radar is tilted upwards on a given azimuth.
   * @param aAzimuth The azimuth for which the radar's tilt angle is requested.
   * @return The angle by which the radar is tilted upwards on a given azimuth.
   **/
  static double computeRadarTiltAngle( double aAzimuth, double aMaxRadarTiltAngle, double aMaxRadarTiltAzimuth ) {
    // The endpoints return exact values so that tan is never evaluated at 90 degrees.
    if ( aMaxRadarTiltAngle == 0.0 ) {
      return 0.0;
    }
    else if ( aMaxRadarTiltAngle == 90.0 ) {
      return HALF_PI;
    }

    // The tilt varies with the cosine of the azimuth offset. For example, a maximum tilt of 10
    // degrees seen 90 degrees away from its azimuth gives 0, and seen 180 degrees away gives -10
    // degrees. The result is in radians.
    double theta = aAzimuth - aMaxRadarTiltAzimuth;
    double cos_theta = Math.cos( theta * ( Math.PI / 180.0 ) );
    return Math.atan( cos_theta * Math.tan( aMaxRadarTiltAngle * ( Math.PI / 180.0 ) ) );
  }

  /**
   * Retrieves the terrain altitude for the given indexes, with respect to the ellipsoid surface.
   **/
  private double retrieveTerrainAltitude( ILcdLOSCoverageMatrix aLOSCoverageMatrix, int aAzimuthIndex, int aRadiusIndex ) {
    // The shared modelPoint is moved to the cell's coordinates, overwriting its earlier position.
    modelPoint.move2D( aLOSCoverageMatrix.retrieveAssociatedPointX( aAzimuthIndex, aRadiusIndex ), aLOSCoverageMatrix.retrieveAssociatedPointY( aAzimuthIndex, aRadiusIndex ) );
    return TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid( terrainProvider, modelPoint, matrixReference );
  }

}
