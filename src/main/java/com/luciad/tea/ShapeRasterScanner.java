package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdShape;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.ILcdOnPointFunction;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.TLcdStatusEventSupport;

/**
 * This class can be used to "sample" a shape. The shape is sampled at the same
 * positions as the values in an ILcdRaster are located. For every position of
 * this sampling grid that lies within the bounds of the shape, a given
 * function is applied.
 */
class ShapeRasterScanner {

  // number of progress events fired during a scan.
  private static final int PROGRESS_STEPS = 50;

  /**
   * Largest tile width seen in each tile column; every tile in that column shares this sample
   * count.
   */
  private int[] tileColumnWidths;
  private int[] tileRowHeights;

  /**
   * Sum of the per-column widths, so the number of sample columns across the whole raster.
   */
  private int totalColumnWidth = 0;
  private int totalRowHeight = 0;

  private ILcdRaster fRaster;
  private ILcdGeoReference rasterReference;

  private TLcdStatusEventSupport fStatusEventSupport;

  /**
   * Constructs a ShapeRasterScanner to sample shapes onto an ILcdRaster.
   *
   * @param aRaster          The raster to sample onto.
   * @param aRasterReference The raster model reference.
   */
  public ShapeRasterScanner(ILcdRaster aRaster,
                            ILcdGeoReference aRasterReference) {
    fRaster = aRaster;
    rasterReference = aRasterReference;
    // Tile extents are read once here; a raster whose tiles change later is not re-read, so the
    // scanner must be rebuilt.
    computeTileExtents();
  }

