/*
 * Tests TLcdLOSCoverageFactory on the hill fixture. It builds line-of-sight coverage matrices with
 * the radar propagation function and with the fixed-height, sky-background and matrix-wrapper
 * functions that wrap it. It then turns those matrices into rasters and contours, and checks that
 * bad input is refused. The helpers fix everything except the angular layout: coverage() sets the
 * center, the 10 m antenna, the 70 km range and the 1 km radius step. east() reads one cell on
 * azimuth 90, so most checks compare the open cell 5 km out with the shadowed cell 60 km out.
 * Every test builds its own matrices from the shared static reference and terrain provider.
 */
package com.luciad.tea;

import com.luciad.contour.TLcdComplexPolygonContourFinder;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.projection.TLcdEquidistantCylindrical;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.reference.TLcdGridReference;
import com.luciad.shape.ILcdBounded;
import com.luciad.shape.ILcdShape;
import com.luciad.shape.ILcdValuedPolygon;
import com.luciad.shape.shape2D.TLcdLonLatPoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Line-of-sight coverage over a 1000 m hill centered at (0.5, 0.5), seen from 10 m above the
 * ground at (0.25, 0.5), west of the hill: the cell 5 km east of the center is open, the cell
 * 60 km east of it lies behind the hill.
 */
public class TLcdLOSCoverageFactoryTest {

  private static final TLcdGeodeticReference REF = new TLcdGeodeticReference();
  /**
   * The one terrain provider used by every propagation function in this class.
   */
  private static final TLcdDensityBasedRasterElevationProvider TERRAIN = TerrainFixture.provider( TerrainFixture.hill() );
  private static final TLcdCoverageAltitudeMode AGL = TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL;
  /**
   * Marks cells that are not covered; the raster checks read it for a point outside the sector.
   */
  private static final int INVISIBLE = ILcdLineOfSightCoverage.LOS_INVISIBLE_VALUE;

  private static TLcdLOSCoverage coverage( double aStart, double aArc, double aStep ) {
    // Range 70000 m at a 1000 m step gives rows 0 to 70, which is the 71 rows asserted for the
    // full circle. The last three arguments are start angle, arc and angle step in degrees.
    return new TLcdLOSCoverage( new TLcdLonLatHeightPoint( 0.25, 0.5, 0 ), REF, 10, AGL, 70000, 1000, aStart, aArc, aStep );
  }

  private static ILcdLOSCoverageMatrix matrix( ILcdLOSPropagationFunction aFunction, ILcdLOSCoverage aCoverage ) {
    return new TLcdLOSCoverageFactory().createLOSCoverageMatrix( aFunction, aCoverage, REF );
  }

  private static TLcdLOSRadarPropagationFunction radar( TLcdEarthRepresentationMode aMode, TLcdLOSOptions aOptions ) {
    // invalidInputIsRejected shows that a null earth mode, or a 0 in place of the final 1, makes
    // this constructor throw IllegalArgumentException.
    return new TLcdLOSRadarPropagationFunction( aMode, TERRAIN, AGL, 0, 180, 0, 0, 1, aOptions );
  }

  private static ILcdLOSCoverageMatrix eastSector( ILcdLOSPropagationFunction aFunction ) {
    // Sector from 60 to 120 degrees in 5 degree steps: by the same count as the full circle (360 /
    // 10 + 1 = 37), it has 60 / 5 + 1 = 13 columns.
    return matrix( aFunction, coverage( 60, 60, 5 ) );
  }

  // The value of the cell aKm kilometers from the center on azimuth 90.
  private static double east( ILcdLOSCoverageMatrix aMatrix, int aKm ) {
    // With a 1000 m radius step the row index equals the distance in km, and row 0 is the center
    // itself.
    return aMatrix.getValue( aMatrix.getColumn( 90 ), aKm );
  }

