package com.luciad.tea;

import com.luciad.internal.tea.AngleUtil;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.internal.tea.lightspeed.los.LosInputData;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.TLcdOutOfBoundsException;

/**
 * A line-of-sight coverage matrix in the matrix reference: one column per azimuth from the start
 * angle, one row per radius step from the center, a value and an associated point per cell. The
 * values are kept in the data type of the given options. The center point is held in the matrix
 * reference, which is also the reference of the associated points.
 */
abstract class AbstractLOSCoverage extends TLcdLOSCoverage implements ILcdLOSCoverageMatrix {

  private final int fColumnCount;
  private final int fRowCount;
  private double[] fDoubleValues;
  private float[] fFloatValues;
  private short[] fShortValues;
  private double[] fPointX;
  private double[] fPointY;

  AbstractLOSCoverage( ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference, double aDefaultValue,
                       TLcdLOSOptions aLOSOptions ) {
    // The centre must be converted before the super constructor runs, which is why centerPoint is
    // static.
    super( centerPoint( aLOSCoverage, aMatrixReference ), aMatrixReference, aLOSCoverage.getCenterPointAltitude(),
           aLOSCoverage.getCenterPointAltitudeMode(), aLOSCoverage.getRadiusMax(), aLOSCoverage.getRadiusStep(),
           aLOSCoverage.getAngleStart(), aLOSCoverage.getAngleArc(), aLOSCoverage.getAngleStep() );
    // The counts are derived from the stored angle and radius values.
    fColumnCount = LosInputData.computeColumnCount( getAngleArc(), getAngleStep() );
    fRowCount = LosInputData.computeRowCount( getRadiusMax(), getRadiusStep() );
    int size = fColumnCount * fRowCount;
    // Exactly one value array is created; getValue and setValue pick it by checking short, then
    // float, then double.
    if ( aLOSOptions.getOutputDataType() == TLcdLOSOptions.DataType.SHORT ) {
      fShortValues = new short[ size ];
    } else if ( aLOSOptions.getOutputDataType() == TLcdLOSOptions.DataType.FLOAT ) {
      fFloatValues = new float[ size ];
    } else {
      fDoubleValues = new double[ size ];
    }
    fPointX = new double[ size ];
    fPointY = new double[ size ];
    // This runs inside the constructor, before any subclass field initializers have run.
    fillDefaults( aDefaultValue );
  }

  private static ILcdPoint centerPoint( ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference ) {
    // The matrix reference must be an ILcdModelReference, otherwise this throws
    // ClassCastException; the model point gives a point of that reference's type.
    ILcd3DEditablePoint center = ( (ILcdModelReference) aMatrixReference ).makeModelPoint().cloneAs3DEditablePoint();
    try {
      GeoReferenceProjector.transformPoint( aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference(), aMatrixReference, center );
    } catch ( TLcdOutOfBoundsException e ) {
      // The cause of the failed conversion is not attached.
      throw new IllegalArgumentException( "The center point cannot be converted to the matrix reference." );
    }
    return center;
  }

  /**
   * Called once by the constructor: gives every cell the default value.
   */
  abstract void fillDefaults( double aDefaultValue );

  /**
   * Moves aTempModelPoint to the point, in the matrix reference, of the cell at the given
   * distance (meters) and azimuth (degrees) from the center.
   */
  abstract void computeCellPoint( int aColumnIndex, int aRowIndex, double aDistance, double aAzimuth,
                                  ILcd3DEditablePoint aTempModelPoint );

  void setAssociatedPoint( int aColumn, int aRow, double aX, double aY ) {
    fPointX[ index( aColumn, aRow ) ] = aX;
    fPointY[ index( aColumn, aRow ) ] = aY;
  }

  private int index( int aColumn, int aRow ) {
    return aColumn * fRowCount + aRow;
  }

  public int getColumnCount() {
    return fColumnCount;
  }

  public int getRowCount() {
    return fRowCount;
  }

  public double getValue( int aColumn, int aRow ) {
    int index = index( aColumn, aRow );
    return fShortValues != null ? fShortValues[ index ] : fFloatValues != null ? fFloatValues[ index ] : fDoubleValues[ index ];
  }

  public void setValue( int aColumn, int aRow, double aValue ) {
    int index = index( aColumn, aRow );
    if ( fShortValues != null ) {
      // Values are rounded and clamped to the short range: 40000.7 becomes 32767 and -1.5 becomes
      // -1.
      fShortValues[ index ] = (short) Math.max( Short.MIN_VALUE, Math.min( Short.MAX_VALUE, Math.round( aValue ) ) );
    } else if ( fFloatValues != null ) {
      fFloatValues[ index ] = (float) aValue;
    } else {
      fDoubleValues[ index ] = aValue;
    }
  }

  public double retrieveAssociatedPointX( int aColumn, int aRow ) {
    return fPointX[ index( aColumn, aRow ) ];
  }

  public double retrieveAssociatedPointY( int aColumn, int aRow ) {
    return fPointY[ index( aColumn, aRow ) ];
  }

  public void setAssociatedPointX( int aColumn, int aRow, double aX ) {
    fPointX[ index( aColumn, aRow ) ] = aX;
  }

  public void setAssociatedPointY( int aColumn, int aRow, double aY ) {
    fPointY[ index( aColumn, aRow ) ] = aY;
  }

  /**
   * The nearest column; an azimuth past either end of the columns is first brought a whole turn
   * back, so that start + 360 is the last column of a full circle and start - 10 maps to 350.
   */
  public int getColumn( double aAzimuth ) {
    // With start 90 and step 10, azimuth 80 gives column -1, so it is retried as 350 / 10 = 35.
    // The retried column is not checked against the column count.
    int column = (int) Math.round( ( aAzimuth - getAngleStart() ) / getAngleStep() );
    return column >= 0 && column < fColumnCount ? column :
           (int) Math.round( AngleUtil.normalizeAngle( aAzimuth - getAngleStart() ) / getAngleStep() );
  }

  public double getAzimuth( int aColumn ) {
    // Not normalized, so the result can exceed 360.
    return getAngleStart() + aColumn * getAngleStep();
  }

  /**
   * The clone has its own values and associated points.
   */
  public Object clone() throws CloneNotSupportedException {
    // super.clone shares the arrays; they are copied so that the clone and the original can be
    // edited independently.
    AbstractLOSCoverage clone = (AbstractLOSCoverage) super.clone();
    clone.fDoubleValues = fDoubleValues == null ? null : fDoubleValues.clone();
    clone.fFloatValues = fFloatValues == null ? null : fFloatValues.clone();
    clone.fShortValues = fShortValues == null ? null : fShortValues.clone();
    clone.fPointX = fPointX.clone();
    clone.fPointY = fPointY.clone();
    return clone;
  }
}
