/*
 * Tests the line-of-sight pipeline under TLspLOSCalculator. TLspLOSProperties describe a polar
 * grid around a center point, LosInputData sizes and holds that grid, and LOSSampler fills in its
 * sample locations and terrain heights. LineOfSightCalculator then copies its altitude mode onto
 * the data. The tests write the per-cell output buffer themselves, then check lookups by cell and
 * by azimuth and radius, the grid's bounds and the sampler's refusals. Each test builds its own
 * calculator and data; only the reference is shared.
 */
package com.luciad.tea.lightspeed.los;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.internal.tea.lightspeed.los.LineOfSightCalculator;
import com.luciad.internal.tea.lightspeed.los.LosInputData;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.shape2D.TLcdLonLatPoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.tea.ILcdAltitudeProvider;
import com.luciad.tea.TLcdCoverageAltitudeMode;
import com.luciad.tea.TerrainFixture;
import org.junit.Test;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * J32 (licence, OpenCL). TLspLOSCalculator's class load runs the refused licence check and there is
 * no OpenCL here, so the tests begin behind it: they build what its constructor and calculateLOS
 * build (LineOfSightCalculator with the kernel it names, LOSSampler, LosInputData) and run those.
 */
public class TLspLOSCalculatorTest {

  /**
   * Default geodetic reference (WGS84 datum), read but never changed by the tests.
   */
  private static final TLcdGeodeticReference WGS84 = new TLcdGeodeticReference();

  /**
   * Kernel file and entry point as TLspLOSCalculator names them; the last argument selects double
   * precision, since the single-precision case below passes false.
   */
  private static LineOfSightCalculator support() {
    return new LineOfSightCalculator( "com/luciad/tea/lightspeed/los/losRadarPropagationEuler.cl", "losRadarPropagation", true );
  }

  /**
   * A full circle from 270 degrees in 10 degree steps out to 10000 m in 1000 m steps, so 36 steps
   * plus one gives 37 columns and 10 plus one gives 11 rows.
   */
  private static TLspLOSProperties properties( double aHeight ) {
    TLspLOSProperties properties = new TLspLOSProperties();
    properties.setCenterPoint( new TLcdLonLatHeightPoint( 0.5, 0.5, aHeight ) );
    properties.setAngleStart( -90 );
    properties.setAngleArc( -400 );
    properties.setAngleStep( 10 );
    properties.setRadius( 10000 );
    properties.setRadiusStep( 1000 );
    return properties;
  }

  @Test
  public void samplesTheGridOnTheTerrainAndAnswersByCellAndByAzimuthAndRadius() {
    LineOfSightCalculator support = support();
    LOSSampler sampler = new LOSSampler( support );
    TLspLOSProperties properties = properties( 1100 );
    // The setters normalise: -90 wraps to 270 and an arc of -400 is clamped to one full turn.
    assertEquals( 270, properties.getAngleStart(), 0 );
    assertEquals( 360, properties.getAngleArc(), 0 );
    // As TLspLOSCalculator.createData: float data unless the support runs in double precision.
    LosInputData data = new LosInputData<>( properties, !support.isDoublePrecision() );
    assertEquals( 37, data.getColumnCount() );
    assertEquals( 11, data.getRowCount() );

    ILcdAltitudeProvider provider = TerrainFixture.provider( TerrainFixture.hill() );
    assertTrue( sampler.sample( provider, WGS84, data, data ) );
    ILcdEllipsoid ellipsoid = WGS84.getGeodeticDatum().getEllipsoid();
    TLcdLonLatPoint center = new TLcdLonLatPoint( 0.5, 0.5 );
    // Every fourth column against rows 1, 4, 7 and 10: row r lies r*1000 m out (within 0.5%), and
    // column c points at 270 + 10c degrees, so column 36 wraps back to 270.
    for ( int column = 0; column < 37; column += 4 ) {
      for ( int row = 1; row < 11; row += 3 ) {
        TLcdLonLatPoint cell = new TLcdLonLatPoint( data.retrieveAssociatedPointX( column, row ), data.retrieveAssociatedPointY( column, row ) );
        assertEquals( row * 1000, ellipsoid.geodesicDistance( center, cell ), row * 5 );
        double azimuth = Math.toDegrees( ellipsoid.forwardAzimuth2D( center, cell ) );
        assertEquals( 0, Math.IEEEremainder( azimuth - ( 270 + column * 10 ), 360 ), 0.5 );
        assertEquals( TerrainFixture.hillHeight( cell.getX(), cell.getY() ), data.getElevationValue( column, row ), 70 );
      }
    }
    // Row 0 is the center cell itself, where the hill stands about 1000 m, below the 1100 m
    // center.
    assertEquals( 1000, data.getElevationValue( 5, 0 ), 70 );

    // The mode must be set before calculate, which stamps it onto the data.
    support.setCoverageAltitudeMode( TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL );
    support.calculate( WGS84, data );
    assertEquals( TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL, data.getAltitudeMode() );

    // The kernel's output as calculate hands it on: one value per cell, column-major.
    FloatBuffer output = FloatBuffer.allocate( 37 * 11 );
    for ( int column = 0; column < 37; column++ ) {
      for ( int row = 0; row < 11; row++ ) {
        output.put( column * 100 + row );
      }
    }
    output.rewind();
    data.setData( output );
    // Cell (3, 4) holds 3*100 + 4.
    assertEquals( 304, data.getValue( 3, 4 ), 0 );
    // Azimuth 301 is 3.1 steps past 270 and radius 3900 is 3.9 steps, so the nearest cell is (3,
    // 4).
    assertEquals( 304, data.getValue( 301.0, 3900.0 ), 0 );
    // 269 degrees is 359 past the start, 35.9 steps, nearest column 36; radius 10000 is row 10,
    // giving 3610.
    assertEquals( 3610, data.getValue( 269.0, 10000.0 ), 0 );
  }

