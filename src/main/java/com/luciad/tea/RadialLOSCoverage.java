/*
 * Lays out a line-of-sight coverage as a polar grid around a center point. The column index picks
 * an azimuth (angle start plus column times angle step), and the row index picks a distance (row
 * times radius step). Cell positions are computed lazily. fillDefaults stores the default value
 * and marks each cell's associated point as NaN. The first setValue or coordinate read on a cell
 * then computes its point through computeCellPoint and caches it.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;

/**
 * Convenience implementation of an {@link ILcdLOSCoverage} with a point-and-angle
 * computation mechanism.
 */
abstract class RadialLOSCoverage extends AbstractLOSCoverage {

  /**
   * Scratch output point cloned from the center point at construction; every lazy cell computation
   * writes into it before copying X and Y into the cell.
   */
  private ILcd3DEditablePoint centerPoint;

  /**
   * Creates a new radial LOS coverage with the given
   * parameters.
   */
  public RadialLOSCoverage(
      ILcdLOSCoverage aLOSCoverage,
      ILcdGeoReference aGeoReference,
      double aDefaultValue,
      TLcdLOSOptions aLOSOptions) {
    super(aLOSCoverage, aGeoReference, aDefaultValue, aLOSOptions);
    centerPoint = getCenterPoint().cloneAs3DEditablePoint();
  }

  @Override
  void fillDefaults(double aDefaultValue) {
    int angle_index, radial_index;
    double azimuth;

    azimuth = getAngleStart();
    for (angle_index = 0; angle_index < getColumnCount(); ++angle_index) {
      @SuppressWarnings("unused") double meters = 0d;
      for (radial_index = 0; radial_index < getRowCount(); ++radial_index) {
        setAssociatedPoint(
            angle_index, radial_index,
            Double.NaN, Double.NaN
        );
        super.setValue(angle_index, radial_index, aDefaultValue);
        meters += getRadiusStep();
      }
      azimuth += getAngleStep();
    }
  }

  @Override
  public void setValue(int columnIndex, int rowIndex, double value) {
    // A NaN X means the cell's point was never computed, so it is filled in before the value is
    // stored.
    if (isUnset(columnIndex, rowIndex)) {
      computeAssociatedPoint(columnIndex, rowIndex);
    }
    super.setValue(columnIndex, rowIndex, value);
  }

  @Override
  public double retrieveAssociatedPointX(int columnIndex, int rowIndex) {
    if (isUnset(columnIndex, rowIndex)) {
      computeAssociatedPoint(columnIndex, rowIndex);
    }
    return super.retrieveAssociatedPointX(columnIndex, rowIndex);
  }

  @Override
  public double retrieveAssociatedPointY(int columnIndex, int rowIndex) {
    if (isUnset(columnIndex, rowIndex)) {
      computeAssociatedPoint(columnIndex, rowIndex);
    }
    return super.retrieveAssociatedPointY(columnIndex, rowIndex);
  }

  private boolean isUnset(int columnIndex, int rowIndex) {
    return Double.isNaN(super.retrieveAssociatedPointX(columnIndex, rowIndex));
  }

  private void computeAssociatedPoint(int columnIndex, int rowIndex) {
    // For example, with angle start 0, angle step 10 and radius step 100, cell (3, 5) gets azimuth
    // 30 and distance 500.
    double azimuth = getAngleStart() + (getAngleStep() * columnIndex);
    double meters = getRadiusStep() * rowIndex;
    computeCellPoint(
        columnIndex,
        rowIndex,
        meters,
        azimuth,
        centerPoint
    );
    setAssociatedPoint(
        columnIndex, rowIndex,
        centerPoint.getX(), centerPoint.getY()
    );
  }
}
