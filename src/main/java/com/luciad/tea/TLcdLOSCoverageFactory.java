/*
 * Computes line-of-sight coverage in three stages. First, a propagation function fills a polar
 * coverage matrix one azimuth at a time. That matrix is then either resampled into a short-valued
 * raster or traced into contour polygons in a target reference. Each public builder fires a start
 * status event, then progress events, and finally a done event from its finally block; it polls
 * the current thread's interrupt flag at progress points and returns null when interrupted. Both
 * raster builders reconfigure one shared converter field, so raster builds that overlap on one
 * instance would interfere.
 */
package com.luciad.tea;

import com.luciad.contour.ILcdContourBuilder;
import com.luciad.contour.TLcdComplexPolygonContourFinder;
import com.luciad.contour.TLcdLonLatComplexPolygonContourBuilder;
import com.luciad.contour.TLcdXYComplexPolygonContourBuilder;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.TLcdRaster;
import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.geometry.cartesian.ILcdContourFactory;
import com.luciad.geometry.cartesian.TLcdCartesian;
import com.luciad.geometry.cartesian.TLcdContourFactory;
import com.luciad.geometry.cartesian.TLcdContourFinder;
import com.luciad.geometry.ellipsoidal.TLcdLonLatContourFactory;
import com.luciad.internal.tea.CoverageRasterTile;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounded;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdMatrixView;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.ILcdValuedPolygon;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.ILcdFunction;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.TLcdStatusEventSupport;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * <p>This class creates:
 * <ul>
 *      <li>LOS coverage matrices based on LOS coverage shapes, using an ILcdLOSPropagationFunction.</li>
 *  <li>LOS coverage rasters based on an LOS coverage matrix.</li>
 *  <li>LOS coverage contours based on an LOS coverage matrix.</li>
 * </ul>
 * </p>
 *
 * @see ILcdLOSCoverageMatrix
 * @see ILcdLOSPropagationFunction
 * @see ILcdMatrixRasterValueMapper
 */