  /**
   * Sample a shape on the raster of this raster scanner and execute an
   * onPoint operation for this shape once for every point on the sampling grid.
   *
   * @param aShape          The input shape.
   * @param aShapeReference The input shape reference.
   * @param aFunction       The sampling points operation to execute on every point.
   * @return Always true.
   */
  public boolean scan(ILcdShape aShape,
                      ILcdGeoReference aShapeReference,
                      ILcdOnPointFunction aFunction) throws InterruptedException {
    // Create a 3D point to store the temporary results.
    ILcd3DEditablePoint shape_point = ((ILcdModelReference) aShapeReference)
        .makeModelPoint().cloneAs3DEditablePoint();

    // computing the dimension of the result grid
    int[] dimension = getGridDimensions(aShape, aShapeReference);
    // Columns follow x and rows follow y; the same split drives the nested loop below.
    int col_count = dimension[0];
    int row_count = dimension[1];

    if (fStatusEventSupport != null) {
      fStatusEventSupport.fireStatusEvent(new TLcdStatusEvent(this, 1, "Started scanning", 0.0));
    }
    // The finally block makes "Ended scanning" fire even when the scan is interrupted or the
    // function throws.
    try {
      // computing the position of the columns and rows
      double[] col_position = new double[col_count];
      // Both arrays are sized from the counting pass; the fill pass must find the same points or
      // slots stay 0.0 or overflow.
      double[] row_position = new double[row_count];

      // Positions are given in the raster reference, which getGridDimensions has already checked
      // equals the shape reference.
      fillColumnPositions(fRaster, rasterReference, tileColumnWidths, totalColumnWidth, aShape.getBounds(), col_position);
      fillRowPositions(fRaster, rasterReference, tileRowHeights, totalRowHeight, aShape.getBounds(), row_position);

      // this limits the status listener to about 50 invocations.
      int status_step = Math.max(col_count / PROGRESS_STEPS, 1);

      // main loop.
      for (int col = 0; col < col_count; col++) {
        // The inner loop runs over rows, so one column is fully sampled before the interrupt check
        // below.
        for (int row = 0; row < row_count; row++) {
          // setting the point.
          shape_point.move2D(col_position[col], row_position[row]);
          // executing the operation on the point
          aFunction.applyOnPoint(shape_point);
        }

        // With 200 columns, status_step is 4, giving progress 0/200, 4/200 and so on up to
        // 196/200; below 50 columns every column reports.
        if (col % status_step == 0) {
          if (fStatusEventSupport != null) {
            fStatusEventSupport.fireStatusEvent(new TLcdStatusEvent(this, 3, "Scanning...",
                                                                    ((double) col / (double) (status_step * PROGRESS_STEPS))));
          }
          // Interruption is checked only on progress columns, so up to status_step columns may
          // still run after the interrupt is set.
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
          }
        }
      }
    } finally {
      if (fStatusEventSupport != null) {
        fStatusEventSupport.fireStatusEvent(new TLcdStatusEvent(this, 2, "Ended scanning"));
      }
    }
    // The result carries no information; failure shows only as an exception.
    return true; // done.
  }


  /**
   * Removes a status listener.
   *
   * @param aStatusListener the status listener to remove.
   */
  public void removeStatusListener(ILcdStatusListener aStatusListener) {
    if (fStatusEventSupport != null) {
      fStatusEventSupport.removeStatusListener(aStatusListener);
    }
  }

  /**
   * Adds a status listener.
   *
   * @param aStatusListener the status listener to add.
   */
  public void addStatusListener(ILcdStatusListener aStatusListener) {
    // Event support is created lazily, so a scanner with no listeners fires no events at all.
    if (fStatusEventSupport == null) {
      fStatusEventSupport = new TLcdStatusEventSupport();
    }
    fStatusEventSupport.addStatusListener(aStatusListener);
  }

  /**
   * Computes the number of columns and rows for a matrix of sample points, when
   * sampling the space around a shape with this ShapeRasterScanner.
   *
   * @param aShape          The input shape for which to compute the sample point grid dimensions.
   * @param aShapeReference The input shape reference.
   * @return An array with width, height in case we sample the shape.
   */
  int[] getGridDimensions(ILcdShape aShape, ILcdGeoReference aShapeReference) {
    // The shape and raster references are required to be equal.
    if (rasterReference != null && !rasterReference.equals(aShapeReference)) {
      // A null raster reference skips this check and accepts any shape reference.
      throw new IllegalArgumentException("The shape and raster references are required to be equal.");
    }

    // computing the dimension of the result grid
    int col_count = countColumns(fRaster, rasterReference, tileColumnWidths, totalColumnWidth, aShape.getBounds());
    // Both counts use the shape's bounds, not its outline, so points outside the shape but inside
    // its bounds are counted too.
    int row_count = countRows(fRaster, rasterReference, tileRowHeights, totalRowHeight, aShape.getBounds());

    return new int[]{col_count, row_count};
  }

  /**
   * Compute the maximum rowHeights and columnWidths for the existing raster tiles.
   */
  private void computeTileExtents() {
    // Tiles may differ in size; taking the maximum per column and per row gives one sample count
    // for each tile column and row.
    tileColumnWidths = new int[fRaster.getTileColumnCount()];
    tileRowHeights = new int[fRaster.getTileRowCount()];

    for (int row = 0; row < fRaster.getTileRowCount(); row++) {
      for (int col = 0; col < fRaster.getTileColumnCount(); col++) {
        // Every tile is retrieved once at construction, so the cost grows with the total tile
        // count.
        ILcdTile tile = fRaster.retrieveTile(row, col);
        if (tile.getWidth() > tileColumnWidths[col]) {
          tileColumnWidths[col] = tile.getWidth();
        }
        if (tile.getHeight() > tileRowHeights[row]) {
          tileRowHeights[row] = tile.getHeight();
        }
      }
    }

    // These sums assume the fields start at zero, so computeTileExtents must run only once per
    // instance.
    for (int col = 0; col < fRaster.getTileColumnCount(); col++) {
      totalColumnWidth += tileColumnWidths[col];
    }
    for (int row = 0; row < fRaster.getTileRowCount(); row++) {
      totalRowHeight += tileRowHeights[row];
    }
  }

  /**
   * Counts sample rows whose y lies in the closed range [y1, y2], extending the raster's grid
   * beyond its edges. It must match fillRowPositions step for step.
   */
  private int countRows(ILcdRaster aRaster,
                        ILcdGeoReference aRasterReference,
                        int[] aHeights,
                        int aHeightCumul,
                        ILcdBounds aSpatialBounds) {

    double y1 = aSpatialBounds.getLocation().getY();
    double y2 = aSpatialBounds.getLocation().getY() + aSpatialBounds.getHeight();

    int row_count = 0;

    // current tile row and accumulated sample rows.
    int tile_row = 0, raster_row;
    // acc_rows_1 and acc_rows_2 are the first and one-past-last global sample rows of the current
    // tile row.
    int acc_rows_1 = 0, acc_rows_2 = aHeights[tile_row];
    double tile_y_pos = 0d;
    // Spacing between samples inside a tile: a tile height of 1.0 over 4 rows gives 0.25, with the
    // first centre at 0.125.
    double step_y = aRaster.getTileHeight() / (double) aHeights[tile_row];
    double y;

    // the number of rows located before the raster.
    int row_count_before = 0;

    // searching for the rows located before the spatial range.
    y = aRaster.getBounds().getLocation().getY() + tile_y_pos - (0.5 + row_count_before - (double) acc_rows_1) * step_y;
    // Walks down from the raster origin in steps of step_y from the first tile until it drops
    // below y2.
    while (y > y2) {
      row_count_before++;
      y = aRaster.getBounds().getLocation().getY() + tile_y_pos - (0.5 + row_count_before - (double) acc_rows_1) * step_y;
    }

    // These rows lie below the raster origin; they are counted while they stay inside the range.
    while (y1 <= y && y <= y2) {
      row_count++;
      row_count_before++;
      y = aRaster.getBounds().getLocation().getY() + tile_y_pos - (0.5 + row_count_before - (double) acc_rows_1) * step_y;
    }

    // The samples inside the raster are at cell centres; the spacing changes at each tile row
    // boundary.
    for (raster_row = 0; raster_row < aHeightCumul; raster_row++) {

      // Moving into the next tile row resets the local offset and the spacing for that row.
      if (raster_row >= acc_rows_2) {
        tile_row++;
        acc_rows_1 = acc_rows_2;
        acc_rows_2 += aHeights[tile_row];
        tile_y_pos = aRaster.getTileHeight() * tile_row;
        step_y = aRaster.getTileHeight() / (double) aHeights[tile_row];
      }
      y = aRaster.getBounds().getLocation().getY() + tile_y_pos + (0.5 + raster_row - (double) acc_rows_1) * step_y;
      if (y1 <= y && y <= y2) {
        row_count++;
      }
    }

    // the number of rows located after the raster.
    int row_count_after = 0;

    // searching for the rows located before the spatial range.
    y = aRaster.getBounds().getLocation().getY() + tile_y_pos + (0.5 + aHeightCumul + row_count_after - (double) acc_rows_1) * step_y;
    // Continues past the last tile with the last tile row's spacing until reaching y1.
    while (y1 > y) {
      row_count_after++;
      y = aRaster.getBounds().getLocation().getY() + tile_y_pos + (0.5 + aHeightCumul + row_count_after - (double) acc_rows_1) * step_y;
    }

    while (y1 <= y && y <= y2) {
      row_count++;
      row_count_after++;
      y = aRaster.getBounds().getLocation().getY() + tile_y_pos + (0.5 + aHeightCumul + row_count_after - (double) acc_rows_1) * step_y;
    }

    return row_count;
  }


  /**
   * Writes the y positions in ascending order; aPositionResult must have the length countRows
   * returned.
   */
  private void fillRowPositions(ILcdRaster aRaster,
                                ILcdGeoReference aRasteReference,
                                int[] aHeights,
                                int aHeightCumul,
                                ILcdBounds aSpatialBounds,
                                double[] aPositionResult) {

    double y1 = aSpatialBounds.getLocation().getY();
    double y2 = aSpatialBounds.getLocation().getY() + aSpatialBounds.getHeight();

    int row_count = 0;

    // current tile row and accumulated sample rows.
    int tile_row = 0, raster_row;
    int acc_rows_1 = 0, acc_rows_2 = aHeights[tile_row];
    double tile_y_pos = 0d;
    double step_y = aRaster.getTileHeight() / (double) aHeights[tile_row];
    double y;

    // searching the positions before the raster.
    int row_count_before = 0;

    // searching for the rows located before the spatial range.
    y = aRaster.getBounds().getLocation().getY() + tile_y_pos - (0.5 + row_count_before - (double) acc_rows_1) * step_y;
    while (y > y2) {
      row_count_before++;
      y = aRaster.getBounds().getLocation().getY() + tile_y_pos - (0.5 + row_count_before - (double) acc_rows_1) * step_y;
    }

    while (y1 <= y && y <= y2) {
      // Positions before the raster are found in descending order and are reversed below.
      aPositionResult[row_count++] = y;
      row_count_before++;
      y = aRaster.getBounds().getLocation().getY() + tile_y_pos - (0.5 + row_count_before - (double) acc_rows_1) * step_y;
    }

    // revert the position array.
    for (int i = 0; i < row_count / 2; i++) {
      double row_pos = aPositionResult[i];
      aPositionResult[i] = aPositionResult[row_count - i - 1];
      aPositionResult[row_count - i - 1] = row_pos;
    }

    for (raster_row = 0; raster_row < aHeightCumul; raster_row++) {

      // do not override aPositionResult
      if (row_count >= aPositionResult.length) {
        // Guards against writing past the array if the positions found exceed the precomputed
        // count.
        break;
      }

      if (raster_row >= acc_rows_2) {
        tile_row++;
        acc_rows_1 = acc_rows_2;
        acc_rows_2 += aHeights[tile_row];
        tile_y_pos = aRaster.getTileHeight() * tile_row;
        step_y = aRaster.getTileHeight() / (double) aHeights[tile_row];
      }
      y = aRaster.getBounds().getLocation().getY() + tile_y_pos + (0.5 + raster_row - (double) acc_rows_1) * step_y;
      if (y1 <= y && y <= y2) {
        aPositionResult[row_count++] = y;
      }
    }

    // the number of rows located after the raster.
    int row_count_after = 0;

    // searching for the rows located before the spatial range.
    y = aRaster.getBounds().getLocation().getY() + tile_y_pos + (0.5 + aHeightCumul + row_count_after - (double) acc_rows_1) * step_y;
    // Mirrors the trailing loop in countRows; in both, a point equal to y1 or y2 is included.
    while (y1 > y) {
      row_count_after++;
      y = aRaster.getBounds().getLocation().getY() + tile_y_pos + (0.5 + aHeightCumul + row_count_after - (double) acc_rows_1) * step_y;
    }

    while (y1 <= y && y <= y2) {
      aPositionResult[row_count++] = y;
      row_count_after++;
      y = aRaster.getBounds().getLocation().getY() + tile_y_pos + (0.5 + aHeightCumul + row_count_after - (double) acc_rows_1) * step_y;
    }
  }


  /**
   * Same scheme as countRows but along x, using the tile widths and tile width.
   */
  private int countColumns(ILcdRaster aRaster,
                           ILcdGeoReference aRasterReference,
                           int[] aWidths,
                           int aWidthCumul,
                           ILcdBounds aSpatialBounds) {

    double x1 = aSpatialBounds.getLocation().getX();
    double x2 = aSpatialBounds.getLocation().getX() + aSpatialBounds.getWidth();

    int col_count = 0;

    // current tile column and accumulated sample columns.
    int tile_col = 0, raster_col;
    // acc_cols_1 and acc_cols_2 bound the global sample columns of the current tile column.
    int acc_cols_1 = 0, acc_cols_2 = aWidths[tile_col];
    double tile_x_pos = 0d;
    double step_x = aRaster.getTileWidth() / (double) aWidths[tile_col];

    // the number of columns located before the raster.
    int col_count_before = 0;
    double x;

    // searching for the columns located before the spatial range.
    x = aRaster.getBounds().getLocation().getX() + tile_x_pos - (0.5 + col_count_before - (double) acc_cols_1) * step_x;
    while (x > x2) {
      col_count_before++;
      x = aRaster.getBounds().getLocation().getX() + tile_x_pos - (0.5 + col_count_before - (double) acc_cols_1) * step_x;
    }

    while (x1 <= x && x <= x2) {
      col_count++;
      col_count_before++;
      x = aRaster.getBounds().getLocation().getX() + tile_x_pos - (0.5 + col_count_before - (double) acc_cols_1) * step_x;
    }


    for (raster_col = 0; raster_col < aWidthCumul; raster_col++) {

      if (raster_col >= acc_cols_2) {
        tile_col++;
        acc_cols_1 = acc_cols_2;
        acc_cols_2 += aWidths[tile_col];
        tile_x_pos = aRaster.getTileWidth() * tile_col;
        step_x = aRaster.getTileWidth() / (double) aWidths[tile_col];
      }

      x = aRaster.getBounds().getLocation().getX() + tile_x_pos + (0.5 + raster_col - (double) acc_cols_1) * step_x;
      if (x1 <= x && x <= x2) {
        col_count++;
      }
    }

    // the number of columns located after the raster.
    int col_count_after = 0;

    // searching for the columns located before the spatial range.
    x = aRaster.getBounds().getLocation().getX() + tile_x_pos + (0.5 + aWidthCumul + col_count_after - (double) acc_cols_1) * step_x;
    // Beyond the raster, columns keep the last tile column's spacing.
    while (x < x1) {
      col_count_after++;
      x = aRaster.getBounds().getLocation().getX() + tile_x_pos + (0.5 + aWidthCumul + col_count_after - (double) acc_cols_1) * step_x;
    }

    while (x1 <= x && x <= x2) {
      col_count++;
      col_count_after++;
      x = aRaster.getBounds().getLocation().getX() + tile_x_pos + (0.5 + aWidthCumul + col_count_after - (double) acc_cols_1) * step_x;
    }

    return col_count;
  }


  /**
   * Fills the x positions in ascending order; aPositionResult must have the length countColumns
   * returned.
   */
  private void fillColumnPositions(ILcdRaster aRaster,
                                   ILcdGeoReference aRasterReference,
                                   int[] aWidths,
                                   int aWidthCumul,
                                   ILcdBounds aSpatialBounds,
                                   double[] aPositionResult) {

    double x1 = aSpatialBounds.getLocation().getX();
    double x2 = aSpatialBounds.getLocation().getX() + aSpatialBounds.getWidth();

    int col_count = 0;

    // current tile column and accumulated sample columns.
    int tile_col = 0, raster_col;
    int acc_cols_1 = 0, acc_cols_2 = aWidths[tile_col];
    double tile_x_pos = 0d;
    double step_x = aRaster.getTileWidth() / (double) aWidths[tile_col];

    // searching the positions before the raster.
    int col_count_before = 0;
    double x;

    // searching for the columns located before the spatial range.
    x = aRaster.getBounds().getLocation().getX() + tile_x_pos - (0.5 + col_count_before - (double) acc_cols_1) * step_x;
    while (x > x2) {
      col_count_before++;
      x = aRaster.getBounds().getLocation().getX() + tile_x_pos - (0.5 + col_count_before - (double) acc_cols_1) * step_x;
    }

    while (x1 <= x && x <= x2) {
      aPositionResult[col_count++] = x;
      col_count_before++;
      x = aRaster.getBounds().getLocation().getX() + tile_x_pos - (0.5 + col_count_before - (double) acc_cols_1) * step_x;
    }

    // revert the position array.
    for (int i = 0; i < col_count / 2; i++) {
      double col_pos = aPositionResult[i];
      aPositionResult[i] = aPositionResult[col_count - i - 1];
      aPositionResult[col_count - i - 1] = col_pos;
    }

    for (raster_col = 0; raster_col < aWidthCumul; raster_col++) {

      // do not override.
      if (col_count >= aPositionResult.length) {
        // Prevents overflow when the fill pass finds more points than the counting pass.
        break;
      }

      if (raster_col >= acc_cols_2) {
        tile_col++;
        acc_cols_1 = acc_cols_2;
        acc_cols_2 += aWidths[tile_col];
        tile_x_pos = aRaster.getTileWidth() * tile_col;
        step_x = aRaster.getTileWidth() / (double) aWidths[tile_col];
      }

      x = aRaster.getBounds().getLocation().getX() + tile_x_pos + (0.5 + raster_col - (double) acc_cols_1) * step_x;
      if (x1 <= x && x <= x2) {
        aPositionResult[col_count++] = x;
      }
    }

    // the number of columns located after the raster.
    int col_count_after = 0;

    // searching for the columns located before the spatial range.
    x = aRaster.getBounds().getLocation().getX() + tile_x_pos + (0.5 + aWidthCumul + col_count_after - (double) acc_cols_1) * step_x;
    while (x < x1) {
      col_count_after++;
      x = aRaster.getBounds().getLocation().getX() + tile_x_pos + (0.5 + aWidthCumul + col_count_after - (double) acc_cols_1) * step_x;
    }

    while (x1 <= x && x <= x2) {
      aPositionResult[col_count++] = x;
      col_count_after++;
      x = aRaster.getBounds().getLocation().getX() + tile_x_pos + (0.5 + aWidthCumul + col_count_after - (double) acc_cols_1) * step_x;
    }
  }

}
