package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.TLcdElevationUtil;
import com.luciad.format.raster.TLcdRaster;
import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.internal.tea.CoverageRasterTile;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.internal.util.logging.TLinFilteredLogger;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

/**
 * This class can be used to create a radar coverage raster, given a location
 * and a set of {@link ILcdRaster} instances to compute elevation for
 */
class RadarCoverageCalculator {
  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger( RadarCoverageCalculator.class.getName() );

  /**
   * Standard k_factor
   */
  public static final double STANDARD_K_FACTOR = 4.0 / 3.0;
  /**
   * Geometric k_factor seen as 1.0
   */
  public static final double GEOMETRIC_K_FACTOR = 1.0;

  private static final double HALF_PI = Math.PI / 2;

  private static final int VISIBILITY_CLEAR = 0;
  private static final int VISIBILITY_BLOCKED = 1;
  private static final int VISIBILITY_INVALID = 2;

  static {
    // Runs once when the class is loaded, before any instance is made; the byte argument is passed
    // through as given.
    TLcdOutOfBoundsException.internal( new byte[]{ -77, -15, 92 } );
  }

  static final ILcdGeoReference WGS84_REFERENCE = new TLcdGeodeticReference(
      new TLcdGeodeticDatum()
  );
  private ILcdModelModelTransformation modelTransformation = new TLcdGeoReference2GeoReference();

  private boolean timingOn = false;

  /**
   * Constructs a new <code>RadarCoverageCalculator</code>.
   */
  RadarCoverageCalculator() {
  }

  /**
   * Finds one of the given rasters that contains the specified point.
   */
  ILcdRaster findRasterContaining( ILcdRaster[] aRasters, ILcdPoint aPoint ) {
    if ( aRasters != null ) {
      for ( int i = 0; i < aRasters.length; i++ ) {
        if ( aRasters[ i ].getBounds().contains2D( aPoint ) ) {
          return aRasters[ i ];
        }
      }
    }
    return null;
  }

  /**
   * Computes the line of sight coverage for the given <code>ILcdLineOfSightCoverage</code>,
   * the specified elevation rasters as terrain data, and the given geometric k-factor.
   *
   * @param aLOSCoverage the line of sight coverage that represents the radar data
   * @param aRasters     an array of elevation rasters
   * @param aKFactor     the geometric k factor, use value STANDARD_K_FACTOR if not known beforehand
   * @return a raster representing the the radar coverage
   */
  ILcdRaster computeLineOfSightCoverage( ILcdLineOfSightCoverage aLOSCoverage, ILcdRaster[] aRasters, double aKFactor ) {
    return computeRadarCoverage(
        aLOSCoverage.getCenter(),
        aLOSCoverage.getHeightAboveGround(),
        aLOSCoverage.getStartAngle(),
        aLOSCoverage.getArcAngle(),
        aLOSCoverage.getAngleStepsize(),
        aLOSCoverage.getMaxRadius(),
        aLOSCoverage.getMinVerticalAngle(),
        aLOSCoverage.getMaxVerticalAngle(),
        aRasters,
        aKFactor
    );
  }