  @Test
  public void matrixShowsCellsBehindTheHillInvisibleForEveryPropagationFunction() {
    // Both spherical earth models must show the same open and shadowed cells.
    for ( TLcdEarthRepresentationMode mode : new TLcdEarthRepresentationMode[]{
        TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS, TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS } ) {
      TLcdLOSRadarPropagationFunction radar = radar( mode, null );
      // Heights above the ground from which a target is seen: 0 in the open, hundreds of meters
      // behind the hill.
      ILcdLOSCoverageMatrix radar_matrix = eastSector( radar );
      assertEquals( 0, east( radar_matrix, 5 ), 1 );
      assertTrue( east( radar_matrix, 60 ) > 500 );
      // Row 60 lies 60000 m east of longitude 0.25; at about 111195 m per degree of arc that is
      // 0.25 + 0.54 degrees. The 0.01 degree tolerance absorbs the difference from the actual
      // geodesy.
      assertEquals( 0.25 + 60000 / 111195.0, radar_matrix.retrieveAssociatedPointX( radar_matrix.getColumn( 90 ), 60 ), 0.01 );

      // Turns the radar's required heights into a yes/no answer for a target 10 m above the
      // ground.
      ILcdLOSCoverageMatrix fixed_height = eastSector( new TLcdLOSPropagationFunctionFixedHeight( radar, 10, AGL ) );
      assertEquals( TLcdLOSPropagationFunctionFixedHeight.VISIBLE, east( fixed_height, 5 ), 0 );
      assertEquals( TLcdLOSPropagationFunctionFixedHeight.INVISIBLE, east( fixed_height, 60 ), 0 );

      // Seen against the sky: from the antenna height at the center up to the line of sight's
      // own height behind the hill.
      ILcdLOSCoverageMatrix sky = eastSector( new TLcdLOSRadarPropagationFunctionSkyBackground( radar, AGL ) );
      // At the center, a target seen against the sky has to be about as high as the 10 m antenna.
      assertEquals( 10, east( sky, 0 ), 1 );
      // In the open the plain radar needs about 0 m, but the sky background needs more.
      assertTrue( east( sky, 5 ) > east( radar_matrix, 5 ) );
      // Behind the hill both functions need the same height, within 1 m.
      assertEquals( east( radar_matrix, 60 ), east( sky, 60 ), 1 );

      // Wraps the already computed matrix. The factory must still return a new matrix, equal to it
      // cell by cell with zero tolerance.
      ILcdLOSCoverageMatrix copy = eastSector( new TLcdLOSRadarPropagationFunctionCoverageMatrixWrapper( radar_matrix, radar ) );
      assertNotSame( radar_matrix, copy );
      for ( int column = 0; column < radar_matrix.getColumnCount(); column++ ) {
        for ( int row = 0; row < radar_matrix.getRowCount(); row++ ) {
          assertEquals( radar_matrix.getValue( column, row ), copy.getValue( column, row ), 0 );
        }
      }
    }
  }

  @Test
  public void everyColumnIsFilledAndOptionsKeepTheResult() {
    TLcdLOSRadarPropagationFunction radar = radar( TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS, null );
    // A full circle has a column at each end for north; both are computed.
    ILcdLOSCoverageMatrix circle = matrix( radar, coverage( 0, 360, 10 ) );
    // 360 / 10 + 1 = 37 columns: azimuth 0 and azimuth 360 each get a column.
    assertEquals( 37, circle.getColumnCount() );
    assertEquals( 71, circle.getRowCount() );
    assertEquals( 36, circle.getColumn( 360 ) );
    // Negative angles wrap: -10 is 350 degrees, which is column 35.
    assertEquals( 35, circle.getColumn( -10 ) );
    // Row 0, the center, is left out. From row 1 outward, the closing column matches the first
    // within 1 m and never holds INVISIBLE, so it is really computed.
    for ( int row = 1; row < circle.getRowCount(); row++ ) {
      assertEquals( circle.getValue( 0, row ), circle.getValue( 36, row ), 1 );
      assertNotEquals( INVISIBLE, circle.getValue( 36, row ), 0 );
    }
    // On the circle azimuth 90 is column 9, and the hill's shadow shows there too.
    assertTrue( east( circle, 60 ) > 500 );

    // Without precomputed tables and with values kept as shorts the result stays the same.
    ILcdLOSCoverageMatrix plain = eastSector( radar );
    ILcdLOSCoverageMatrix small = eastSector( radar( TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS, TLcdLOSOptions.newBuilder()
        .memoryMode( TLcdLOSOptions.MemoryMode.LOW_MEMORY ).outputDataType( TLcdLOSOptions.DataType.SHORT ).build() ) );
    for ( int row = 0; row < plain.getRowCount(); row++ ) {
      // The 0.5 tolerance allows for values rounded to whole shorts in SHORT output.
      assertEquals( plain.getValue( 3, row ), small.getValue( 3, row ), 0.5 );
    }
  }

