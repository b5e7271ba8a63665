package com.luciad.internal.tea.lightspeed.los;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.internal.tea.AngleUtil;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeocentricReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdXYPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.tea.ILcdLOSCoverageMatrix;
import com.luciad.tea.TLcdCoverageAltitudeMode;
import com.luciad.tea.lightspeed.los.TLspLOSProperties;
import com.luciad.util.ILcdDisposable;

import java.nio.Buffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * This class encapsulates the data that serves as input to the LOS algorithm.
 */
public class LosInputData<T extends Buffer> implements ILcdLOSCoverageMatrix, ILcdDisposable {

  /**
   * This buffer contains the values of the coverage matrix.
   *
   * The number of columns in this buffer is derived from the Angle Arc and the Angle Step.
   * The number of rows is derived from the Radius Max and the Radius Step.
   *
   * The data is in column major format
   * This means that the data of the first column is first in the buffer, followed by the data of the second column and so on.
   */
  private T data;

  /**
   * This buffer contains the elevation (z coordinate, in meters) of the associated coverage points.
   *
   * The number of columns in this buffer is derived from the Angle Arc and the Angle Step.
   * The number of rows is derived from the Radius Max and the Radius Step.
   *
   * The elevation data is in column major format
   * This means that the data of the first column is first in the buffer, followed by the data of the second column and so on.
   */
  private T elevationData;

  /**
   * This buffer contains the geoid values (in meters) for every point in the matrix.
   *
   * The number of columns in this buffer is derived from the Angle Arc and the Angle Step.
   * The number of rows is derived from the Radius Max and the Radius Step.
   *
   * The data is in column major format
   * This means that the data of the first column is first in the buffer, followed by the data of the second column and so on.
   */
  private T geoidData;

  /**
   * This buffer contains the location of the associated points.
   *
   * The buffer starts with the x-coordinate of the first associated point, followed by its y coordinate.
   * This is then followed by the x-coordinate of the second associated point, and so on.
   *
   * The position data is in row major format
   * This means that the data of the first row is first in the buffer, followed by the data of the second row and so on.
   *
   * This buffer has 2 times as many elements as the regular data buffer.
   */
  private DoubleBuffer sampleData;

  /**
   * Whether float buffers are to be used instead of double buffers.
   */
  private boolean useFloatData = false;

  /**
   * The properties of this input data. They contain the configuration with which the input data is created.
   */
  private TLspLOSProperties properties;

  /**
   * This variable will be updated in {@link #retrieveAssociatedPointX(int, int)} and {@link #retrieveAssociatedPointY(int, int)} calls
   */
  private final TLcdXYPoint associatedPoint;

  // caches last requested associated point
  private int cachedColumn = -1;
  private int cachedRow = -1;
  private TLcdCoverageAltitudeMode altitudeMode;
  private double centerLatitude;

  public LosInputData( TLspLOSProperties aProperties, boolean aUseFloatData ) {
    properties = aProperties;
    useFloatData = aUseFloatData;
    associatedPoint = new TLcdXYPoint();
    altitudeMode = TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID;
    // Properties must be assigned before reset, since reset reads the center point from them.
    reset();
  }

  public T getData() {
    return data;
  }

  /**
   * Sets a buffer as new input data.
   * An internal copy will be made.
   *
   * @param aData the new input data
   */
  public void setData( T aData ) {
    // An existing buffer is reused when it is large enough. rewind makes the copy start at index
    // 0, and put copies from aData's position to its limit, leaving aData's position at its limit.
    // Entries past the copied range keep their old values. On reuse, aData must have the same
    // element type as the current buffer or the cast fails.
    if (aData == null) data = null;
    else if (data != null && data.capacity() >= aData.capacity()) {
      data.rewind();
      if (data instanceof DoubleBuffer) {
        ((DoubleBuffer)data).put( (DoubleBuffer) aData );
      }
      else {
        ((FloatBuffer)data).put ((FloatBuffer)aData );
      }
    }
    else if (aData instanceof DoubleBuffer) {
      // A new heap buffer is sized to aData's capacity, not its remaining count.
      data = (T) DoubleBuffer.allocate( aData.capacity() );
      ((DoubleBuffer)data).put((DoubleBuffer)aData );
    }
    else {
      data = (T) FloatBuffer.allocate(aData.capacity());
      ((FloatBuffer)data).put((FloatBuffer)aData );
    }
  }