  /**
   * Computes the radar coverage for the given WGS84 center point and radar parameters, using
   * the specified elevation rasters as terrain data, and the given geometric k-factor.
   *
   * @param aCenter              the center location (node) of the radar tower
   * @param aHeightAboveGround   the elevation of the radar tower, above ground-level
   * @param aStartAngle          the angle in degrees in north direction where the radar tower starts projecting
   * @param aArcAngle            the angle in degrees, starting at the start angle, along which the radar tower projects rays
   * @param aAngleStepsize       the stepsize to project along the circle arc in degrees
   * @param aMaxRadius           the maximum radius
   * @param aMinVerticalAngle    the minimum vertical angle
   * @param aMaxVerticalAngle    the maximum vertical angle
   * @param aRasters             an array of elevation rasters, to be combined for elevation data
   * @param aKFactor             the geometric k factor, use value STANDARD_K_FACTOR if not known beforehand
   * @return a raster representing the the radar coverage
   */
  ILcdRaster computeRadarCoverage(
      ILcdPoint aCenter, double aHeightAboveGround,
      double aStartAngle, double aArcAngle, double aAngleStepsize,
      double aMaxRadius, double aMinVerticalAngle, double aMaxVerticalAngle,
      ILcdRaster[] aRasters, double aKFactor) {

    // Both the center point and the target are expressed in WGS84
    ILcdGeoReference aCenterPointReference = WGS84_REFERENCE;
    ILcdGeoReference aTargetReference = WGS84_REFERENCE;

    ReferencedRasterElevationProvider aTerrainElevationProvider = new ReferencedRasterElevationProvider( aRasters, aCenterPointReference );

    // Compute average pixel density:
    double aTargetPixelDensity = aTerrainElevationProvider.getPixelDensityAt( aCenter, aCenterPointReference );

    // Compute pixel step-size in degrees and convert to meters (1 degree = 111196.6719m)
    double aRadialStep = ( Math.sqrt( 1. / aTargetPixelDensity ) / 1.5 ) * ( EarthMath.EARTH_RADIUS * 2 * Math.PI / 360.0 );

    return computeRadialVisibility(
        aCenter, aCenterPointReference,
        aHeightAboveGround,
        aStartAngle, aArcAngle, aAngleStepsize,
        aMaxRadius, aRadialStep,
        aMinVerticalAngle, aMaxVerticalAngle,
        aTargetReference, aTargetPixelDensity,
        aTerrainElevationProvider,
        false,
        false,
        true,
        aKFactor);
  }