  @Test
  public void rasterHoldsTheMappedMatrixValues() throws Exception {
    ILcdLOSCoverageMatrix matrix = eastSector( radar( TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS, null ) );
    LOSCoverageValueProcessor mapper = new LOSCoverageValueProcessor();
    TLcdLOSCoverageFactory factory = new TLcdLOSCoverageFactory();
    int column = matrix.getColumn( 90 );
    double cell_x = matrix.retrieveAssociatedPointX( column, 60 );
    double cell_y = matrix.retrieveAssociatedPointY( column, 60 );
    // A fresh pixel still holds the default value, so mapping the shadowed cell onto it gives the
    // value that pixel should show; a null fill mode is passed.
    short behind = mapper.mapMatrixValue( mapper.getDefaultValue(), east( matrix, 60 ), null );
    assertTrue( behind > 500 );
    // Fine pixels (1/500 degree, 200 m on the grid) hold the value of the one cell at their place.
    TLcdGridReference grid = new TLcdGridReference( new TLcdEquidistantCylindrical() );
    TLcdXYZPoint point = new TLcdXYZPoint();
    for ( TLcdCoverageFillMode mode : new TLcdCoverageFillMode[]{ TLcdCoverageFillMode.NEAREST_NEIGHBOR, TLcdCoverageFillMode.MAXIMUM } ) {
      for ( ILcdGeoReference target : new ILcdGeoReference[]{ REF, grid } ) {
        // Pixel density is per square unit of the target reference. 500 * 500 per square degree
        // gives 1/500 degree pixels. 1 / 4e4 per square metre gives 1/200 pixel per metre, so 200
        // m pixels on the grid.
        ILcdRaster raster = factory.createLOSCoverageRaster( matrix, mapper, target, target == grid ? 1 / 4e4 : 500 * 500, mode );
        // Row 5 is in the open and row 60 is in the shadow.
        for ( int row : new int[]{ 5, 60 } ) {
          // Moves the cell's lon/lat point into the target reference so the raster is read in its
          // own coordinates.
          new TLcdGeoReference2GeoReference( REF, target ).sourcePoint2destinationSFCT(
              new TLcdLonLatPoint( matrix.retrieveAssociatedPointX( column, row ), matrix.retrieveAssociatedPointY( column, row ) ), point );
          // Each such fine pixel must hold exactly the mapped value of its cell, whatever the fill
          // mode.
          assertEquals( mapper.mapMatrixValue( mapper.getDefaultValue(), east( matrix, row ), null ), raster.retrieveValue( point.getX(), point.getY() ) );
        }
      }
    }
    // Coarse pixels (1/20 degree) take several cells: the highest or the lowest of them. North of
    // the center lies outside the sector.
    ILcdRaster maximum = factory.createLOSCoverageRaster( matrix, mapper, REF, 20 * 20, TLcdCoverageFillMode.MAXIMUM );
    ILcdRaster minimum = factory.createLOSCoverageRaster( matrix, mapper, REF, 20 * 20, TLcdCoverageFillMode.MINIMUM );
    // Maximum above minimum proves that this pixel merges cells with different values.
    assertTrue( maximum.retrieveValue( cell_x, cell_y ) > minimum.retrieveValue( cell_x, cell_y ) );
    assertTrue( maximum.retrieveValue( cell_x, cell_y ) >= behind && minimum.retrieveValue( cell_x, cell_y ) <= behind );
    // The point (0.25, 0.7) lies due north of the center, outside the 60 to 120 degree sector.
    assertEquals( INVISIBLE, maximum.retrieveValue( 0.25, 0.7 ) );
  }