  @Test
  public void propertiesNormaliseTheirAnglesAndTheGridCountsBothEnds() {
    TLspLOSProperties properties = new TLspLOSProperties();
    // 725 minus two full turns leaves 5.
    properties.setAngleStart( 725 );
    assertEquals( 5, properties.getAngleStart(), 1e-9 );
    // -360 normalises to 0, and the properties then equal a fresh instance.
    properties.setAngleStart( -360 );
    assertEquals( new TLspLOSProperties(), properties );

    // The counts accept a quotient just below a whole number (0.3 / 0.1) and drop a partial last
    // step (100 / 30, 1050 / 100), then add one for the far end.
    assertEquals( 4, LosInputData.computeColumnCount( 0.3, 0.1 ) );
    assertEquals( 4, LosInputData.computeColumnCount( 100, 30 ) );
    assertEquals( 11, LosInputData.computeRowCount( 1050, 100 ) );
  }

  @Test
  public void inputDataRefusesCellsOutsideItsGridAndReadsSampleLocationsRowByRow() {
    LosInputData<DoubleBuffer> data = new LosInputData<>( properties( 1100 ), false );
    data.setData( DoubleBuffer.allocate( 37 * 11 ) );
    try {
      // Valid columns are 0 to 36.
      data.getValue( 37, 0 );
      fail( "column past the grid" );
    } catch ( IndexOutOfBoundsException expected ) {
    }
    try {
      // 12000 m lies beyond the 10000 m radius.
      data.getValue( 300.0, 12000.0 );
      fail( "radius past the grid" );
    } catch ( IllegalArgumentException expected ) {
    }

    // Interleaved x, y pairs; cell index i gets (i, -i).
    DoubleBuffer samples = DoubleBuffer.allocate( 37 * 11 * 2 );
    for ( int i = 0; i < 37 * 11; i++ ) {
      samples.put( i ).put( -i );
    }
    samples.rewind();
    data.setSampleData( samples );
    // Sample locations are indexed row-major, row * 37 + column, unlike the column-major output.
    assertEquals( 2 * 37 + 3, data.retrieveAssociatedPointX( 3, 2 ), 0 );
    assertEquals( -( 2 * 37 + 3 ), data.retrieveAssociatedPointY( 3, 2 ), 0 );

    // In single precision the locations are copied row by row, and read from the start.
    DoubleBuffer points = new LineOfSightCalculator( "com/luciad/tea/lightspeed/los/losRadarPropagationEuler.cl", "losRadarPropagation", false ).computeAssociatedPoints( data );
    assertEquals( 37 * 11 * 2, points.remaining() );
    // Each cell takes two values, so cell (3, 2) starts at index 154.
    points.position( ( 2 * 37 + 3 ) * 2 );
    assertEquals( 2 * 37 + 3, points.get(), 0 );
    assertEquals( -( 2 * 37 + 3 ), points.get(), 0 );
  }

  @Test
  public void samplerRefusesAnEmptyGridAndACenterBelowTheTerrain() {
    LineOfSightCalculator support = support();
    LOSSampler sampler = new LOSSampler( support );
    ILcdAltitudeProvider provider = TerrainFixture.provider( TerrainFixture.hill() );

    TLspLOSProperties empty = properties( 1100 );
    // A 500 m radius is less than one 1000 m step, so no ring lies past the center and sample
    // answers false.
    empty.setRadius( 500 );
    LosInputData data = new LosInputData<>( empty, true );
    assertFalse( sampler.sample( provider, WGS84, data, data ) );

    // A 900 m center lies below the hill top, which sample rejects.
    LosInputData below = new LosInputData<>( properties( 900 ), true );
    try {
      sampler.sample( provider, WGS84, below, below );
      fail( "center below the hill top" );
    } catch ( IllegalArgumentException expected ) {
    }
    try {
      support.setCoverageAltitudeMode( TLcdCoverageAltitudeMode.ABOVE_OBJECT );
      fail( "above object is not supported" );
    } catch ( UnsupportedOperationException expected ) {
    }
    // The rejected mode leaves the previous one in place.
    assertNotEquals( TLcdCoverageAltitudeMode.ABOVE_OBJECT, support.getCoverageAltitudeMode() );
  }
}