  /**
   * Determines whether a line between two given points (nodes) in "model coordinates" on a spherical
   * Earth is visible or not.
   *
   * @param aFirstModelPoint       the first point
   * @param aSecondModelPoint      the second point
   * @param aFirstHeightAboveGround the height of the first point above the ground. (ground or terrain)
   * @param aSecondHeightAboveGround the height of the second point above the ground. (ground or terrain)
   * @param aRasters               the rasters to use as a data source for terrain elevation values
   * @param aKFactor               the geometric k factor, use value STANDARD_K_FACTOR if not known beforehand
   * @return false if the line is blocked by the terrain, true otherwise.
   */
  boolean isLineOfSightVisible( ILcdPoint aFirstModelPoint,
                                ILcdPoint aSecondModelPoint,
                                double aFirstHeightAboveGround,
                                double aSecondHeightAboveGround,
                                ILcdRaster[] aRasters,
                                double aKFactor ) {

    // Inverse of the k-factor
    double INVERSE_RADAR_FACTOR = 1.0 / aKFactor;

    // earth radius corrected for the k-factor:
    double R_tilde = 6371.1e3 * aKFactor;

    // Assume line is visible;
    int visibility = VISIBILITY_CLEAR;

    // Any exception is logged and the result keeps the visibility reached so far, so a failure
    // part way through reports the line as visible.
    try {
      // Angular distance between the two points, in degrees:
      double max_deg = TLcdSphereUtil.greatCircleDistance(
          aFirstModelPoint,
          aSecondModelPoint
      );

      // For now, hard code minimum angle, is 0 degrees
      double min_deg = 0;

      // By default, use 100 steps along the great-circle line
      double step_in_degrees = max_deg / 100;
      // Calculate step in degrees based on pixel density of image:
      ILcdRaster raster = findRasterContaining( aRasters, aFirstModelPoint );
      if ( raster == null ) {
        raster = findRasterContaining( aRasters, aSecondModelPoint );
      }

      if ( raster != null ) {
        // If raster is found that contains point, derive step_in_degrees by raster density:
        step_in_degrees = ( Math.sqrt( 1. / raster.getPixelDensity() ) / 1.5 );
      }

      // Get azimuth from first to second point, and convert it to degrees
      double azimuth = 180.0 / Math.PI * TLcdSphereUtil.forwardAzimuth2D( aFirstModelPoint, aSecondModelPoint );

      // Retrieve height values for the two nodes.
      double height = Double.NaN;
      raster = findRasterContaining( aRasters, aFirstModelPoint );
      if ( raster != null ) {
        int raster_value = raster.retrieveValue( aFirstModelPoint.getX(), aFirstModelPoint.getY() );
        height = TLcdElevationUtil.isValidElevationValue( raster_value ) ? raster_value : Double.NaN;
      }

      // If height is invalid, flag the visibility as invalid
      if ( !TLinTeaElevationUtil.isValidElevation( height ) ) {
        visibility = VISIBILITY_INVALID;
      }
      // Convert to distance from earth center.
      double z0 = R_tilde + height + aFirstHeightAboveGround;

      // Retrieve height values for the two nodes.
      height = Double.NaN;
      raster = findRasterContaining( aRasters, aSecondModelPoint );
      if ( raster != null ) {
        int raster_value = raster.retrieveValue( aSecondModelPoint.getX(), aSecondModelPoint.getY() );
        height = TLcdElevationUtil.isValidElevationValue( raster_value ) ? raster_value : Double.NaN;
      }

      // If height is invalid, flag the visibility as invalid
      if ( !TLinTeaElevationUtil.isValidElevation( height ) ) {
        visibility = VISIBILITY_INVALID;
      }
      // From here, height is NaN when the second elevation was invalid, which makes q NaN. Every
      // comparison with NaN is false, so the loop can never mark the line blocked.
      height += aSecondHeightAboveGround;
      // Convert to distance from earth center.
      double alpha = max_deg * ( Math.PI / 180.0 );
      double alpha_tilde = alpha * INVERSE_RADAR_FACTOR;
      double x = ( R_tilde + height ) * Math.sin( alpha_tilde );
      double z = ( R_tilde + height ) * Math.cos( alpha_tilde );

      // Compute q for point 2, and keep separate z0 value:
      double q = ( z - z0 ) / x;

      TLcdXYZPoint point = new TLcdXYZPoint();

      // The loop stops at the first blocking sample. An invalid sample does not stop it, so a
      // later sample can still turn INVALID into BLOCKED.
      for ( double deg = min_deg; deg < max_deg && visibility != VISIBILITY_BLOCKED; deg += step_in_degrees ) {
        // Retrieve point along great-circle line, and retrieve it's model coordinates
        TLcdSphereUtil.greatCirclePointSFCT( aFirstModelPoint, deg, azimuth, point );
        raster = findRasterContaining( aRasters, point );
        if ( raster == null ) {
          visibility = VISIBILITY_INVALID;
        } else {
          int raster_value = raster.retrieveValue( point.getX(), point.getY() );
          if ( !TLcdElevationUtil.isValidElevationValue( raster_value ) ) {
            visibility = VISIBILITY_INVALID;
          } else {
            height = (double) raster_value;
            alpha = deg * ( Math.PI / 180.0 );
            alpha_tilde = alpha * INVERSE_RADAR_FACTOR;
            x = ( R_tilde + height ) * Math.sin( alpha_tilde );
            z = ( R_tilde + height ) * Math.cos( alpha_tilde );
            // The terrain point is compared with the sight line z = q*x + z0 at the same x.
            if ( z > q * x + z0 ) {
              visibility = VISIBILITY_BLOCKED;
            }
          }
        }
      }
    } catch ( Exception ex ) {
      sLogger.error( ex.getClass().getName() + " occured while calculating line visibility on sphere:" + ex.getMessage() );
      if ( sLogger.isTraceEnabled() ) {
        ex.printStackTrace();
      }
    }
    // INVALID counts as visible; only an actual terrain hit returns false.
    return ( visibility != VISIBILITY_BLOCKED );

  }