  @Test
  public void valueProcessorMergesRealValuesAndLetsSpecialValuesReplace() {
    LOSCoverageValueProcessor mapper = new LOSCoverageValueProcessor();
    short unknown = (short) ILcdLineOfSightCoverage.LOS_UNKNOWN_VALUE;
    // MAXIMUM takes the larger of 50 and the new value, and 100.2 comes out as 101, not 100.
    assertEquals( 101, mapper.mapMatrixValue( (short) 50, 100.2, TLcdCoverageFillMode.MAXIMUM ) );
    assertEquals( 50, mapper.mapMatrixValue( (short) 50, 100.2, TLcdCoverageFillMode.MINIMUM ) );
    // NEAREST_NEIGHBOR replaces the old 150 with the new 100, even though it is lower.
    assertEquals( 100, mapper.mapMatrixValue( (short) 150, 100, TLcdCoverageFillMode.NEAREST_NEIGHBOR ) );
    // A pixel still at the default value takes the new value under any mode, even MINIMUM.
    assertEquals( 100, mapper.mapMatrixValue( mapper.getDefaultValue(), 100, TLcdCoverageFillMode.MINIMUM ) );
    // A special value replaces what the pixel held, even under MAXIMUM, where 50 is larger.
    assertEquals( unknown, mapper.mapMatrixValue( (short) 50, unknown, TLcdCoverageFillMode.MAXIMUM ) );
    // Values beyond the short range are clamped to Short.MAX_VALUE rather than wrapped.
    assertEquals( Short.MAX_VALUE, mapper.mapMatrixValue( (short) 50, Double.MAX_VALUE, TLcdCoverageFillMode.MAXIMUM ) );
    assertEquals( 7, mapper.combineMatrixValues( new double[]{ 7 }, new double[]{ 1 }, TLcdCoverageFillMode.NEAREST_NEIGHBOR ) );
    // MAXIMUM over 7, 9 and 8 with equal weights gives 9.
    assertEquals( 9, mapper.combineMatrixValues( new double[]{ 7, 9, 8 }, new double[]{ 1, 1, 1 }, TLcdCoverageFillMode.MAXIMUM ) );
  }

