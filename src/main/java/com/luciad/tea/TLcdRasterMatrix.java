package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdMatrixView;

/**
 * An ILcdMatrixView implementation backed by one or many ILcdRasters.
 * Multiple ILcdRasters can be set providing resolution by area within the matrix's reference.
 * In the case multiple rasters are provided, they will be searched for the first that contains
 * a given point.
 * The matrix keeps its own origin and step sizes derived from the requested bounds, which do not change
 * when provided rasters change.
 *
 */
public class TLcdRasterMatrix implements ILcdMatrixView, ILcdMatrix {

  /**
   * The caller's array is kept, not copied. Earlier elements take priority in getValue.
   */
  private ILcdRaster[] rasters;

  private double originX;
  private double originY;
  private double stepX;
  private double stepY;

  private int columnCount;
  private int rowCount;

  private double defaultValue = 0.0d;


  /**
   * Creates a new TLcdRasterMatrix, backed by one raster.
   * This convenience constructor is equivalent to calling:
   * {@link #TLcdRasterMatrix(ILcdRaster[], ILcdBounds, int, int) }
   */
  public TLcdRasterMatrix(ILcdRaster aRaster, ILcdBounds aBounds, int aXLength, int aYLength) {
    this(new ILcdRaster[]{aRaster}, aBounds, aXLength, aYLength);
  }

  /**
   * Creates a new TLcdRasterMatrix, backed by one or more rasters.
   *
   * @param aRasters not null.
   * @param aBounds  not null.
   * @param aXLength the x length.
   * @param aYLength the y length.
   */
  public TLcdRasterMatrix(ILcdRaster[] aRasters, ILcdBounds aBounds, int aXLength, int aYLength) {
    rasters = aRasters;

    columnCount = aXLength;
    rowCount = aYLength;

    // n samples span n - 1 cells, so both lengths must be at least 2; with 1, the cell size
    // divides by zero.
    int numCellsX = aXLength - 1;
    int numCellsY = aYLength - 1;

    double epsilon = 1.0e-6;
    double cellSizeX = aBounds.getWidth() / numCellsX;
    double cellSizeY = aBounds.getHeight() / numCellsY;

    // Samples are pulled inward by cellSize * 1e-6 at both ends, so the first and last samples lie
    // strictly inside the bounds. Example: width 10 and length 11 give cell size 1, origin x +
    // 1e-6 and last sample x + 10 - 1e-6.
    originX = aBounds.getLocation().getX() + cellSizeX * epsilon;
    originY = aBounds.getLocation().getY() + cellSizeY * epsilon;
    stepX = cellSizeX - cellSizeX * epsilon * 2.0d / (double) numCellsX;
    stepY = cellSizeY - cellSizeY * epsilon * 2.0d / (double) numCellsY;
  }

  /**
   * Specifies the value that is returned in getValue() when no data could be found.
   */
  public void setDefaultValue(double aDefaultValue) {
    defaultValue = aDefaultValue;
  }

  /**
   * @see #setDefaultValue(double aDefaultValue)
   */
  public double getDefaultValue() {
    return defaultValue;
  }

  @Override
  public double getValue(int i, int j) {
    double x = originX + stepX * (double) i;
    double y = originY + stepY * (double) j;
    // The first raster whose bounds contain the point wins. If none does, or the array is empty,
    // defaultValue is returned.
    for (int k = 0; k < rasters.length; k++) {
      if (rasters[k].getBounds().contains2D(x, y)) {
        return rasters[k].retrieveValue(x, y);
      }
    }
    return defaultValue;
  }

  @Override
  public double retrieveAssociatedPointX(int i, int j) {
    return originX + stepX * (double) i;
  }

  @Override
  public double retrieveAssociatedPointY(int i, int j) {
    return originY + stepY * (double) j;
  }

  @Override
  public int getRowCount() {
    return rowCount;
  }

  @Override
  public int getColumnCount() {
    return columnCount;
  }

  @Override
  public double getX(int i, int j) {
    return retrieveAssociatedPointX(i, j);
  }

  @Override
  public double getY(int i, int j) {
    return retrieveAssociatedPointY(i, j);
  }

  @Override
  public int getWidth() {
    return getColumnCount();
  }

  @Override
  public int getHeight() {
    return getRowCount();
  }
}