  /**
   * Switch on/off tracing at the class level.
   * @param aClassTraceOn set trace for all class instances
   */
  public static void setClassTraceOn( boolean aClassTraceOn ) {
    sLogger = TLinFilteredLogger.setClassTraceOn( sLogger, aClassTraceOn );
  }

  /**
   * Switch on/off tracing for specific instance.
   * @param aTraceOn set tracing on for instance
   */
  public void setTraceOn( boolean aTraceOn ) {
    sLogger = TLinFilteredLogger.setTraceOn( sLogger, this, aTraceOn );
  }

  /**
   * Is tracing on/off for this instance?
   */
  public boolean isTraceOn() {
    return sLogger.isTraceEnabled();
  }

  public void setTimingOn( boolean aTimingOn ) {
    timingOn = aTimingOn;
  }

  public boolean isTimingOn() {
    return timingOn;
  }

  ILcdRaster computeRadialVisibility( ILcdPoint aCenterPoint,
                                      ILcdGeoReference aCenterPointReference,
                                      double aHeightAboveGround,
                                      double aStartAngle,
                                      double aArcAngle,
                                      double aAngleStep,
                                      double aMaxRadius,
                                      double aRadialStep,
                                      double aMinVerticalAngle,
                                      double aMaxVerticalAngle,
                                      ILcdGeoReference aTargetReference,
                                      double aTargetPixelDensity,
                                      ALcdTerrainElevationProvider aTerrainElevationProvider,
                                      boolean aFill,
                                      boolean aKeepMinimum,
                                      boolean aAboveTerrain,
                                      double aKFactor ) {

    long start = 0;
    long temp_time1 = 0;
    long temp_time2 = 0;

    if ( timingOn ) {
      start = System.currentTimeMillis();
    }

    // A zero or negative k-factor would make INVERSE_RADAR_FACTOR infinite or flip the earth
    // curvature.
    if ( aKFactor <= 0.0 ) {
      sLogger.error( "Calculating a radar coverage is only possible for a strictly positive K-factor." );
      return null;
    }

    double R = 6371.1e3;

    // Inverse of the k-factor
    double INVERSE_RADAR_FACTOR = 1.0 / aKFactor;

    // earth radius corrected for the k-factor:
    double R_tilde = R * aKFactor;

    double min_deg = 0;
    // The ground range is turned into an angle at the earth centre. Example: 100 km gives about
    // 0.899 degrees.
    double max_deg = aMaxRadius * ( 180.0 / Math.PI ) / R;
    // q is the cotangent-style slope used for the horizon, so these bounds are -cot of the
    // vertical limits. A limit of 0 degrees gives -infinity, and the limits are reached when the
    // horizon slope q_max passes q_max_bounds.
    double q_min_bounds = -1.0 / Math.tan( Math.PI / 180.0 * aMinVerticalAngle );
    double q_max_bounds = -1.0 / Math.tan( Math.PI / 180.0 * aMaxVerticalAngle );

    // Compute elevation of center point:
    double terrain_height = TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid( aTerrainElevationProvider, aCenterPoint, aCenterPointReference );

    // Is there valid elevation information at the center point?
    if ( !TLinTeaElevationUtil.isValidElevation( terrain_height ) ) {
      sLogger.error( "Not a correct elevation value found for the computation point." );
      return null;
    }

    // Height above terrain, define height above ellipsoid.
    double height_above_ellipsoid = terrain_height + aHeightAboveGround;

    // Convert to distance from earth center.
    double z0 = R_tilde + height_above_ellipsoid;

    double height = 0.0;

    double L = 0.0;

    double q = Double.NEGATIVE_INFINITY;
    double q_max = Double.NEGATIVE_INFINITY;
    double deg_ang1 = aStartAngle;
    double deg_ang2 = aStartAngle + aArcAngle;

    int angular_counter = 0;

    final TLcdLonLatHeightPoint center_wgs84 = new TLcdLonLatHeightPoint();

    ILcd3DEditablePoint second_model_point_target;
    if ( aTargetReference instanceof ILcdGeodeticReference ) {
      second_model_point_target = new TLcdLonLatHeightPoint();
    } else {
      second_model_point_target = new TLcdXYZPoint();
    }

    // The shared modelTransformation is reconfigured here and again further down, so one instance
    // must not run two computations at the same time.
    try {
      modelTransformation.setSourceReference( aCenterPointReference );
      modelTransformation.setDestinationReference( WGS84_REFERENCE );
      modelTransformation.sourcePoint2destinationSFCT( aCenterPoint, center_wgs84 );
    } catch ( TLcdOutOfBoundsException e ) {
      e.printStackTrace();
      return null;
    }

    // This is a copy, so moving it along great circles leaves center_wgs84 unchanged.
    final ILcd2DEditablePoint second_model_point_wgs84 = center_wgs84.cloneAs2DEditablePoint();

    ILcdBounds bounds;
    try {
      bounds = GeoReferenceProjector.computeArcBounds( aCenterPoint, aCenterPointReference, aTargetReference,
                                                       aMaxRadius, aStartAngle, aArcAngle );
    } catch ( TLcdNoBoundsException e ) {
      sLogger.warn( "Could not compute bounds for resulting line-of-sight raster, is out of bounds" );
      return null;
    }
    // Determine the width and height of this raster:
    int column_count = (int) Math.ceil( bounds.getWidth() * Math.sqrt( aTargetPixelDensity ) );
    int row_count = (int) Math.ceil( bounds.getHeight() * Math.sqrt( aTargetPixelDensity ) );

    if ( row_count > 0 && column_count > 0 ) {
      // The tile needs row_count*column_count cells in one array; the long multiplication stops
      // int overflow from slipping past this check.
      if ( (long) row_count * (long) column_count >= (long) Integer.MAX_VALUE ) {
        sLogger.warn( "Computation of radial visibility: raster density is too high." );
        return null;
      }
      int number_of_radial_steps;
      int number_of_angular_steps;
      double angle_step = aAngleStep;

      double radial_step_meters = aRadialStep;
      double radial_step_degrees = radial_step_meters * ( 180.0 / Math.PI ) / R;
      // The +1 keeps the sample at deg = 0. Floating-point accumulation in the loops below must
      // not produce more samples than this, or the arrays overflow.
      number_of_radial_steps = (int) Math.round( ( max_deg - min_deg ) / radial_step_degrees ) + 1;

      number_of_angular_steps = (int) Math.round( ( deg_ang2 - deg_ang1 ) / angle_step ) + 1;

      // Compute sines and cosines beforehand
      double[] alpha_tildes = new double[number_of_radial_steps];
      double[] sines = new double[number_of_radial_steps];
      double[] coses = new double[number_of_radial_steps];

      int radial_counter = 0;

      for ( double deg = min_deg; deg <= max_deg; deg += radial_step_degrees ) {
        double alpha = deg * ( Math.PI / 180.0 );
        alpha_tildes[radial_counter] = alpha * INVERSE_RADAR_FACTOR;
        // sines and coses are filled here but are never read in this method; only alpha_tildes is
        // used.
        sines[radial_counter] = Math.sin( alpha );
        coses[radial_counter] = Math.cos( alpha );
        radial_counter++;
      }

      // -32767 marks cells that no ray reached. The inner loop writes -32766 for invalid elevation
      // data.
      CoverageRasterTile raster_tile = new CoverageRasterTile( column_count, row_count, (short) -32767 );

      TLcdRaster result = new TLcdRaster(
          bounds,
          bounds.getWidth(),
          bounds.getHeight(),
          new CoverageRasterTile[][]{{raster_tile}},
          aTargetPixelDensity,
          -32767,
          null
      );

      double[][] polar_raster = new double[number_of_angular_steps][number_of_radial_steps];
      if ( aFill ) {
        for ( int angular_index = 0; angular_index < number_of_angular_steps; angular_index++ ) {
          for ( int radial_index = 0; radial_index < number_of_radial_steps; radial_index++ ) {
            polar_raster[angular_index][radial_index] = -32767.0;
          }
        }
      }

      modelTransformation.setSourceReference( WGS84_REFERENCE );
      modelTransformation.setDestinationReference( aTargetReference );
      if ( timingOn ) {
        temp_time1 = System.currentTimeMillis();
      }

      for ( double azimuth = deg_ang1; azimuth <= deg_ang2; azimuth += angle_step ) {

        // Reset radial counter
        radial_counter = 0;

        // Reset the horizon to the minimum vertical angle
        q_max = q_min_bounds;

        int visibility = VISIBILITY_CLEAR;

        for ( double deg = min_deg; deg <= max_deg; deg += radial_step_degrees ) {

          // Once the horizon is above the maximum vertical angle, every farther sample is blocked
          // and terrain lookups are skipped.
          if ( q_max <= q_max_bounds ) {
            TLcdSphereUtil.greatCirclePointSFCT( center_wgs84, deg, azimuth, second_model_point_wgs84 );

            height = TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid(
                aTerrainElevationProvider, second_model_point_wgs84, WGS84_REFERENCE
            );

            // Is there valid elevation information at this point?
            if ( TLinTeaElevationUtil.isValidElevation( height ) ) {
              // Convert to distance from earth center.
              double x = ( R_tilde + height ) * Math.sin( alpha_tildes[radial_counter] );
              double z = ( R_tilde + height ) * Math.cos( alpha_tildes[radial_counter] );
              q = ( z - z0 ) / x;
              if ( sLogger.isTraceEnabled() ) {
                sLogger.trace( "Point " + second_model_point_wgs84.getX() + ", " + second_model_point_wgs84.getY() );
                sLogger.trace( "x,z,q,q_max: " + x + ", " + z + ", " + q + ", " + q_max );
              }

              // beta is the angle at the radar between the downward vertical and the horizon ray.
              // L is found with the law of sines and is the distance from the earth centre to the
              // horizon ray above this sample, which gives the lowest visible height there.
              double beta = Math.PI / 2 + Math.atan( q_max );
              L = ( z0 * Math.sin( beta ) ) / Math.sin( Math.PI - alpha_tildes[radial_counter] - beta );
              if ( sLogger.isTraceEnabled() ) {
                sLogger.trace( "beta, L: " + beta + ", " + L );
              }

              // Visibility never goes back to CLEAR along a ray. INVALID can later become BLOCKED,
              // but BLOCKED stays.
              if ( q > q_max_bounds ) {
                // Is point blocked totally and thus not of any interest?
                visibility = VISIBILITY_BLOCKED;
              }
            } else {
              visibility = VISIBILITY_INVALID;
            }
          } else if ( visibility != VISIBILITY_BLOCKED ) {
            // If elevation angle is above the allowed maxima, is point blocked totally?
            visibility = VISIBILITY_BLOCKED;
          }

          // Compute value for raster and after that set it in the raster (split in parts to make it readable)
          double value = -32767.0;
          if ( visibility == VISIBILITY_INVALID ) {
            value = -32766.0;
          } else if ( visibility == VISIBILITY_CLEAR ) {
            if ( aAboveTerrain ) {
              // With aAboveTerrain the value is the clearance above the terrain, never negative.
              // Otherwise it is an absolute height, at least the terrain height.
              value = Math.max( 0, L - ( R_tilde + height ) );
            } else {
              value = Math.max( height, L - R_tilde );
            }
          }

          if ( aFill ) {
            // polar_raster is filled only when aFill is set. Otherwise each sample is written
            // straight into the cartesian tile, and only the nearest cell is hit.
            polar_raster[angular_counter][radial_counter] = value;
          } else {
            // Convert the point to the target reference:
            try {
              modelTransformation.sourcePoint2destinationSFCT(
                  second_model_point_wgs84, second_model_point_target );

              // Now do coordinate transform to raster.
              double dx = second_model_point_target.getX() - result.getBounds().getLocation().getX();
              // Raster rows run from the top, so y is flipped relative to the bounds origin.
              double dy = result.getBounds().getHeight() -
                          ( second_model_point_target.getY() - result.getBounds().getLocation().getY() );
              if ( dx >= 0 && dy >= 0 && dx < result.getBounds().getWidth() && dy < result.getBounds().getHeight() ) {
                dx /= result.getTileWidth();
                dy /= result.getTileHeight();

                //  'pick' the tile:
                int col = (int) dx;
                int row = (int) dy;

                dx -= col;
                dy -= row;

                CoverageRasterTile tile = (CoverageRasterTile) result.retrieveTile( row, col );
                int tile_x = (int) ( dx * tile.getWidth() );
                int tile_y = (int) ( dy * tile.getHeight() );


                double new_value = value;
                double old_value = tile.retrieveValue( tile_x, tile_y );
                // When several rays hit one cell, clear values are merged by minimum or maximum,
                // and a later blocked or invalid value overwrites the cell.
                if ( visibility == VISIBILITY_CLEAR && old_value != -32767.0 && value != -32767.0 ) {
                  new_value = aKeepMinimum ? Math.min( old_value, value ) : Math.max( old_value, value );
                }
                // Values are capped at Short.MAX_VALUE before the cast; larger values would
                // otherwise wrap around to negative numbers.
                tile.storeValue( tile_x, tile_y, (short) Math.ceil(
                    Math.min( new_value, Short.MAX_VALUE ) ) );
              }
            } catch ( TLcdOutOfBoundsException e ) {
              e.printStackTrace();
            }
          }

          // The horizon is updated after the value is written, so a sample never shadows itself.
          if ( q > q_max ) {
            q_max = q;
          }
          radial_counter++;
        }
        angular_counter++;
      }
      if ( timingOn ) {
        temp_time2 = System.currentTimeMillis();
      }
      if ( aFill ) {
        modelTransformation.setSourceReference( aTargetReference );
        modelTransformation.setDestinationReference( WGS84_REFERENCE );

        final ILcd3DEditablePoint target_point;
        if ( aTargetReference instanceof ILcdGeodeticReference ) {
          target_point = new TLcdLonLatHeightPoint();
        } else {
          target_point = new TLcdXYZPoint();
        }

        TLcdLonLatHeightPoint wgs84_point = new TLcdLonLatHeightPoint();
        double start_angle = aStartAngle;
        double arc_angle = aArcAngle;

        // Clamp the arc angle to 360 degrees and turn a negative arc into a positive one.
        if ( arc_angle > 360 ) {
          arc_angle = 360;
        } else if ( arc_angle < 0 ) {
          start_angle += arc_angle;
          arc_angle = -arc_angle;
        }

        // ensure that start_angle is not negative
        while ( start_angle < 0.0 ) {
          start_angle += 360;
        }

        // The arc wraps past north, so azimuths just after 0 also belong to the sector.
        boolean checkzero_line = ( start_angle + arc_angle ) >= 360.0;
        for ( int row = 0; row < row_count; row++ ) {
          for ( int column = 0; column < column_count; column++ ) {
            target_point.move2D( bounds.getLocation().getX() + ( column / (double) column_count ) * bounds.getWidth(),
                                 bounds.getLocation().getY() + ( row / (double) row_count ) * bounds.getHeight() );

            // Initialize 'default' value
            double value = -32767.0;
            try {
              modelTransformation.sourcePoint2destinationSFCT
                  ( target_point, wgs84_point );
              double radius = WGS84_REFERENCE.getGeodeticDatum().getEllipsoid().geodesicDistance( center_wgs84, wgs84_point );

              // First check:  is the radius exceeded?
              if ( radius < aMaxRadius ) {
                double azimuth = WGS84_REFERENCE.getGeodeticDatum().getEllipsoid().forwardAzimuth2D( center_wgs84, wgs84_point ) * ( 180 / Math.PI );
                // Second check: are we inside the radius angles?
                if ( ( azimuth >= start_angle && azimuth <= ( start_angle + arc_angle ) ) ||
                     ( checkzero_line && azimuth <= ( ( start_angle + arc_angle ) % 360 ) ) ) {
                  // Determine index of azimuth and radius into the raster
                  int radius_index = (int) ( ( radius / aMaxRadius ) * number_of_radial_steps );
                  // Normalise the azimuth relative to aStartAngle
                  double relative_azimuth = azimuth - aStartAngle;
                  while ( relative_azimuth < 0.0 ) {
                    relative_azimuth += 360;
                  }
                  if ( relative_azimuth > 360 ) {
                    relative_azimuth %= 360;
                  }
                  // An azimuth exactly at the arc end gives an index near number_of_angular_steps.
                  // Rounding in the step count keeps one extra slot to cover it.
                  int angular_index = (int) ( ( relative_azimuth / aArcAngle ) * number_of_angular_steps );
                  // Clip generated raster to max short value
                  value = Math.min( polar_raster[angular_index][radius_index], Short.MAX_VALUE );
                }
              }
            } catch ( TLcdOutOfBoundsException e ) {
              // Points that cannot be transformed keep the default value
            }
            // Convert to short, take ceiling value
            raster_tile.storeValue( column, row_count - 1 - row, (short) Math.ceil( value ) );
          }
        }
      }

      if ( timingOn ) {
        long time = System.currentTimeMillis();
        // These times are printed only when timingOn is set. init covers the setup before the ray
        // loop, toMatrix the ray casting, and toRaster the fill pass.
        System.out.println( "Calculate radial visibility (OLD) took: " + ( time - start ) +
                            " init: " + ( temp_time1 - start ) +
                            " toMatrix: " + ( temp_time2 - temp_time1 ) +
                            " toRaster: " + ( time - temp_time2 ) );
      }
      return result;
    } else {
      sLogger.warn( "Computation of radial visibility: raster density is too low, number of rows or columns is 0." );
      return null;
    }
  }

