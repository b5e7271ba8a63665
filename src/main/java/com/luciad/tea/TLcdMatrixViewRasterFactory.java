package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.TLcdRaster;
import com.luciad.internal.tea.CoverageRasterTile;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdMatrixView;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.shape.shape2D.TLcdXYBounds;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightBounds;
import com.luciad.shape.shape3D.TLcdXYZBounds;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.TLcdStatusEventSupport;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

/**
 * This factory class has methods for converting a matrix view to a raster. <br/>
 * <br/>
 * For the nearest-neighbor fill mode, a nearest-neighbour fill algorithm is used. <br/>
 */

public class TLcdMatrixViewRasterFactory {

  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdMatrixViewRasterFactory.class.getName());

  /**
   * Shared by every method, which each set its source and destination references before use.
   * Concurrent calls on one factory would overwrite each other's references.
   */
  private TLcdGeoReference2GeoReference geoReferenceConverter = new TLcdGeoReference2GeoReference();

  private boolean timingEnabled = false;

  private TLcdStatusEventSupport fStatusEventSupport;

  public TLcdMatrixViewRasterFactory() {
    super();
    fStatusEventSupport = new TLcdStatusEventSupport();
  }

  /*
   * StatusReporter
   */

  /**
   * Adds a status event listener.
   * @param aStatusListener status event listener.
   */
  public void addStatusListener(ILcdStatusListener aStatusListener) {
    fStatusEventSupport.addStatusListener(aStatusListener);
  }

  /**
   * Removes a status event listener.
   * @param aStatusListener status event listener.
   */
  public void removeStatusListener(ILcdStatusListener aStatusListener) {
    fStatusEventSupport.removeStatusListener(aStatusListener);
  }

  private void fireStatusEvent(TLcdStatusEvent aStatusEvent) {
    fStatusEventSupport.fireStatusEvent(aStatusEvent);
  }

  /**
   * Creates a raster from the given matrix.<br/>
   * The TLcdMatrixViewRasterFactory supports two different approaches for the creation of the raster:<br/>
   * - forward approach: for every point in the matrix, find the corresponding point in the raster<br/>
   * - backward approach: for every pixel of the raster, find the corresponding value in the matrix<br/>
   * The forward approach does not do any interpolation while filling up the raster; it is used for the minimum and maximum fill modes.
   * The backward approach does nearest-neighbor interpolation while filling up the raster; it is used for the nearest-neighbor fill mode.<br/>
   *
   * @param aMatrix               the matrix to create the raster from. The matrix points are converted to points in the raster using
   *                              the given reference.
   * @param aMatrixReference      the reference used to get coordinates for the matrix points.
   * @param aMatrixRasterValueMapper This mapper defines a mapping from the values in the matrix to the values in the raster.
   * @param aTargetReference      the reference for the raster
   * @param aTargetPixelDensity   the number of pixels that should be allocated per square unit.
   * @param aFillMode             the fill mode used for filling the raster (maximum, minimum or nearest-neighbor)
   * @return a short raster that closely corresponds to the layout of the given matrix view, or null if the bounds of the
   *         raster could not be computed.
   * @throws NullPointerException if one of the arguments is null or the fill mode is not supported
   * @throws IllegalArgumentException if the raster bounds have a width or height of 0, or the raster density is too low
   */
  public ILcdRaster createRaster(ILcdMatrixView aMatrix,
                                 ILcdGeoReference aMatrixReference,
                                 ILcdMatrixRasterValueMapper aMatrixRasterValueMapper,
                                 ILcdGeoReference aTargetReference,
                                 double aTargetPixelDensity,
                                 TLcdCoverageFillMode aFillMode) {

    long time_start = 0;
    if (timingEnabled) {
      time_start = System.currentTimeMillis();
    }
    if (aMatrix == null) {
      throw new NullPointerException(
          "Could not create a raster from the given matrix, it is null.");
    }
    if (aMatrixReference == null) {
      throw new NullPointerException(
          "The matrix reference cannot be null");
    }
    if (aMatrixRasterValueMapper == null) {
      throw new NullPointerException(
          "The matrix raster value mapper cannot be null.");
    }
    if (aTargetReference == null) {
      throw new NullPointerException("The target reference cannot be null.");
    }
    // The start event is fired before the try, and the done event is fired in finally. Listeners
    // get the done event even when a null raster is returned or an exception is thrown.
    fireStatusEvent(new TLcdStatusEvent(this, 1, "Creating raster...", 0));
    try {
      ILcdRaster result;
      if (TLcdCoverageFillMode.NEAREST_NEIGHBOR.equals(aFillMode)) {
        result = createNearestNeighborRaster(
            aMatrix,
            aMatrixReference,
            aMatrixRasterValueMapper,
            aTargetReference,
            aTargetPixelDensity,
            aFillMode
        );
      } else if (TLcdCoverageFillMode.MINIMUM.equals(aFillMode) || TLcdCoverageFillMode.MAXIMUM.equals(aFillMode)) {
        result = createForwardMappedRaster(
            aMatrix,
            aMatrixReference,
            aMatrixRasterValueMapper,
            aTargetReference,
            aTargetPixelDensity,
            aFillMode
        );
      } else {
        // The constants are compared with equals on their own side, so a null fill mode reaches
        // this branch and is reported as a NullPointerException.
        throw new NullPointerException(
            "The fill mode cannot be null.");
      }
      if (timingEnabled) {
        long time_stop = System.currentTimeMillis();
        sLogger.trace("Creating the raster took: " + (time_stop - time_start) + "ms.");
      }
      return result;
    } finally {
      fireStatusEvent(new TLcdStatusEvent(this, 2, "Done creating raster!", 0));
    }
  }

  /**
   * Creates a raster out of the given points. Nearest neighbor interpolation is used.<br/>
   * We loop through all pixels of the raster and 'look up' (backward mapping) which matrix value contributes to the value.<br/>
   *
   * @param aMatrix               the matrix to create the raster from. The matrix points are converted to points in the raster using
   *                              the given reference.
   * @param aMatrixReference      the reference used to get coordinates for the matrix points.
   * @param aMatrixRasterValueMapper This mapper defines a mapping from the values in the matrix to the values in the raster.
   * @param aTargetReference      the reference for the raster
   * @param aTargetPixelDensity   the number of pixels that should be allocated per square unit.
   * @param aFillMode             the fill mode passed to the value mapper
   * @return a short raster that closely corresponds to the layout of the given matrix view, or null if the bounds of the
   *         raster could not be computed.
   * @throws IllegalArgumentException if the raster bounds have a width or height of 0, or the raster density is too low
   */
  private ILcdRaster createNearestNeighborRaster(ILcdMatrixView aMatrix,
                                                 ILcdGeoReference aMatrixReference,
                                                 ILcdMatrixRasterValueMapper aMatrixRasterValueMapper,
                                                 ILcdGeoReference aTargetReference,
                                                 double aTargetPixelDensity,
                                                 TLcdCoverageFillMode aFillMode) {

    //compute a bounds in target format that will contain all the points in the matrix:

    ILcdBounds bounds = computeTargetBounds(
        aMatrix,
        aMatrixReference,
        aTargetReference,
        1 / aTargetPixelDensity,
        1 / aTargetPixelDensity
    );

    if (bounds == null) {
      sLogger.warn("Could not compute bounds for the resulting raster, is out of bounds");
      return null;
    }
    if (bounds.getWidth() == 0.0 || bounds.getHeight() == 0.0) {
      throw new IllegalArgumentException(
          "Could not compute bounds for the resulting raster, width or height is 0.");
    }

    //compute the dimensions for the raster that will hold the bounds
    double sqrt_density = Math.sqrt(aTargetPixelDensity);
    // Density is pixels per square unit, so its square root gives pixels per unit length. Example:
    // density 4 gives 2 per unit, and bounds of 12.5 x 5 give ceil(25) = 25 columns and 10 rows.
    int col_count = (int) Math.ceil(bounds.getWidth() * sqrt_density);
    int row_count = (int) Math.ceil(bounds.getHeight() * sqrt_density);

    // A zero density gives a root of 0 and an infinite margin, and NaN products cast to 0, so that
    // case lands here.
    if (row_count == 0 || col_count == 0) {
      throw new IllegalArgumentException(
          "The raster density is too low, number of rows or columns is 0."
      );
    }

    //create a short raster that will hold the computed data.
    CoverageRasterTile raster_tile = new CoverageRasterTile(
        col_count, row_count, aMatrixRasterValueMapper.getDefaultValue()
    );

    // A single tile covers the whole bounds. The mapper's default value both pre-fills the tile
    // and is the raster's default value.
    TLcdRaster result = new TLcdRaster(
        bounds,
        bounds.getWidth(),
        bounds.getHeight(),
        new CoverageRasterTile[][]{{raster_tile}},
        aTargetPixelDensity,
        aMatrixRasterValueMapper.getDefaultValue(),
        null
    );

    // Both references must also be ILcdModelReference, otherwise this cast throws
    // ClassCastException. The cloned points are reused for every pixel.
    ILcd3DEditablePoint point_model = ((ILcdModelReference) aMatrixReference).makeModelPoint().cloneAs3DEditablePoint();
    ILcd3DEditablePoint point_target = ((ILcdModelReference) aTargetReference).makeModelPoint().cloneAs3DEditablePoint();

    // Matrix point (0,0) in the matrix reference, used as the origin from which matrix indices are
    // measured.
    ILcd3DEditablePoint location = point_model.cloneAs3DEditablePoint();
    location.move2D(
        aMatrix.retrieveAssociatedPointX(0, 0), aMatrix.retrieveAssociatedPointY(0, 0)
    );

    //conversion from the target reference to the matrix reference
    geoReferenceConverter.setSourceReference(aTargetReference);
    // Backward mapping: each raster pixel is converted into the matrix reference to look up its
    // value.
    geoReferenceConverter.setDestinationReference(aMatrixReference);

    // The raster step divides the bounds by the cell count, while the matrix step divides the
    // matrix's own extent, in the matrix reference, by count - 1 because n grid points span n - 1
    // intervals. A single-column or single-row matrix gives a NaN step, whose rounded index is 0.
    double raster_factor_col = bounds.getWidth() / (col_count);
    double raster_factor_row = bounds.getHeight() / (row_count);
    double matrix_factor_col = Math.abs(aMatrix.retrieveAssociatedPointX(aMatrix.getColumnCount() - 1, 0) - location.getX()) / (aMatrix.getColumnCount() - 1);
    double matrix_factor_row = Math.abs(aMatrix.retrieveAssociatedPointY(0, aMatrix.getRowCount() - 1) - location.getY()) / (aMatrix.getRowCount() - 1);

    int progress_count = 0;
    // Progress is reported in at most 200 steps. Example: a 100 x 100 raster fires about every 50
    // pixels.
    double progress_total = 200;
    double progress_step = row_count * col_count / progress_total;

    // One-element arrays reused for every pixel. With a weight of 1, combineMatrixValues sees
    // exactly one matrix value per pixel.
    double[] matrix_values = {0.0};
    double[] weight_values = {1.0};

    //for each pixel in the raster
    for (int row = 0; row < row_count; row++) {
      // Raster row 0 is at the minimum y of the bounds.
      double point_target_y = bounds.getLocation().getY() + (row * raster_factor_row);
      // The tile is stored with row 0 at the top (maximum y), so rows are flipped. Example: with
      // 10 rows, row 0 goes to tile row 9.
      int los_tile_y = (row_count - 1) - row;
      for (int col = 0; col < col_count; col++) {
        try {
          //retrieve the X, Y for this pixel
          point_target.move2D(
              bounds.getLocation().getX() + (col * raster_factor_col), point_target_y
          );
          //convert to being a matrix point.
          geoReferenceConverter.sourcePoint2destinationSFCT(
              point_target, point_model
          );

          //get the nearest point and use the value.
          double matrix_index_x = Math.abs(point_model.getX() - location.getX()) / matrix_factor_col;
          // The index is rounded, so a pixel takes the value at the nearest grid index; pixels in the
          // margin beyond the last grid point take the last one. Because of abs, offsets on either
          // side of the origin give the same index.
          double matrix_index_y = Math.abs(point_model.getY() - location.getY()) / matrix_factor_row;
          matrix_values[0] = aMatrix.getValue(
              (int) Math.min(Math.round(matrix_index_x), aMatrix.getColumnCount() - 1),
              (int) Math.min(Math.round(matrix_index_y), aMatrix.getRowCount() - 1)
          );

          //set the matrix value in the bitmap
          raster_tile.storeValue(
              col,
              los_tile_y,
              aMatrixRasterValueMapper.combineMatrixValues(matrix_values, weight_values, aFillMode)
          );
        } catch (TLcdOutOfBoundsException e1) {
          // A pixel that cannot be transformed keeps the default value, and the loop goes on with
          // the next pixel.
          e1.printStackTrace();
        }
        // Compares the linear pixel index with the next progress threshold.
        if (row * col_count + col > progress_step * progress_count) {
          fireStatusEvent(new TLcdStatusEvent(this, 3, "Creating raster...", progress_count / progress_total));
          progress_count++;
        }
      }
    }

    return result;
  }

  /**
   * Creates a raster out of the given points. Forward mapping is used.<br/>
   * We loop through all values in the matrix, and then find the pixel in the raster that receives its value from this matrix value.<br/>
   *
   * @param aMatrix               the matrix to create the raster from. The matrix points are converted to points in the raster using
   *                              the given reference.
   * @param aMatrixReference      the reference used to get coordinates for the matrix points.
   * @param aMatrixRasterValueMapper This mapper defines a mapping from the values in the matrix to the values in the raster.
   * @param aTargetReference      the reference for the raster
   * @param aTargetPixelDensity   the number of pixels that should be allocated per square unit.
   * @param aFillMode             the fill mode used for filling the raster (maximum or minimum)
   * @return a short raster that closely corresponds to the layout of the given matrix view, or null if the bounds of the
   *         raster could not be computed.
   * @throws IllegalArgumentException if the raster bounds have a width or height of 0, or the raster density is too low
   */
  private ILcdRaster createForwardMappedRaster(ILcdMatrixView aMatrix,
                                               ILcdGeoReference aMatrixReference,
                                               ILcdMatrixRasterValueMapper aMatrixRasterValueMapper,
                                               ILcdGeoReference aTargetReference,
                                               double aTargetPixelDensity,
                                               TLcdCoverageFillMode aFillMode) {

    //compute a bounds in target format that will contain all the points in the matrix:

    ILcdBounds bounds = computeTargetBounds(
        aMatrix,
        aMatrixReference,
        aTargetReference,
        1 / aTargetPixelDensity,
        1 / aTargetPixelDensity
    );

    if (bounds == null) {
      sLogger.warn("Could not compute bounds for the resulting raster, is out of bounds");
      return null;
    }
    if (bounds.getWidth() == 0.0 || bounds.getHeight() == 0.0) {
      throw new IllegalArgumentException(
          "Could not compute bounds for the resulting raster, width or height is 0.");
    }

    //compute the dimensions for the raster that will hold the bounds
    double sqrt_density = Math.sqrt(aTargetPixelDensity);
    int col_count = (int) Math.ceil(bounds.getWidth() * sqrt_density);
    int row_count = (int) Math.ceil(bounds.getHeight() * sqrt_density);

    if (row_count == 0 || col_count == 0) {
      throw new IllegalArgumentException(
          "The raster density is too low, number of rows or columns is 0."
      );
    }

    //create a short raster that will hold the computed data.
    CoverageRasterTile raster_tile = new CoverageRasterTile(
        col_count, row_count, aMatrixRasterValueMapper.getDefaultValue()
    );

    TLcdRaster result = new TLcdRaster(
        bounds,
        bounds.getWidth(),
        bounds.getHeight(),
        new CoverageRasterTile[][]{{raster_tile}},
        aTargetPixelDensity,
        aMatrixRasterValueMapper.getDefaultValue(),
        null
    );

    // Pixels per unit of target width and height, the inverse of the raster cell size.
    final double tile_bounds_factor_width = col_count / bounds.getWidth();
    final double tile_bounds_factor_height = row_count / bounds.getHeight();

    final double bounds_location_x = bounds.getLocation().getX();
    // The origin is the top-left corner (maximum y), because tile row 0 is the top row. Example:
    // bounds y 0..5 with 10 rows and a point at y 4.3 give |5 - 4.3| * 2 = 1.4, which is row 1.
    final double bounds_location_y = bounds.getLocation().getY() + bounds.getHeight();

    final ILcd3DEditablePoint point_model = ((ILcdModelReference) aMatrixReference).makeModelPoint().cloneAs3DEditablePoint();
    final ILcd3DEditablePoint point_target = ((ILcdModelReference) aTargetReference).makeModelPoint().cloneAs3DEditablePoint();

    //conversion from the matrix reference to the target reference
    geoReferenceConverter.setSourceReference(aMatrixReference);
    geoReferenceConverter.setDestinationReference(aTargetReference);

    //for each value in the matrix
    int matrix_col_count = aMatrix.getColumnCount();
    int matrix_row_count = aMatrix.getRowCount();

    for (int col_counter = 0; col_counter < matrix_col_count; col_counter++) {
      for (int row_counter = 0; row_counter < matrix_row_count; row_counter++) {
        double new_value = aMatrix.getValue(col_counter, row_counter);
        // Matrix cells that hold the default value are skipped, so they never contribute to any
        // pixel.
        if (new_value != aMatrixRasterValueMapper.getDefaultValue()) {
          try {

            //move to the location of the matrix point
            point_model.move2D(
                (aMatrix.retrieveAssociatedPointX(col_counter, row_counter)),
                aMatrix.retrieveAssociatedPointY(col_counter, row_counter)
            );
            //convert to the target reference.
            geoReferenceConverter.sourcePoint2destinationSFCT(
                point_model, point_target
            );

            //this point is in the raster now, find out which pixel it hits:
            int tile_pixel_x = (int) (Math.abs(bounds_location_x - point_target.getX()) * tile_bounds_factor_width);
            int tile_pixel_y = (int) (Math.abs(bounds_location_y - point_target.getY()) * tile_bounds_factor_height);

            // Indices cannot be negative because of abs, so only the upper limits are checked.
            // Points landing past the last pixel are dropped.
            if (tile_pixel_x < col_count && tile_pixel_y < row_count) {
              //get the old value of the pixel.
              short old_short_value = (short) (raster_tile.retrieveValue(tile_pixel_x, tile_pixel_y));
              // When several matrix values hit the same pixel, they are reduced through the mapper
              // using the fill mode (minimum or maximum). Pixels hit by no value keep the default,
              // because no interpolation is done.
              short new_short_value = aMatrixRasterValueMapper.mapMatrixValue(old_short_value, new_value, aFillMode);

              //only write the value if it changed:
              if (old_short_value != new_short_value) {
                raster_tile.storeValue(tile_pixel_x, tile_pixel_y, new_short_value);
              }
            }

          } catch (TLcdOutOfBoundsException ignored) {
          }
        }
      }
      // Progress is reported once per matrix column, as a fraction of all columns.
      fireStatusEvent(new TLcdStatusEvent(this, 3, "Creating raster...", col_counter / (double) matrix_col_count));
    }

    return result;
  }

  /**
   * Computes the bounds in the target reference needed to cover the given matrix.
   *
   * @param aMatrix          the matrix for which to compute a bounds.
   * @param aMatrixReference the reference of the matrix
   * @param aTargetReference the target reference in which to create the bounds.
   * @param aPixelDensityX   the fraction of the width that is added as margin in the x direction.
   * @param aPixelDensityY   the fraction of the height that is added as margin in the y direction.
   * @return a bounds that covers the entire given matrix, in the target reference, or null if the bounds could not be transformed.
   */
  private ILcdBounds computeTargetBounds(ILcdMatrixView aMatrix, ILcdGeoReference aMatrixReference, ILcdGeoReference aTargetReference, double aPixelDensityX, double aPixelDensityY) {

    // Compute the bounds in the matrix reference that contains all points in this matrix:

    ILcd2DEditableBounds matrix_bounds;

    // The bounds start as a zero-size box at point (0,0) and are grown to include every grid
    // point.
    double x1 = aMatrix.retrieveAssociatedPointX(0, 0);
    double y1 = aMatrix.retrieveAssociatedPointY(0, 0);

    // The bounds type follows the matrix reference: lon/lat bounds for a geodetic reference, XY
    // bounds otherwise.
    if (aMatrixReference instanceof ILcdGeodeticReference) {
      matrix_bounds = new TLcdLonLatBounds(x1, y1, 0.0, 0.0);
    } else {
      matrix_bounds = new TLcdXYBounds(x1, y1, 0.0, 0.0);
    }
    for (int i = 0; i < aMatrix.getColumnCount(); i++) {
      for (int j = 0; j < aMatrix.getRowCount(); j++) {
        double x2 = aMatrix.retrieveAssociatedPointX(i, j);
        double y2 = aMatrix.retrieveAssociatedPointY(i, j);
        matrix_bounds.setToIncludePoint2D(x2, y2);
      }
    }

    // The destination bounds type follows the target reference in the same way.
    ILcd3DEditableBounds target_bounds;
    if (aTargetReference instanceof ILcdGeodeticReference) {
      target_bounds = new TLcdLonLatHeightBounds();
    } else {
      target_bounds = new TLcdXYZBounds();
    }
    //conversion from the matrix reference to the target reference
    geoReferenceConverter.setSourceReference(aMatrixReference);
    geoReferenceConverter.setDestinationReference(aTargetReference);
    try {
      //transform the bounds in the matrix reference to a bounds in the target reference.
      geoReferenceConverter.sourceBounds2destinationSFCT(
          //aSourceBounds
          matrix_bounds,
          //aDestinationBounds
          target_bounds
      );

      //enlarge, so that we are sure we are including the bounds of the outer tile
      double pixel_width = target_bounds.getWidth() * aPixelDensityX;
      // The margin is a fraction of the transformed size, split half on each side. Example: width
      // 10 with a fraction of 0.25 adds 2.5, moving the left edge by 1.25 and giving width 12.5.
      double pixel_height = target_bounds.getHeight() * aPixelDensityY;

      target_bounds.move2D(
          target_bounds.getLocation().getX() - (pixel_width / 2),
          target_bounds.getLocation().getY() - (pixel_height / 2)
      );
      target_bounds.setWidth(target_bounds.getWidth() + pixel_width);
      target_bounds.setHeight(target_bounds.getHeight() + pixel_height);

      return target_bounds;
    } catch (TLcdNoBoundsException ignored) {
      // A failed bounds transformation yields null, which the callers log and turn into a null
      // raster.
      return null;
    }
  }

  /**
   * Creates a raster in the matrix reference with one pixel for each value of the given matrix.<br/>
   * Every matrix value is mapped onto the raster using the maximum fill mode.<br/>
   *
   * @param aMatrix               the matrix to create the raster from.
   * @param aMatrixReference      the reference used to get coordinates for the matrix points; also the reference of the raster.
   * @param aMatrixRasterValueMapper This mapper defines a mapping from the values in the matrix to the values in the raster.
   * @return a short raster that closely corresponds to the layout of the given matrix view, or null if the bounds of the
   *         raster could not be computed.
   * @throws IllegalArgumentException if the matrix has no rows or columns, or the raster bounds have a width or height of 0
   */
  public ILcdRaster createEquivalentRaster(ILcdMatrixView aMatrix, ILcdGeoReference aMatrixReference, ILcdMatrixRasterValueMapper aMatrixRasterValueMapper) {

    int raster_col_count = aMatrix.getColumnCount();
    int raster_row_count = aMatrix.getRowCount();

    // Checked before computeTargetBounds, because the margin fractions divide by these counts.
    if (raster_row_count <= 0 || raster_col_count <= 0) {
      throw new IllegalArgumentException(
          "The number of rows or columns should be greater than 0."
      );
    }

    //compute a bounds that will contain all the points in the matrix:

    ILcdBounds bounds = computeTargetBounds(
        aMatrix,
        aMatrixReference,
        aMatrixReference,
        1.0 / raster_col_count,
        1.0 / raster_row_count
    );

    if (bounds == null) {
      sLogger.warn("Could not compute bounds for the resulting raster, is out of bounds");
      return null;
    }
    if (bounds.getWidth() == 0.0 || bounds.getHeight() == 0.0) {
      throw new IllegalArgumentException(
          "Could not compute bounds for the resulting raster, width or height is 0.");
    }

    // This method fires its own start and done events, because it does not pass through
    // createRaster.
    fireStatusEvent(new TLcdStatusEvent(this, 1, "Creating raster...", 0));
    try {

      //create a short raster that will hold the computed data.
      short default_value = aMatrixRasterValueMapper.getDefaultValue();
      CoverageRasterTile raster_tile = new CoverageRasterTile(
          raster_col_count, raster_row_count, default_value
      );

      // The density is derived so that there is exactly one pixel per matrix value: columns per
      // unit width times rows per unit height.
      TLcdRaster result = new TLcdRaster(
          bounds,
          bounds.getWidth(),
          bounds.getHeight(),
          new CoverageRasterTile[][]{{raster_tile}},
          (raster_col_count / bounds.getWidth()) * (raster_row_count / bounds.getHeight()),
          default_value,
          null
      );

      int progress_count = 0;
      double progress_total = 200;
      double progress_step = raster_row_count * raster_col_count / progress_total;

      //for each row:
      for (int row = 0; row < raster_row_count; row++) {
        //for each column:
        for (int col = 0; col < raster_col_count; col++) {
          //set the value in the image.
          raster_tile.storeValue(
              col,
              raster_row_count - row - 1,
              aMatrixRasterValueMapper.mapMatrixValue(default_value, aMatrix.getValue(col, row), TLcdCoverageFillMode.MAXIMUM)
          );
          if (row * raster_col_count + col > progress_step * progress_count) {
            fireStatusEvent(new TLcdStatusEvent(this, 3, "Creating raster...", progress_count / progress_total));
            progress_count++;
          }
        }
      }

      return result;
    } finally {
      fireStatusEvent(new TLcdStatusEvent(this, 2, "Done creating raster!", 0));
    }
  }

}