  public void setElevationData( T aElevationData ) {
    // Same copy and reuse rules as setData.
    if (aElevationData == null) elevationData = null;
    else if (elevationData != null && elevationData.capacity() >= aElevationData.capacity()) {
      elevationData.rewind();
      if (elevationData instanceof DoubleBuffer) {
        ((DoubleBuffer)elevationData).put( (DoubleBuffer) aElevationData );
      }
      else {
        ((FloatBuffer)elevationData).put ((FloatBuffer)aElevationData );
      }
    }
    else if (aElevationData instanceof DoubleBuffer) {
      elevationData = (T) DoubleBuffer.allocate( aElevationData.capacity() );
      ((DoubleBuffer)elevationData).put((DoubleBuffer)aElevationData );
    }
    else {
      elevationData = (T) FloatBuffer.allocate(aElevationData.capacity());
      ((FloatBuffer)elevationData).put((FloatBuffer)aElevationData );
    }
  }

  public T getElevationData() {
    return elevationData;
  }

  public T getGeoidData() {
    return geoidData;
  }

  public double getGeoidValue (int aColumn, int aRow) {
    // Without geoid data every point reads as 0.0 m.
    if (geoidData == null) return 0.0;

    if (geoidData instanceof DoubleBuffer) {
      return ((DoubleBuffer)geoidData).get(columnMajorIndex( aColumn, aRow ));
    }
    else {
      return ((FloatBuffer)geoidData).get(columnMajorIndex( aColumn, aRow ));
    }
  }


  public double getElevationValue (int aColumn, int aRow) {
    // Without elevation data every point reads as 0.0 m.
    if (elevationData == null) return 0.0;

    if (elevationData instanceof DoubleBuffer) {
      return ((DoubleBuffer)elevationData).get(columnMajorIndex( aColumn, aRow ));
    }
    else {
      return ((FloatBuffer)elevationData).get(columnMajorIndex( aColumn, aRow ));
    }
  }

  public void setGeoidData( T aGeoidData ) {
    // Same copy and reuse rules as setData.
    if (aGeoidData == null) geoidData = null;
    else if (geoidData != null && geoidData.capacity() >= aGeoidData.capacity()) {
      geoidData.rewind();
      if (geoidData instanceof DoubleBuffer) {
        ((DoubleBuffer)geoidData).put( (DoubleBuffer) aGeoidData );
      }
      else {
        ((FloatBuffer)geoidData).put ((FloatBuffer)aGeoidData );
      }
    }
    else if (aGeoidData instanceof DoubleBuffer) {
      geoidData = (T) DoubleBuffer.allocate( aGeoidData.capacity() );
      ((DoubleBuffer)geoidData).put((DoubleBuffer)aGeoidData );
    }
    else {
      geoidData = (T) FloatBuffer.allocate(aGeoidData.capacity());
      ((FloatBuffer)geoidData).put((FloatBuffer)aGeoidData );
    }
  }

  public boolean isUseFloatData() {
    return useFloatData;
  }

  public void setUseFloatData( boolean aUseFloatData ) {
    // Only the flag changes; buffers already set keep their element type.
    useFloatData = aUseFloatData;
  }

  public void setProperties( TLspLOSProperties aProperties ) {
    properties = aProperties;
    // Recomputes the cached center latitude for the new center point.
    reset();
  }

  /**
   * Returns the LOS properties of this input data object.
   *
   * @return the LOS properties of this input data object
   */
  public TLspLOSProperties getProperties() {
    return properties;
  }

  /**
   * Returns the number of columns.
   *
   * @return the number of columns
   */
  @Override
  public int getColumnCount() {
    return computeColumnCount( getAngleArc(), getAngleStep() );
  }

  /**
   * Returns the number of rows.
   *
   * @return the number of rows
   */
  @Override
  public int getRowCount() {
    return computeRowCount( getRadiusMax(), getRadiusStep() );
  }