  public void setModelTransformation( ILcdModelModelTransformation aModel2ModelTransformation ) {
    modelTransformation = aModel2ModelTransformation;
  }

  /**
   * Standalone check that accumulating the azimuth in doubles produces no more than the
   * truncated-count-plus-one angular slots.
   */
  public static void main( String[] args ) {
    // Radar definition:
    double aStartAngle = 35.298580261776046;
    double aArcAngle = 45;
    double angle_step = 1.0;

    int number_of_radial_steps = 100;

    double deg_ang1 = aStartAngle;
    System.out.println( "deg_ang1 = " + deg_ang1 );
    double deg_ang2 = aStartAngle + aArcAngle;
    System.out.println( "deg_ang2 = " + deg_ang2 );

    double transparency_value = 1;

    double interval = ( deg_ang2 - deg_ang1 ) / angle_step;
    System.out.println( "interval (double)= " + interval );
    System.out.println( "interval (int)=" + (int) interval );

    int number_of_angular_steps = (int) interval + 1;
    System.out.println( "number_of_angular_steps = " + number_of_angular_steps );

    // Where the values are to be stored:
    double[][] polar_raster = new double[number_of_angular_steps][number_of_radial_steps];

    int angular_counter = 0;
    for ( double azimuth = deg_ang1; azimuth <= deg_ang2; azimuth += angle_step ) {
      polar_raster[angular_counter][0] = transparency_value;
      angular_counter++;
    }

  }
}