public class TLcdLOSCoverageFactory {

  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdLOSCoverageFactory.class.getName());
  /**
   * Slack added to the azimuth loop bound so that the final azimuth is still visited when repeated
   * additions of the step overshoot it slightly.
   */
  private static final double EPSILON = 1e-10;

  /**
   * Reused by both raster builders. Each call sets the source and destination references before
   * converting points, so its state only holds within one call.
   */
  private TLcdGeoReference2GeoReference geoReferenceConverter = new TLcdGeoReference2GeoReference();
  /**
   * When true, the public builders print elapsed milliseconds to standard output from their
   * finally blocks.
   */
  private boolean timingEnabled = false;
  /**
   * Delivers the start (id 1), progress (id 3) and done (id 2) events that the builders fire to
   * the registered listeners.
   */
  private TLcdStatusEventSupport fStatusEventSupport = new TLcdStatusEventSupport();

  public TLcdLOSCoverageFactory() {
  }

  public void removeStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.removeStatusListener( aStatusListener );
  }

  public void addStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.addStatusListener( aStatusListener );
  }

  private void fireStatusEvent( TLcdStatusEvent aStatusEvent ) {
    fStatusEventSupport.fireStatusEvent( aStatusEvent );
  }

  /**
   * This method creates a line-of-sight coverage matrix for a given line-of-sight propagation function.
   *
   * @param aLOSPropagationFunction The ILcdLOSPropagationFunction implementation that will be used for determining
   *                                visibility.
   * @param aLOSCoverage            The geographic coverage that shall be used for computing the visibility.
   * @param aTargetReference        The output reference.
   */
  public ILcdLOSCoverageMatrix createLOSCoverageMatrix( ILcdLOSPropagationFunction aLOSPropagationFunction,
                                                        ILcdLOSCoverage aLOSCoverage,
                                                        ILcdGeoReference aTargetReference ) {
    long time_start = 0;
    if ( timingEnabled ) {
      time_start = System.currentTimeMillis();
    }

    // Null arguments are rejected before any status event, so a call that fails here fires neither
    // the start event nor the done event.
    if ( aLOSPropagationFunction == null ) {
      throw new NullPointerException( "The propagation function cannot be null." );
    }
    if ( aLOSCoverage == null ) {
      throw new NullPointerException( "The line-of-sight coverage cannot be null." );
    }
    if ( aTargetReference == null ) {
      throw new NullPointerException( "The target reference cannot be null." );
    }
    // 1: geodetic coordinate type
    if ( aTargetReference.getCoordinateType() != 1 ) {
      throw new IllegalArgumentException( "Only geodetic references are supported in the line-of-sight computations." );
    }
    String warningMessage = "Given target reference does not contain geoid, even though the propagation function is defined to do calculations ABOVE_GEOID. Results will be identical to ABOVE_ELLIPSOID. " +
                            "To prevent this warning, use TLcdGeoidGeodeticDatumFactory to create a geodetic datum with geoid information, or perform calculations ABOVE_ELLIPSOID instead.";
    // The same warning is logged for three kinds of propagation function when the altitude mode is
    // ABOVE_GEOID and the target datum has no non-zero heights. Because the checks form an if/else
    // chain, a radar function is never tested against the other two kinds.
    if ( aLOSPropagationFunction instanceof ILcdLOSRadarPropagationFunction ) {
      if ( ((ILcdLOSRadarPropagationFunction) aLOSPropagationFunction).getAltitudeMode().equals( TLcdCoverageAltitudeMode.ABOVE_GEOID ) && !aTargetReference.getGeodeticDatum().hasNonZeroHeights() ) {
        sLogger.warn( warningMessage );
      }
    } else {
      // A fixed-height function is checked through the radar function it wraps. A function that
      // matches none of the three types is never warned about.
      if ( aLOSPropagationFunction instanceof TLcdLOSPropagationFunctionFixedHeight &&
           ((TLcdLOSPropagationFunctionFixedHeight) aLOSPropagationFunction).getRadarPropagationFunction().getAltitudeMode().equals( TLcdCoverageAltitudeMode.ABOVE_GEOID ) &&
           !aTargetReference.getGeodeticDatum().hasNonZeroHeights() ) {
        sLogger.warn( warningMessage );
      } else {
        if ( aLOSPropagationFunction instanceof RadarCoverageBase &&
             ((RadarCoverageBase) aLOSPropagationFunction).getRadarFunction().getAltitudeMode().equals( TLcdCoverageAltitudeMode.ABOVE_GEOID ) &&
             !aTargetReference.getGeodeticDatum().hasNonZeroHeights() ) {
          sLogger.warn( warningMessage );
        }
      }
    }

    // time_temp marks the end of validation, which splits the printed timing into an init part and
    // a matrix part.
    long time_temp = 0;
    if ( timingEnabled ) {
      time_temp = System.currentTimeMillis();
    }

    // Id 1 opens the run. The finally block always closes it with id 2, even after an exception or
    // an interrupt.
    fireStatusEvent( new TLcdStatusEvent( this, 1,
                                          "Creating coverage matrix...", 0.0 ) );
    try {
      // The variables for angular sweep and data gathering used in the visibility algorithm.
      double aAngleStart = aLOSCoverage.getAngleStart();
      double aAngleArc = aLOSCoverage.getAngleArc();
      double aAngleStep = aLOSCoverage.getAngleStep();

      // The function is initialized with the coverage and the target reference before it creates
      // the matrix. The matrix is then filled by one applyForAzimuthSFCT call per azimuth.
      aLOSPropagationFunction.initialize( aLOSCoverage, aTargetReference );

      ILcdLOSCoverageMatrix matrix = aLOSPropagationFunction.createLOSCoverageMatrix( aLOSCoverage, aTargetReference );

      double azimuth;
      // Azimuths run from start to start+arc inclusive. Example: start 0, arc 0.3, step 0.1 gives
      // 0, 0.1, 0.2, then 0.30000000000000004; that last value passes only because EPSILON widens
      // the bound, so four azimuths are applied. With a step of zero or less, the loop keeps
      // running until the thread is interrupted.
      for ( azimuth = aAngleStart; azimuth <= ( aAngleStart + aAngleArc + EPSILON ); azimuth += aAngleStep ) {
        aLOSPropagationFunction.applyForAzimuthSFCT( azimuth, matrix );
        // Progress is the swept fraction of the arc, which comes to about 1 at the last azimuth.
        fireStatusEvent( new TLcdStatusEvent( this, 3,
                                              "Creating coverage matrix...", ( azimuth - aAngleStart ) / aAngleArc ) );
        // Interrupt status is updated after the radial visibility calculation for azimuth "azimuth"
        // Check whether interrupt status is set after the calculation of radial visibility
        if ( Thread.currentThread().isInterrupted() ) {
          throw new InterruptedException();
        }
      }
      // A completed sweep returns here, and the finally block still fires the done event before
      // the caller gets the matrix.
      return matrix;
    }
    catch ( InterruptedException e1 ) {
      //we stop the calculations.
    }
    finally {
      fireStatusEvent( new TLcdStatusEvent( this, 2,
                                            "Done creating coverage matrix!", 0.0 ) );
      if ( timingEnabled ) {
        long time_stop = System.currentTimeMillis();
        System.out.println( "Calculate radial visibility (NEW toMatrix) took: " + ( time_stop - time_start ) + " init: " + ( time_temp - time_start ) + " toMatrix: " + ( time_stop - time_temp ) );
      }
    }
    // Reached only after an interrupt. The InterruptedException thrown in the loop is swallowed
    // and the caller gets null; the thread's interrupt flag stays set because isInterrupted does
    // not clear it.
    return null;
  }

  /**
   * Threshold for missing data: contour interpolation needs values above it, and the
   * complex-polygon finder treats values at or below it as special.
   */
  static final int noDataValue = -32757;

  /**
   * Create a line-of-sight coverage raster, given a matrix and matrix raster value mapper.
   *
   * @param aLOSCoverageMatrix      The LOS coverage matrix, from which the raster will be created.
   * @param aMatrixRasterValueMapper The object that converts the values from the matrix into
   *                                short values for rasterizing, and vice-versa for merging.
   * @param aTargetReference        The target reference. Can be a model reference or a geodetic reference.
   * @param aTargetPixelDensity     The resulting raster pixel density. The resulting raster will not be square as
   *                                in the matrix, but it will have the same pixel density in x and y.
   * @param aFillMode               The fill mode: minimum, maximum or nearest neighbor.
   */
  public ILcdRaster createLOSCoverageRaster( ILcdLOSCoverageMatrix aLOSCoverageMatrix,
                                             ILcdMatrixRasterValueMapper aMatrixRasterValueMapper,
                                             ILcdGeoReference aTargetReference,
                                             double aTargetPixelDensity,
                                             TLcdCoverageFillMode aFillMode ) {
    long time_start = 0;
    if ( timingEnabled ) {
      time_start = System.currentTimeMillis();
    }

    // As in the matrix builder, argument checks come before the start event, so a rejected call
    // fires no status events.
    if ( aLOSCoverageMatrix == null ) {
      throw new NullPointerException( "Could not create a line-of-sight coverage raster from the given coverage matrix, it is null." );
    }
    if ( aMatrixRasterValueMapper == null ) {
      throw new NullPointerException( "The matrix raster value mapper cannot be null." );
    }
    if ( aTargetReference == null ) {
      throw new NullPointerException( "The target reference cannot be null." );
    }

    fireStatusEvent( new TLcdStatusEvent( this, 1,
                                          "Creating coverage raster...", 0.0 ) );

    try {
      ILcdRaster result;
      // The fill mode picks the strategy. Nearest neighbor samples the matrix once per raster
      // cell, while minimum and maximum push every matrix cell into the raster and merge values
      // there. Any other value, null included, raises a NullPointerException after the done event
      // has been fired.
      if ( TLcdCoverageFillMode.NEAREST_NEIGHBOR.equals( aFillMode ) ) {
        result = createNearestNeighborRaster( aLOSCoverageMatrix, aMatrixRasterValueMapper, aTargetReference, aTargetPixelDensity, aFillMode );
      }
      else if ( TLcdCoverageFillMode.MINIMUM.equals( aFillMode ) || TLcdCoverageFillMode.MAXIMUM.equals( aFillMode ) ) {
        result = createMinMaxRaster( aLOSCoverageMatrix, aMatrixRasterValueMapper, aTargetReference, aTargetPixelDensity, aFillMode );
      }
      else {
        throw new NullPointerException( "The fill mode cannot be null." );
      }
      return result;
    }
    catch ( InterruptedException e1 ) {
      //we stop the calculations.
    }
    finally {
      fireStatusEvent( new TLcdStatusEvent( this, 2,
                                            "Done creating coverage raster!", 0.0 ) );
      if ( timingEnabled ) {
        long time_stop = System.currentTimeMillis();
        System.out.println( "Calculate radial visibility (NEW toRaster) took: " + ( time_stop - time_start ) );
      }
    }

    // Returned after an interrupt. When the bounds cannot be computed, the builders also return
    // null, which is passed through at the return above.
    return null;
  }

  /**
   * Builds the raster by backward mapping. Each raster cell's sample point is converted into the
   * matrix center reference, and its geodesic distance and forward azimuth from the center select
   * one matrix row and column. That single value goes through the mapper. Cells outside the radius
   * or the arc keep the mapper's default value.
   */
  private ILcdRaster createNearestNeighborRaster( ILcdLOSCoverageMatrix aLOSCoverageMatrix,
                                                  ILcdMatrixRasterValueMapper aMatrixRasterValueMapper,
                                                  ILcdGeoReference aTargetReference,
                                                  double aTargetPixelDensity,
                                                  TLcdCoverageFillMode aFillMode ) throws InterruptedException {
    ILcdBounds bounds;
    try {
      // Bounds of the whole coverage in the target reference. If they cannot be found, a warning
      // is logged and null goes back to createLOSCoverageRaster.
      bounds = GeoReferenceProjector.computeCoverageBounds( aLOSCoverageMatrix, aTargetReference );
    }
    catch ( TLcdNoBoundsException e1 ) {
      sLogger.warn("Could not compute bounds for resulting raster, is out of bounds");
      return null;
    }

    // A zero-width or zero-height extent is refused, since no cell size could be derived from it.
    if ( bounds.getWidth() == 0 || bounds.getHeight() == 0 ) {
      throw new IllegalArgumentException( "Could not compute bounds for the resulting raster, width or height is 0." );
    }

    // Density is in pixels per unit area, so each axis gets its square root. Example: width 2,
    // height 1, density 100 gives sqrt 10, hence 20 columns and 10 rows. ceil turns any positive
    // product into at least one cell, so zero counts come only from a zero or negative density.
    double sqrt_density = Math.sqrt( aTargetPixelDensity );
    int col_count = (int) ( Math.ceil( bounds.getWidth() * sqrt_density ) );
    int row_count = (int) ( Math.ceil( bounds.getHeight() * sqrt_density ) );

    if (row_count == 0 || col_count == 0) {
      throw new IllegalArgumentException("The raster density is too low, number of rows or columns is 0.");
    }

    // One tile covers the whole raster and is prefilled with the mapper's default, so cells that
    // are never stored keep that value.
    CoverageRasterTile raster_tile = new CoverageRasterTile( col_count, row_count, aMatrixRasterValueMapper.getDefaultValue() );

    TLcdRaster result = new TLcdRaster( bounds, bounds.getWidth(), bounds.getHeight(),
                                        new CoverageRasterTile[][]{{raster_tile}}, aTargetPixelDensity,
                                        aMatrixRasterValueMapper.getDefaultValue(),
                                        null );


    ILcdPoint aCenter = aLOSCoverageMatrix.getCenterPoint();
    ILcd3DEditablePoint point_model = aCenter.cloneAs3DEditablePoint(); // avoid heap allocations
    // The target reference must also implement ILcdModelReference; otherwise this cast throws a
    // ClassCastException.
    ILcd3DEditablePoint point_target = ( (ILcdModelReference) aTargetReference ).makeModelPoint().cloneAs3DEditablePoint();

    ILcdGeoReference aCenterReference = aLOSCoverageMatrix.getCenterPointReference();
    // Here the converter runs from the target reference to the matrix center reference, which is
    // the reverse of the direction used by the minimum/maximum builder.
    geoReferenceConverter.setSourceReference( aTargetReference );
    geoReferenceConverter.setDestinationReference( aCenterReference );

    double aStartAngle = aLOSCoverageMatrix.getAngleStart();
    double aArcAngle = aLOSCoverageMatrix.getAngleArc();
    double aMaxRadius = aLOSCoverageMatrix.getRadiusMax();

    // Normalize the angles
    double start_angle = aStartAngle;
    // The angles are normalized only for the containment test: the arc is clamped to 360, a
    // negative arc is flipped so that start is its lower end, and start is raised to a
    // non-negative value. Example: start -30, arc -40 becomes start -70, arc 40, then start 290
    // and stop 330.
    double arc_angle = Math.min( aArcAngle, 360 );

    if ( arc_angle < 0 ) {
      start_angle += arc_angle;
      arc_angle = -arc_angle;
    }

    while ( start_angle < 0 ) {
      start_angle += 360;
    }
    double stop_angle = start_angle + arc_angle;

    // Factors that convert angle and radius to matrix indices, and raster cells to target coordinates.
    double factor_angular_index = ( aLOSCoverageMatrix.getColumnCount() - 1 ) / aArcAngle;
    double factor_radius_index = ( aLOSCoverageMatrix.getRowCount() - 1 ) / aMaxRadius;
    // Cell size in target units. With 20 columns over a width of 2, each column is 0.1 wide.
    double factor_row = bounds.getHeight() / row_count;
    double factor_col = bounds.getWidth() / col_count;

    // Initialize some datastructures used for continuously updating the progress bar
    int progress_count = 0;
    final double progress_total = 200;
    // Gives about 200 progress events per raster. With 100 by 100 cells, the step is 50 cells.
    double progress_step = (row_count * col_count) / progress_total;

    // These arrays are used for calling combineMatrixValues. They always contain only one value that
    // corresponds to the matrix value that is not multiplied with the weight factor.
    double[] matrix_values = new double[]{0};
    double[] weight_values = new double[]{1};

    // A system property moves the sample point from the cell center to its lower-left corner.
    boolean use_lower_left_corner = "true".equalsIgnoreCase( System.getProperty( "com.luciad.tea.TLcdLOSCoverageFactory.useLowerLeftCorner" ) );
    double fix_lower_left_corner = use_lower_left_corner ? 0 : .5; // sample the pixel center unless the lower-left corner is requested

    // Distances and azimuths use the ellipsoid of the matrix center's datum, which is why each
    // sample is first converted into the center reference.
    ILcdEllipsoid ellipsoid = aCenterReference.getGeodeticDatum().getEllipsoid();

    // Do the actual calculation
    for ( int row = 0; row < row_count; row++ ) {
      // Row 0 lies at the minimum y of the bounds. los_tile_y flips the row because tile rows
      // count down from the top, just as the minimum/maximum builder measures rows from the upper
      // edge.
      double point_target_y = bounds.getLocation().getY() + ( row + fix_lower_left_corner ) * factor_row;
      int los_tile_y = row_count - 1 - row;
      for ( int col = 0; col < col_count; col++ ) {
        try {
          point_target.move2D( bounds.getLocation().getX() + ( col + fix_lower_left_corner ) * factor_col,
                               point_target_y );
          // Calculate the angle and radius of the current location in the output raster,
          // in the matrix reference.
          geoReferenceConverter.sourcePoint2destinationSFCT( point_target, point_model );
          double radius = ellipsoid.geodesicDistance( aCenter, point_model );

          // Cells beyond the maximum radius are skipped and keep the default value.
          if ( radius <= aMaxRadius ) {
            // radians to degrees
            double azimuth = ellipsoid.forwardAzimuth2D( aCenter, point_model ) * 57.29577951308232;
            // The second clause handles arcs that cross north. Example: start 350, arc 20 gives
            // stop 370; azimuth 5 fails the first range, but 5 <= 370 % 360 = 10, so it is
            // accepted.
            if ( ( azimuth >= start_angle && azimuth <= stop_angle ) ||
                 ( ( stop_angle >= 360 ) && azimuth <= ( stop_angle % 360 ) ) ) {
              // Calculate the location of the current row, col in the matrix.
              double v = azimuth - aStartAngle;
              // v is the angle past the original start, wrapped into 0..360. Continuing the
              // example: 5 - 350 = -345, plus 360 gives 15, which at one column per degree selects
              // column 15.
              if ( v > 360 ) {
                v %= 360;
              } else {
                while ( v < 0 ) {
                  v += 360;
                }
              }

              // Both indices are rounded to the nearest matrix cell, which makes this
              // nearest-neighbor sampling. A radius equal to the maximum maps to the last row.
              matrix_values[0] = aLOSCoverageMatrix.getValue( (int) Math.round( factor_angular_index * v ),
                                                              (int) Math.round( factor_radius_index * radius ) );

              // Passing one value with weight 1 lets the mapper's combine routine turn that single
              // matrix value into the raster value for this fill mode.
              raster_tile.storeValue( col, los_tile_y, aMatrixRasterValueMapper.combineMatrixValues( matrix_values, weight_values, aFillMode ) );
            }
          }
        } catch ( TLcdOutOfBoundsException e1 ) {
          // The stack trace is printed and the cell keeps the default value; the loop then carries
          // on with the next cell.
          e1.printStackTrace();
        }

        // Progress and interrupt checks run only when the linear cell index passes the next
        // threshold, not on every cell.
        if (row * col_count + col > progress_step * progress_count) {
          fireStatusEvent( new TLcdStatusEvent( this, 3,
                                                "Creating coverage raster...", progress_count / progress_total ) );
          progress_count++;
          if ( Thread.currentThread().isInterrupted() ) {
            throw new InterruptedException();
          }
        }
      }
    }

    return result;
  }

  /**
   * Builds the raster by forward mapping. Each matrix cell whose value differs from the mapper's
   * default is converted from the center reference to the target and dropped into the raster cell
   * that contains it. There it is merged with the current value through mapMatrixValue, so matrix
   * cells that overlap resolve to the minimum or the maximum depending on the fill mode. Raster
   * cells that no matrix cell hits keep the default.
   */
  private ILcdRaster createMinMaxRaster( ILcdLOSCoverageMatrix aLOSCoverageMatrix,
                                         ILcdMatrixRasterValueMapper aMatrixRasterValueMapper,
                                         ILcdGeoReference aTargetReference,
                                         double aTargetPixelDensity,
                                         TLcdCoverageFillMode aFillMode ) throws InterruptedException {

    ILcdBounds bounds;
    try {
      bounds = GeoReferenceProjector.computeCoverageBounds( aLOSCoverageMatrix, aTargetReference );
    }
    catch ( TLcdNoBoundsException e1 ) {
      sLogger.warn("Could not compute bounds for resulting raster, is out of bounds");
      return null;
    }

    if ( bounds.getWidth() == 0 || bounds.getHeight() == 0 ) {
      throw new IllegalArgumentException( "Could not compute bounds for the resulting raster, width or height is 0." );
    }

    double sqrt_density = Math.sqrt( aTargetPixelDensity );
    int col_count = (int) ( Math.ceil( bounds.getWidth() * sqrt_density ) );
    int row_count = (int) ( Math.ceil( bounds.getHeight() * sqrt_density ) );

    if ( row_count == 0 || col_count == 0 ) {
      throw new IllegalArgumentException( "The raster density is too low, number of rows or columns is 0." );
    }

    CoverageRasterTile raster_tile = new CoverageRasterTile( col_count, row_count, aMatrixRasterValueMapper.getDefaultValue() );

    TLcdRaster result = new TLcdRaster( bounds, bounds.getWidth(), bounds.getHeight(),
                                        new CoverageRasterTile[][]{{raster_tile}}, aTargetPixelDensity,
                                        aMatrixRasterValueMapper.getDefaultValue(),
                                        null );

    // Pixels per target unit along each axis. bounds_location_y is the top edge, so tile rows grow
    // downward.
    double tile_bounds_factor_width = col_count / bounds.getWidth();
    double tile_bounds_factor_height = row_count / bounds.getHeight();
    double bounds_location_x = bounds.getLocation().getX();
    double bounds_location_y = bounds.getLocation().getY() + bounds.getHeight();

    ILcdPoint aCenter = aLOSCoverageMatrix.getCenterPoint();
    ILcdGeoReference aCenterReference = aLOSCoverageMatrix.getCenterPointReference();
    ILcd3DEditablePoint point_model = aCenter.cloneAs3DEditablePoint(); // avoid heap allocations
    ILcd3DEditablePoint point_target = ( (ILcdModelReference) aTargetReference ).makeModelPoint().cloneAs3DEditablePoint();

    geoReferenceConverter.setSourceReference( aCenterReference );
    geoReferenceConverter.setDestinationReference( aTargetReference );

    // The outer loop is per matrix column, so progress and the interrupt flag are checked once per
    // column.
    int matrix_col_count = aLOSCoverageMatrix.getColumnCount();
    int matrix_row_count = aLOSCoverageMatrix.getRowCount();
    for ( int angular_counter = 0; angular_counter < matrix_col_count; angular_counter++ ) {
      for ( int radial_counter = 0; radial_counter < matrix_row_count; radial_counter++ ) {
        double new_value = aLOSCoverageMatrix.getValue( angular_counter, radial_counter );

        // Cells equal to the default have nothing to merge, so their conversion is skipped.
        if ( new_value != aMatrixRasterValueMapper.getDefaultValue() ) {
          try {
            point_model.move2D( aLOSCoverageMatrix.retrieveAssociatedPointX( angular_counter, radial_counter ),
                                aLOSCoverageMatrix.retrieveAssociatedPointY( angular_counter, radial_counter ) );
            geoReferenceConverter.sourcePoint2destinationSFCT( point_model, point_target );

            // Offsets are measured from the upper-left corner and truncated. Example: left edge
            // 10, 10 pixels per unit, point x 10.55 gives pixel 5. The absolute value folds points
            // left of or above the bounds onto non-negative indices, and the check below drops
            // points past the right or lower edge.
            int tile_pixel_x = (int) ( Math.abs( bounds_location_x - point_target.getX() ) * tile_bounds_factor_width );
            int tile_pixel_y = (int) ( Math.abs( bounds_location_y - point_target.getY() ) * tile_bounds_factor_height );

            if ( tile_pixel_x < col_count && tile_pixel_y < row_count ) {
              short old_short_value = (short) ( raster_tile.retrieveValue( tile_pixel_x, tile_pixel_y ) );
              short new_short_value = aMatrixRasterValueMapper.mapMatrixValue( old_short_value, new_value, aFillMode );

              // Stores only when the merge actually changes the cell.
              if ( old_short_value != new_short_value ) {
                raster_tile.storeValue( tile_pixel_x, tile_pixel_y, new_short_value );
              }
            }
          }
          catch ( TLcdOutOfBoundsException e1 ) {
            //There is no point in the raster we seem to point too.
          }
        }
      }

      fireStatusEvent( new TLcdStatusEvent( this, 3,
                                            "Creating coverage raster...", (double) angular_counter / matrix_col_count ) );

      if ( Thread.currentThread().isInterrupted() ) {
        throw new InterruptedException();
      }
    }

    return result;
  }

  /**
   * Create a line-of-sight coverage contour from the given line-of-sight coverage matrix.
   * The returned contours are not really contours, but filled contours. This means that
   * each contour represents an area for which the values exceed the given lower level.
   * If you need real contours, use the method {@link #createLOSCoverageContours(ILcdLOSCoverageMatrix, ILcdGeoReference, TLcdComplexPolygonContourFinder.IntervalMode, double[], double[])}.
   *
   * @param aLOSCoverageMatrix  The LOS coverage matrix, from which the contours will be created.
   * @param aTargetReference    The target reference. Can be a model reference or a geodetic reference.
   * @param aContourLevels      The levels that specify where the contours must be drawn.
   *
   * @see #createLOSCoverageContours(ILcdLOSCoverageMatrix, ILcdGeoReference, TLcdComplexPolygonContourFinder.IntervalMode, double[], double[])
   */
  public ILcdValuedPolygon[] createLOSCoverageContours( ILcdLOSCoverageMatrix aLOSCoverageMatrix,
                                                        ILcdGeoReference aTargetReference,
                                                        double[] aContourLevels ) {
    long time_start = 0;
    if ( timingEnabled ) {
      time_start = System.currentTimeMillis();
    }
    fireStatusEvent( new TLcdStatusEvent( this, 1,
                                          "Creating coverage contours..." ) );

    try {
      // The matrix is resampled into the target reference before tracing, so the contour
      // coordinates are in target units.
      ILcdMatrixView matrix = GeoReferenceProjector.projectCoverageMatrix( aLOSCoverageMatrix, aTargetReference );

      fireStatusEvent( new TLcdStatusEvent( this, 3,
                                            "Creating coverage contours..." ) );
      if ( Thread.currentThread().isInterrupted() ) {
        throw new InterruptedException();
      }

      ArrayList contour_objects = new ArrayList();
      // Every polygon the finder produces is appended to contour_objects through this collector.
      ILcdFunction contour_function = new ContourCollector( contour_objects );
      // 0: cartesian coordinate type
      ILcdContourFactory contour_factory = aTargetReference.getCoordinateType() == 0 ?
                                           new TLcdContourFactory() : new TLcdLonLatContourFactory();

      // A span between the first and last azimuth that is an exact multiple of 360, including
      // zero, selects the full-circle finder.
      double start_azimuth = aLOSCoverageMatrix.getAzimuth( 0 );
      double end_azimuth = aLOSCoverageMatrix.getAzimuth( aLOSCoverageMatrix.getColumnCount() - 1 );

      // A full circle of azimuths uses a dedicated contour finder.
      if ( ( end_azimuth - start_azimuth ) % 360 == 0 ) {
        // Both finders interpolate along an edge only when both end values are above noDataValue,
        // so no-data cells never pull contour positions toward that value.
        ContourGenerator contour_finder = new ContourGenerator() {
          @Override
          protected boolean isUseInterpolation(
                  double aLowerValue,
                  double aHigherValue ) {
            return areBothValid( aLowerValue, aHigherValue );
          }
        };
        contour_finder.setAutoClearOn( true );
        contour_finder.setCloseEdgesAroundLower( false );
        contour_finder.setContourFactory( contour_factory );
        contour_finder.applyOnAllContours( contour_function, matrix, aContourLevels );
      } else {
        TLcdContourFinder contour_finder = new TLcdContourFinder() {
          protected boolean isUseInterpolation(
                  double aLowerValue,
                  double aHigherValue ) {
            return areBothValid( aLowerValue, aHigherValue );
          }
        };
        contour_finder.setAutoClearOn( true );
        contour_finder.setCloseEdgesAroundLower( false );
        contour_finder.setOptimizedEdges( false );
        contour_finder.setContourFactory( contour_factory );

        contour_finder.applyOnAllContours( contour_function, matrix, aContourLevels );
      }

      fireStatusEvent( new TLcdStatusEvent( this, 3,
                                            "Creating coverage contours..." ) );
      if ( Thread.currentThread().isInterrupted() ) {
        throw new InterruptedException();
      }

      // The typed array is what gets sorted and returned.
      ILcdValuedPolygon[] contour_array = (ILcdValuedPolygon[])contour_objects.toArray( new ILcdValuedPolygon[contour_objects.size()] );

      // Sorting puts larger polygons first. Ties are broken by polygon area and then by value, as
      // PolygonSizeComparator defines.
      Arrays.sort(contour_array, new PolygonSizeComparator());

      return contour_array;
    }
    catch ( InterruptedException e1 ) {
      //we stop the calculations.
    }
    finally {
      fireStatusEvent( new TLcdStatusEvent( this, 2,
                                            "Done creating coverage contours!" ) );
      if ( timingEnabled ) {
        long time_stop = System.currentTimeMillis();
        System.out.println( "Calculate coverage contours took: " + ( time_stop - time_start ) );
      }
    }

    // Null only after an interrupt. Exceptions from projection or tracing propagate after the done
    // event has been fired.
    return null;
  }

  /**
   * Create line-of-sight coverage contours from the given line-of-sight coverage matrix.
   *
   * @param aLOSCoverageMatrix        The LOS coverage matrix, from which the contours will be created.
   * @param aTargetReference          The target reference. Can be a model reference or a geodetic reference.
   * @param aIntervalMode             The interval mode that determines how the contour levels are interpreted.
   * @param aContourIntervalLevels    The contour levels or intervals, depending on the interval mode.
   * @param aContourSpecialValues     These are the special values in the data. Depending on the algorithm that computes the data,
   *                                  it can indicate special regions.
   */
  public ILcdBounded[] createLOSCoverageContours( ILcdLOSCoverageMatrix aLOSCoverageMatrix,
                                                  ILcdGeoReference aTargetReference,
                                                  TLcdComplexPolygonContourFinder.IntervalMode aIntervalMode,
                                                  double[] aContourIntervalLevels,
                                                  double[] aContourSpecialValues ) {
    long time_start = 0;
    if ( timingEnabled ) {
      time_start = System.currentTimeMillis();
    }
    fireStatusEvent( new TLcdStatusEvent( this, 1,
                                          "Creating coverage contours..." ) );

    try {
      ILcdMatrixView matrix = GeoReferenceProjector.projectCoverageMatrix( aLOSCoverageMatrix, aTargetReference );

      fireStatusEvent( new TLcdStatusEvent( this, 3,
                                            "Creating coverage contours..." ) );
      if ( Thread.currentThread().isInterrupted() ) {
        throw new InterruptedException();
      }

      ArrayList<ILcdBounded> contour_objects = new ArrayList<ILcdBounded>();

      ILcdContourBuilder contour_builder;
      // Local collector that casts each delivered object to ILcdBounded and appends it to the
      // caller's list.
      class BoundedCollector implements ILcdFunction {
        private List<ILcdBounded> contours;

        public BoundedCollector( List<ILcdBounded> aLOSContourList ) {
          contours = aLOSContourList;
        }

        @Override
        public boolean applyOn( Object aObject ) throws IllegalArgumentException {
          contours.add( (ILcdBounded) aObject );
          return true;
        }
      }
      // 0: cartesian coordinate type
      if ( aTargetReference.getCoordinateType() == 0 ) {
        // The planar builder serves cartesian targets and the lon-lat builder serves all other
        // targets; both feed the same list.
        contour_builder = new TLcdXYComplexPolygonContourBuilder( new BoundedCollector( contour_objects ) );
      } else {
        contour_builder = new TLcdLonLatComplexPolygonContourBuilder( new BoundedCollector( contour_objects ) );
      }

      // Values at or below noDataValue count as special values for this finder.
      TLcdComplexPolygonContourFinder contour_finder = new TLcdComplexPolygonContourFinder() {
        protected boolean isSpecialValue( double aValue ) {
          return aValue <= noDataValue;
        }
      };

      double start_azimuth = aLOSCoverageMatrix.getAzimuth( 0 );
      double end_azimuth = aLOSCoverageMatrix.getAzimuth( aLOSCoverageMatrix.getColumnCount() - 1 );
      // The same multiple-of-360 span test as in the valued-polygon overload; here it turns on
      // wrap-around in X instead of choosing a different finder.
      if ( ( end_azimuth - start_azimuth ) % 360 == 0 ) {
        contour_finder.setWrapAroundX( true );
      }

      contour_finder.findContours( contour_builder, matrix, aIntervalMode, aContourIntervalLevels, aContourSpecialValues );

      fireStatusEvent( new TLcdStatusEvent( this, 3,
                                            "Creating coverage contours..." ) );
      if ( Thread.currentThread().isInterrupted() ) {
        throw new InterruptedException();
      }

      // Results keep the order in which the builder delivered them. Unlike the valued-polygon
      // overload, nothing is sorted.
      return contour_objects.toArray( new ILcdBounded[contour_objects.size()] );
    }
    catch ( InterruptedException e1 ) {
      //we stop the calculations.
    }
    finally {
      fireStatusEvent( new TLcdStatusEvent( this, 2,
                                            "Done creating coverage contours!" ) );
      if ( timingEnabled ) {
        long time_stop = System.currentTimeMillis();
        System.out.println( "Calculate coverage contours took: " + ( time_stop - time_start ) );
      }
    }

    return null;
  }

  /**
   * Interpolation test shared by both contour finders: true only when both edge values are
   * strictly above noDataValue.
   */
  private static boolean areBothValid( double aLowerValue, double aHigherValue ) {
    return aLowerValue > noDataValue && aHigherValue > noDataValue;
  }

  /**
   * Inner class that implements ILcdFunction, in order to store the contours in a list.
   */
  private static class ContourCollector implements ILcdFunction {
    /**
     * List owned by the caller; applyOn appends to it directly.
     */
    private List contours;

    public ContourCollector( List aLOSContourList ) {
      contours = aLOSContourList;
    }

    @Override
    public boolean applyOn( Object aObject ) throws IllegalArgumentException {
      // Any object that is not a valued polygon aborts tracing with an IllegalArgumentException
      // instead of being skipped.
      if ( aObject instanceof ILcdValuedPolygon ) {
        contours.add(aObject);
        return true;
      }
      throw new IllegalArgumentException( "The object is not an ILcdValuedPolygon" );
    }
  }

  /**
   * Orders valued polygons largest first: by bounding-box area, then by absolute polygon area,
   * then by value. Example: bounds of 2 by 3 (area 6) sort before bounds of 1 by 4 (area 4). A
   * non-valued argument raises a ClassCastException.
   */
  private static class PolygonSizeComparator implements Comparator {

    @Override
    public int compare( Object aObject1, Object aObject2 ) {
      if ( aObject1 instanceof ILcdValuedPolygon && aObject2 instanceof ILcdValuedPolygon ) {
        ILcdValuedPolygon valued_polygon1 = (ILcdValuedPolygon) aObject1;
        ILcdValuedPolygon valued_polygon2 = (ILcdValuedPolygon) aObject2;
        ILcdBounds o1_bounds = valued_polygon1.getBounds();
        ILcdBounds o2_bounds = valued_polygon2.getBounds();

        double o1_size = o1_bounds.getWidth() * o1_bounds.getHeight();
        double o2_size = o2_bounds.getWidth() * o2_bounds.getHeight();

        // Exact equality, so only identical bounding-box areas fall through to the polygon area.
        if ( o1_size == o2_size ) {
          ILcdPolygon polygon1 = valued_polygon1.getProjectedPolygon();
          ILcdPolygon polygon2 = valued_polygon2.getProjectedPolygon();

          double area1 = computePolygonArea( polygon1 );
          double area2 = computePolygonArea( polygon2 );

          // Signed areas must match exactly to reach the value tie-break; otherwise the larger
          // absolute area comes first.
          if ( area1 == area2 ) {
            // The value order follows the first polygon's orientation: descending when it is 0,
            // ascending otherwise.
            double polygon_value1 = valued_polygon1.getPolygonValue();
            double polygon_value2 = valued_polygon2.getPolygonValue();

            // 0: clockwise orientation
            if ( polygon1.getOrientation() == 0 ) {
              return compareDoubles( polygon_value2, polygon_value1 );
            } else {
              return compareDoubles( polygon_value1, polygon_value2 );
            }
          } else {
            // Never returns 0, so two areas with equal absolute value but opposite signs sort by
            // argument order.
            return Math.abs( area1 ) > Math.abs( area2 ) ? -1 : 1;
          }
        } else {
          return o1_size > o2_size ? -1 : 1;
        }
      } else {
        throw new ClassCastException( "Objects of type ILcdValuedPolygon expected." );
      }
    }

    /**
     * Copies the vertices into a new array, reversing their order unless the polygon reports
     * orientation 1, and appends point 0 as the final entry. It then returns the planar area of
     * that array.
     */
    private static double computePolygonArea( ILcdPolygon aPolygon ) {
      int point_count = aPolygon.getPointCount();
      ILcdPoint[] point_array = new ILcdPoint[point_count + 1];
      // 1: counterclockwise orientation
      if ( aPolygon.getOrientation() == 1 ) {
        for ( int i = 0; i < point_count; i++ ) {
          point_array[i] = aPolygon.getPoint( i );
        }
        point_array[point_count] = aPolygon.getPoint( 0 );
      } else {
        for ( int i = 0; i < point_count; i++ ) {
          point_array[i] = aPolygon.getPoint( point_count - 1 - i );
        }
        point_array[point_count] = aPolygon.getPoint( 0 );
      }

      return TLcdCartesian.area( point_array, point_array.length );
    }

    /**
     * Matches Double.compare, where -0.0 sorts below 0.0 and NaN sorts above every other value.
     * This keeps the value tie-break consistent for NaN values.
     */
    private static int compareDoubles( double d1, double d2 ) {
      if ( d1 < d2 ) {
        return -1;     // Neither val is NaN, thisVal is smaller
      }
      if ( d1 > d2 ) {
        return 1;      // Neither val is NaN, thisVal is larger
      }

      // Cannot use doubleToRawLongBits because of possibility of NaNs.
      long thisBits = Double.doubleToLongBits( d1 );
      long anotherBits = Double.doubleToLongBits( d2 );

      return ( thisBits == anotherBits ? 0 : // Values are equal
               ( thisBits < anotherBits ? -1 : // (-0.0, 0.0) or (!NaN, NaN)
                1 ) ); // (0.0, -0.0) or (NaN, !NaN)
    }
  }
}