  /**
   * The quotient is rounded to 10 decimals first so that floating-point noise does not push an
   * exact multiple past an integer: 0.3 / 0.1 gives 2.9999999999999996, which becomes 3.0. An
   * exact multiple gets one extra column so both ends of the arc are sampled (arc 360, step 10
   * gives 37 columns). Otherwise the count is rounded up (arc 100, step 30 gives 4 columns at 0,
   * 30, 60 and 90).
   */
  public static int computeColumnCount(double aAngleArc, double aAngleStep){
    double columnCount = Math.round(aAngleArc / aAngleStep * 1e10) / 1e10;
    return (int) (Math.ceil(columnCount) == columnCount ?
                      columnCount + 1 : Math.ceil(columnCount));
  }

  /**
   * Same rule as computeColumnCount: radius 1000 with step 100 gives 11 rows (0 to 1000 m), while
   * radius 1050 with step 100 gives 11 rows as well.
   */
  public static int computeRowCount(double aRadiusMax, double aRadiusStep){
    double rowCount = Math.round(aRadiusMax / aRadiusStep * 1e10) / 1e10;
    return (int) (Math.ceil(rowCount) == rowCount ?
                  rowCount + 1 :
                  Math.ceil(rowCount));
  }

  /**
   * Returns the value stored at the given column and row.
   * It is strongly recommended to use two nested loops (one for the columns, inner loop for the rows) to achieve better
   * performance of memory caching.
   *
   * @param aColumn The column index
   * @param aRow The row index
   * @return The value stored at the given column and row.
   * @throws IndexOutOfBoundsException if the given column or row exceeds the amount of columns or rows.
   */
  @Override
  public double getValue( int aColumn, int aRow ) {
    // Only the upper bounds are checked here. A negative index reaches the buffer's absolute get,
    // which also throws IndexOutOfBoundsException.
    if (aColumn >= getColumnCount()) {
      throw new IndexOutOfBoundsException( "The given column " + aColumn + " exceeds the column count:" + getColumnCount() );
    }
    if (aRow >= getRowCount()) {
      throw new IndexOutOfBoundsException( "The given row " + aRow + " exceeds the row count:" + getRowCount() );
    }
    if (data instanceof DoubleBuffer) {
      return ((DoubleBuffer)data).get( columnMajorIndex( aColumn, aRow ) );
    }
    else {
      return ((FloatBuffer)data).get( columnMajorIndex( aColumn, aRow ) );
    }
  }

  /**
   * Computes the index in this data's buffer that corresponds to the given column and row.
   *
   * @param aColumn The column index.
   * @param aRow The row index.
   *
   * @return an index in this data's buffer that corresponds to the given column and row.
   */
  public int columnMajorIndex( int aColumn, int aRow ) {
    // Row count comes from the current properties on every call. With 5 rows, column 2 row 3 maps
    // to 2 * 5 + 3 = 13.
    return aColumn * getRowCount() + aRow;

  }

  /**
   * Computes the row major index that corresponds to the given column and row.
   *
   * @param aColumn The column index.
   * @param aRow The row index.
   *
   * @return a row major index that corresponds to the given column and row.
   */
  private int rowMajorIndex( int aColumn, int aRow ) {
    // Only used for sampleData, which is laid out row by row. With 4 columns, column 1 row 2 maps
    // to 2 * 4 + 1 = 9.
    return aRow * getColumnCount() + aColumn;
  }

  /**
   * Returns the value stored at the coverage point that is nearest to the location described by the given azimuth and radius
   *
   * @param aAzimuth the azimuth value from the coverage center
   * @param aRadius the radius from the coverage center
   * @return the value stored at the coverage point that is nearest to the location described by the given azimuth and radius
   * @throws IllegalArgumentException if the given azimuth/radius combination is outside of the coverage range. Care should be taken
   * to call this method with an azimuth and radius within the configured range (see {@link TLspLOSProperties}).
   */
  public double getValue( double aAzimuth, double aRadius ) {
    try {
      // Any failure, including a negative or too large index, is reported as
      // IllegalArgumentException.
      return getValue( getColumn( aAzimuth ), getRow( aRadius ) );
    }
    catch (Exception e) {
      throw new IllegalArgumentException( "The given combination of azimuth " + aAzimuth + " and radius " +
                                          aRadius + " is outside of the range of this coverage." );
    }
  }