  @Test
  public void contoursEncloseTheVisibleArea() {
    TLcdLOSRadarPropagationFunction radar = radar( TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS, null );
    TLcdLOSCoverageFactory factory = new TLcdLOSCoverageFactory();
    // Valued polygons around the cells that are visible at 10 m above the ground, on a sector and
    // on a full circle.
    TLcdLOSPropagationFunctionFixedHeight fixed_height = new TLcdLOSPropagationFunctionFixedHeight( radar, 10, AGL );
    // The same check runs on the east sector and on the full circle.
    for ( ILcdLOSCoverage coverage : new ILcdLOSCoverage[]{ coverage( 60, 60, 5 ), coverage( 0, 360, 10 ) } ) {
      ILcdValuedPolygon[] polygons = factory.createLOSCoverageContours( matrix( fixed_height, coverage ), REF,
                                                                        new double[]{ TLcdLOSPropagationFunctionFixedHeight.VISIBLE } );
      // (0.3, 0.5) is open ground about 5.5 km east of the center, and must lie in exactly one
      // polygon.
      assertEquals( 1, countContaining( polygons, 0.3, 0.5 ) );
      // (0.79, 0.5) is about 60 km east, in the hill's shadow, and must lie in no polygon.
      assertEquals( 0, countContaining( polygons, 0.79, 0.5 ) );
    }

    // Complex polygons of the area seen from less than 50 m above the ground, on a full circle.
    ILcdLOSCoverageMatrix circle = matrix( radar, coverage( 0, 360, 10 ) );
    // One interval from 0 to 50 m. INVISIBLE and LOS_UNKNOWN_VALUE are passed as the special
    // values.
    ILcdBounded[] areas = factory.createLOSCoverageContours( circle, REF, TLcdComplexPolygonContourFinder.IntervalMode.INTERVALS,
                                                             new double[]{ 0, 50 }, new double[]{ INVISIBLE, ILcdLineOfSightCoverage.LOS_UNKNOWN_VALUE } );
    assertEquals( 1, countContaining( areas, 0.3, 0.5 ) );
    // These two points lie 0.005 degrees west and east of the center's meridian, 0.1 degree north,
    // on either side of the seam between azimuth 360 and azimuth 0. Each must fall in exactly one
    // area.
    assertEquals( 1, countContaining( areas, 0.245, 0.6 ) );
    assertEquals( 1, countContaining( areas, 0.255, 0.6 ) );
    assertEquals( 0, countContaining( areas, 0.79, 0.5 ) );
  }

  @Test
  public void invalidInputIsRejected() {
    TLcdLOSRadarPropagationFunction radar = radar( TLcdEarthRepresentationMode.SPHERICAL_EULER_RADIUS, null );
    TLcdLOSCoverageFactory factory = new TLcdLOSCoverageFactory();
    // Asking for the matrix in a grid reference is refused.
    assertThrows( IllegalArgumentException.class, () -> factory.createLOSCoverageMatrix(
        radar, coverage( 60, 60, 5 ), new TLcdGridReference( new TLcdEquidistantCylindrical() ) ) );
    assertThrows( NullPointerException.class, () -> factory.createLOSCoverageMatrix( null, coverage( 60, 60, 5 ), REF ) );
    // Below the ground, and outside the terrain.
    assertThrows( IllegalArgumentException.class, () -> matrix( radar, new TLcdLOSCoverage(
        new TLcdLonLatHeightPoint( 0.5, 0.5, 0 ), REF, -100, AGL, 70000, 1000, 60, 60, 5 ) ) );
    // Center at longitude 1.5, beyond the terrain; this uses the two-argument fixed-height
    // constructor.
    assertThrows( IllegalArgumentException.class, () -> matrix( new TLcdLOSPropagationFunctionFixedHeight( radar, 10 ), new TLcdLOSCoverage(
        new TLcdLonLatHeightPoint( 1.5, 0.5, 0 ), REF, 10, AGL, 70000, 1000, 60, 60, 5 ) ) );
    assertThrows( IllegalArgumentException.class, () -> radar( null, null ) );
    assertThrows( IllegalArgumentException.class, () -> new TLcdLOSRadarPropagationFunction(
        TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS, TERRAIN, AGL, 0, 180, 0, 0, 0, null ) );
    // The sky background does not accept ABOVE_OBJECT as its altitude mode.
    assertThrows( IllegalArgumentException.class, () -> new TLcdLOSRadarPropagationFunctionSkyBackground(
        radar, TLcdCoverageAltitudeMode.ABOVE_OBJECT ) );
  }

  private static int countContaining( ILcdBounded[] aShapes, double aX, double aY ) {
    int count = 0;
    for ( ILcdBounded shape : aShapes ) {
      // Bounded objects that are not ILcdShape never count, since they cannot be tested for
      // containment.
      count += shape instanceof ILcdShape && ( (ILcdShape) shape ).contains2D( aX, aY ) ? 1 : 0;
    }
    return count;
  }
}