  @Override
  public void setValue( int aColumn, int aRow, double aValue ) {
    // No check against the column and row counts; only the buffer limit bounds the index. The
    // float buffer stores the value narrowed to float.
    if (data instanceof DoubleBuffer) {
      ((DoubleBuffer)data).put( columnMajorIndex( aColumn, aRow ), aValue );
    } else {
      ((FloatBuffer)data).put( columnMajorIndex( aColumn, aRow ), (float)aValue );
    }
  }

  public void setValue(double aAzimuth, double aRadius, double aValue) {
    // Azimuth and radius snap to the nearest column and row, so nearby inputs overwrite the same
    // cell.
    setValue(getColumn(aAzimuth),getRow(aRadius),aValue);
  }

  public void setAssociatedPointX(double aAzimuth, double aRadius, double aValue) {
    throw new UnsupportedOperationException( "Associated points are derived from the properties of this ILcdLOSCoverageMatrix" );
  }

  public void setAssociatedPointY(double aAzimuth, double aRadius, double aValue) {
    throw new UnsupportedOperationException( "Associated points are derived from the properties of this ILcdLOSCoverageMatrix" );
  }

  public void setAssociatedPointX(int aColumnIndex, int aRowIndex, double entry) {
    throw new UnsupportedOperationException( "Associated points are derived from the properties of this ILcdLOSCoverageMatrix" );
  }

  public void setAssociatedPointY(int aColumnIndex, int aRowIndex, double entry) {
    throw new UnsupportedOperationException( "Associated points are derived from the properties of this ILcdLOSCoverageMatrix" );
  }

  /**
   * Returns the x-coordinate of the point that is associated with the value located at the given row and column, in the CRS of this
   * input data.
   *
   * @param aColumnIndex the column index at which the point coordinates are to be retrieved
   * @param aRowIndex the row index at which the point coordinates are to be retrieved.
   * @return the x-coordinate of the associated point. This is a value in the X coordinate dimension of this input data's reference. See
   *         {@link #getAltitudeMode}
   */
  @Override
  public double retrieveAssociatedPointX( int aColumnIndex, int aRowIndex ) {
    if (sampleData == null) {
      synchronized (associatedPoint) {
        if (cachedColumn == aColumnIndex && cachedRow == aRowIndex) {
          return associatedPoint.getX();
        }
        else {
          // Without sample data the point is computed on a great circle from the center. X and Y
          // calls share associatedPoint and the cached indices, so asking X and then Y for the
          // same cell computes the point once. The lock keeps one thread from reading a point
          // half-written for another cell. The ellipsoid's Euler radius at the center latitude
          // along this azimuth is used as the sphere radius, and azimuth is converted to radians
          // for that call only.
          double azimuth = getAzimuth( aColumnIndex );
          double latitude = getLatitude();
          // degrees to radians
          double radius = getCenterPointReference().getGeodeticDatum().getEllipsoid().radiusEuler(latitude, azimuth * 0.017453292519943295);

          TLcdSphereUtil.greatCirclePointSFCT( getCenterPoint(), rowAngularDistance( aRowIndex, radius ), azimuth, associatedPoint );
          cachedColumn = aColumnIndex;
          cachedRow = aRowIndex;
        }
        return associatedPoint.getX();
      }
    }
    // Each sample holds an x and a y, so the point index is doubled and y sits at the next slot.
    return sampleData.get( rowMajorIndex( aColumnIndex, aRowIndex ) * 2 );
  }

  /**
   * Returns the y-coordinate of the point that is associated with the value located at the given row and column, in the CRS of this
   * input data.
   *
   * @param aColumnIndex the column index at which the point coordinates are to be retrieved
   * @param aRowIndex the row index at which the point coordinates are to be retrieved.
   * @return the y-coordinate of the associated point. This is a value in the Y coordinate dimension of this input data's reference. See
   *         {@link #getAltitudeMode}
   */
  @Override
  public double retrieveAssociatedPointY( int aColumnIndex, int aRowIndex ) {
    if (sampleData == null) {
      synchronized (associatedPoint) {
        if (cachedColumn == aColumnIndex && cachedRow == aRowIndex) {
          return associatedPoint.getY();
        }
        else {
          // Same computation and cache as retrieveAssociatedPointX, so that X and Y of one cell
          // always come from the same point.
          double azimuth = getAzimuth( aColumnIndex );
          double latitude = getLatitude();
          // degrees to radians
          double radius = getCenterPointReference().getGeodeticDatum().getEllipsoid().radiusEuler(latitude, azimuth * 0.017453292519943295);

          TLcdSphereUtil.greatCirclePointSFCT( getCenterPoint(), rowAngularDistance( aRowIndex, radius ), azimuth, associatedPoint );
          cachedColumn = aColumnIndex;
          cachedRow = aRowIndex;
        }
        return associatedPoint.getY();
      }
    }
    return sampleData.get( rowMajorIndex( aColumnIndex, aRowIndex ) * 2 + 1 );
  }

  /**
   * Retrieves the latitude value
   * @return the latitude value
   */
  private double getLatitude (){
    return centerLatitude;
  }

  // angular distance in degrees of the given row on a sphere with the given radius
  private double rowAngularDistance( int aRowIndex, double aEarthRadius ) {
    // Meters divided by the sphere radius gives radians, then converted to degrees. Row 10 with a
    // 100 m step on a 6,371,000 m radius gives 1000 / 6371000 rad, about 0.00899 degrees.
    return aRowIndex * getRadiusStep() / aEarthRadius * 57.29577951308232;
  }

  /**
   * Returns the x-coordinate of the point that is associated with the value located closest to the given azimuth and radius, in the CRS of this
   * input data.
   *
   * @param aAzimuth the azimuth of the point for which the coordinate is to be retrieved
   * @param aRadius the radius of the point for which the coordinate is to be retrieved.
   * @return the x-coordinate of the associated point. This is a value in the X coordinate dimension of this input data's reference. See
   *         {@link #getAltitudeMode}
   */
  public double retrieveAssociatedPointX( double aAzimuth, double aRadius ) {
    return retrieveAssociatedPointX( getColumn( aAzimuth ), getRow( aRadius ) );
  }

  /**
   * Returns the y-coordinate of the point that is associated with the value located closest to the given azimuth and radius, in the CRS of this
   * input data.
   *
   * @param aAzimuth the azimuth of the point for which the coordinate is to be retrieved
   * @param aRadius the radius of the point for which the coordinate is to be retrieved.
   * @return the y-coordinate of the associated point. This is a value in the Y coordinate dimension of this input data's reference. See
   *         {@link #getAltitudeMode}
   */
  public double retrieveAssociatedPointY( double aAzimuth, double aRadius ) {
    return retrieveAssociatedPointY( getColumn( aAzimuth ), getRow( aRadius ) );
  }

  /**
   * Retrieves the angle arc (in degrees) from the properties of this coverage.
   *
   * @return the angle arc in degrees
   */
  @Override
  public double getAngleArc() {
    return properties.getAngleArc();
  }

  /**
   * Retrieves the starting angle (in degrees) from the properties of this coverage.
   *
   * @return the angle where this coverage starts, in degrees
   */
  @Override
  public double getAngleStart() {
    return properties.getAngleStart();
  }

  /**
   * Retrieves the angle step (in degrees) from the properties of this coverage.
   *
   * @return the angle step (in degrees)
   */
  @Override
  public double getAngleStep() {
    return properties.getAngleStep();
  }

  /**
   * Retrieves the center point location from the properties of this coverage.
   *
   * @return The center point location from which this coverage extends outwards.
   */
  @Override
  public ILcdPoint getCenterPoint() {
    return properties.getCenterPoint();
  }

  @Override
  public TLcdCoverageAltitudeMode getCenterPointAltitudeMode () {
    // Always ABOVE_ELLIPSOID, independent of the altitudeMode field.
    return TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID;
  }

  /**
   * Returns the altitude mode used in this coverage matrix.
   *
   * The returned value is the altitude mode of this coverage
   */
  public TLcdCoverageAltitudeMode getAltitudeMode() {
    return altitudeMode;
  }

  public void setAltitudeMode( TLcdCoverageAltitudeMode aAltitudeMode ) {
    altitudeMode = aAltitudeMode;
  }

  @Override
  public double getCenterPointAltitude(){
    // A geocentric center is converted to lon/lat/height so the height above the ellipsoid is
    // returned; for other references the Z coordinate is returned as is.
    if (this.getCenterPointReference() instanceof ILcdGeocentricReference) {

      ILcdEllipsoid ellipsoid = getCenterPointReference().getGeodeticDatum().getEllipsoid();
      TLcdXYZPoint llhPoint = new TLcdXYZPoint();
      ellipsoid.geoc2llhSFCT(getCenterPoint(), llhPoint);
      return llhPoint.getZ();
    }

    return getCenterPoint().getZ();
  }

  /**
   * Retrieves the reference from the properties of this coverage.
   *
   * @return the reference of the coordinates of the center point.
   */
  @Override
  public ILcdGeoReference getCenterPointReference() {
    return properties.getCenterPointReference();
  }

  /**
   * Returns the maximum radius (in meters) from the center of the matrix.
   *
   * @return the maximum radius (in meters) from the center of the matrix
   */
  @Override
  public double getRadiusMax() {
    return properties.getRadius();
  }

  /**
   * Returns the radius step (in meters).
   *
   * @return the radius step (in meters)
   */
  @Override
  public double getRadiusStep() {
    return properties.getRadiusStep();
  }

  /**
   * Returns the index of the column that corresponds to the given azimuth.
   * Note that the computed column index is an approximation, so indefinitely repeatedly converting from a column to an azimuth and back
   * will not necessarily result in the exact same column index.
   *
   * @param aAzimuth the azimuth.
   * @return the index of the column corresponding to the given azimuth
   */
  @Override
  public int getColumn( double aAzimuth ) {
    // Rounds to the nearest column: with start 0 and step 10, azimuth 14 gives 1 and 15 gives 2.
    return (int) Math.round( AngleUtil.normalizeAngle(aAzimuth - getAngleStart()) / getAngleStep() );
  }

  /**
   * Returns the index of the row that corresponds to the given radius.
   * Note that the computed row index is an approximation, so indefinitely repeatedly converting from a row to a radius and back
   * will not necessarily result in the exact same row index.
   *
   * @param aRadius the radius.
   * @return the index of the row corresponding to the given radius
   */
  public int getRow( double aRadius ) {
    // Rounds to the nearest row: with step 100, radius 249 gives 2 and 250 gives 3.
    return (int) Math.round(aRadius / getRadiusStep());
  }

  /**
   * Returns the azimuth (in degrees) that corresponds to the given column.
   *
   * @param aColumnIndex the column index for which to retrieve the azimuth
   * @return the azimuth corresponding to the given column
   */
  @Override
  public double getAzimuth( int aColumnIndex ) {
    // No range check; a column past the last gives an azimuth beyond the arc.
    return getAngleStart() + aColumnIndex * getAngleStep();
  }

  /**
   * Returns the radius (in meters) that corresponds to the given row.
   *
   * @param aRowIndex the row index for which to retrieve the radius
   * @return the radius (in meters) corresponding to the given row
   */
  public double getRadius( int aRowIndex ) {
    return aRowIndex * getRadiusStep();
  }

  /**
   * A clone method for the LosInputData.
   * The standard shallow clone operation is performed.
   *
   * @return a clone of this LOS input data
   *
   * @throws CloneNotSupportedException if this object cannot be cloned
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Shallow: the clone shares the data, elevation, geoid and sample buffers, the properties and
    // associatedPoint with this object.
    return super.clone();
  }

  public DoubleBuffer getSampleData() {
    return sampleData;
  }

  public void setSampleData( T aSampleData ) {
    // The argument is cast to DoubleBuffer whatever T is, so a FloatBuffer fails here. Reuse and
    // copy rules are the same as setData.
    if (aSampleData == null) sampleData = null;
    else if (sampleData != null && sampleData.capacity() >= aSampleData.capacity()) {
      sampleData.rewind();
      sampleData.put( (DoubleBuffer) aSampleData );
    }
    else {
      sampleData = DoubleBuffer.allocate( aSampleData.capacity() );
      sampleData.put( (DoubleBuffer) aSampleData );
    }
  }

  /**
   * Nothing is released; the buffers are heap buffers.
   */
  @Override
  public void dispose() {
  }

  private void reset() {
    // The latitude is only computed here, so it reflects the center point and reference as they
    // were when the constructor or setProperties ran.
    centerLatitude = GeoReferenceProjector.computeLatitude(getCenterPoint(), getCenterPointReference());
  }
}
