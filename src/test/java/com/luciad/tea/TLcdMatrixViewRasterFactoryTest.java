/*
 * Tests TLcdMatrixViewRasterFactory by rasterizing an altitude matrix of the hill top and reading
 * each cell's rounded value back at the cell's own point. The matrix comes from hillArea(), using
 * the references and descriptor of TLcdAltitudeMatrixViewFactoryTest. Values go through MAPPER,
 * and assertSameValuesAtCells is the check. With pixels at least as fine as the cells, every cell
 * must survive exactly, in lon/lat or in the kilometre grid. With coarser pixels, MAXIMUM and
 * MINIMUM must bracket each cell, and at least one pixel must differ from its cell in each
 * direction.
 */
package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import org.junit.Test;

import static com.luciad.tea.TLcdAltitudeMatrixViewFactoryTest.DESCRIPTOR;
import static com.luciad.tea.TLcdAltitudeMatrixViewFactoryTest.KM_GRID;
import static com.luciad.tea.TLcdAltitudeMatrixViewFactoryTest.WGS84;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TLcdMatrixViewRasterFactoryTest {

  /**
   * Rounds matrix values to raster values, keeping the minimum or maximum where several meet.
   */
  static final ILcdMatrixRasterValueMapper MAPPER = new ILcdMatrixRasterValueMapper() {
    public short combineMatrixValues( double[] aMatrixValues, double[] aOffsetMatrixValues, TLcdCoverageFillMode aMode ) {
      // Only the first matrix value is used; the offset values and the mode are ignored.
      return (short) Math.round( aMatrixValues[ 0 ] );
    }

    public short mapMatrixValue( short aRasterValue, double aMatrixValue, TLcdCoverageFillMode aMode ) {
      short value = (short) Math.round( aMatrixValue );
      // A pixel still holding the default takes the cell value outright. Without this, MINIMUM
      // would keep Short.MIN_VALUE forever.
      if ( aRasterValue == getDefaultValue() ) {
        return value;
      }
      // Only MINIMUM keeps the smaller value. MAXIMUM, NEAREST_NEIGHBOR and a null mode all keep
      // the larger one.
      return (short) ( TLcdCoverageFillMode.MINIMUM.equals( aMode ) ? Math.min( aRasterValue, value ) : Math.max( aRasterValue, value ) );
    }

    public short getDefaultValue() {
      // Short.MIN_VALUE marks a pixel that no cell has written yet.
      return Short.MIN_VALUE;
    }
  };

  /**
   * Checks that the raster, in aRasterReference, holds each cell's value at the cell's point.
   */
  static void assertSameValuesAtCells( ILcdAltitudeMatrixView aMatrix, ILcdRaster aRaster, ILcdGeoReference aRasterReference,
                                       String aMessage ) throws Exception {
    TLcdGeoReference2GeoReference transformation = new TLcdGeoReference2GeoReference( aMatrix.getReference(), aRasterReference );
    TLcdXYZPoint point = new TLcdXYZPoint();
    for ( int c = 0; c < aMatrix.getColumnCount(); c++ ) {
      for ( int r = 0; r < aMatrix.getRowCount(); r++ ) {
        // The cell point is given height 0 and transformed into the raster's reference, where the
        // raster is read.
        transformation.sourcePoint2destinationSFCT( new TLcdXYZPoint( aMatrix.retrieveAssociatedPointX( c, r ), aMatrix.retrieveAssociatedPointY( c, r ), 0 ), point );
        // The cell's column and row go into the failure message to show which cell broke.
        assertEquals( aMessage + " " + c + "," + r, Math.round( aMatrix.getValue( c, r ) ), aRaster.retrieveValue( point.getX(), point.getY() ) );
      }
    }
  }

  /**
   * The hill top in 13 x 13 cells.
   */
  static ILcdAltitudeMatrixView hillArea() throws Exception {
    // 0.2 degrees is about 22.2 km. At the 2000 m step that is 11.1 intervals, rounded up to 12,
    // hence 13 samples per side.
    return new TLcdAltitudeMatrixViewFactory().createAreaAltitudeMatrixView(
        new TLcdLonLatBounds( 0.4, 0.4, 0.2, 0.2 ), WGS84, TerrainFixture.provider( TerrainFixture.hill() ), 2000, DESCRIPTOR, WGS84 );
  }

  @Test
  public void matrixToRaster() throws Exception {
    ILcdAltitudeMatrixView matrix = hillArea();
    TLcdMatrixViewRasterFactory factory = new TLcdMatrixViewRasterFactory();

    ILcdRaster equivalent = factory.createEquivalentRaster( matrix, matrix.getReference(), MAPPER );
    // The equivalent raster has one pixel per cell: a single tile of 13 by 13.
    assertEquals( 13 * 13, equivalent.retrieveTile( 0, 0 ).getWidth() * equivalent.retrieveTile( 0, 0 ).getHeight() );
    assertSameValuesAtCells( matrix, equivalent, matrix.getReference(), "equivalent" );

    // Into the matrix's own reference (0.005 degree pixels) and into a kilometre grid (500 m pixels).
    for ( TLcdCoverageFillMode mode : new TLcdCoverageFillMode[]{TLcdCoverageFillMode.MAXIMUM, TLcdCoverageFillMode.NEAREST_NEIGHBOR} ) {
      // 40000 pixels per square degree gives 1/200 degree, or 0.005 degree, pixels.
      ILcdRaster raster = factory.createRaster( matrix, matrix.getReference(), MAPPER, matrix.getReference(), 40000, mode );
      assertSameValuesAtCells( matrix, raster, matrix.getReference(), "lon/lat " + mode );
      // In KM_GRID one unit is 1 km, so 4 pixels per square unit gives 0.5 unit, or 500 m, pixels.
      raster = factory.createRaster( matrix, matrix.getReference(), MAPPER, KM_GRID, 4, mode );
      assertSameValuesAtCells( matrix, raster, KM_GRID, "grid " + mode );
    }
  }

  @Test
  public void minimumAndMaximumFill() throws Exception {
    ILcdAltitudeMatrixView matrix = hillArea();
    TLcdMatrixViewRasterFactory factory = new TLcdMatrixViewRasterFactory();
    // 0.04 degree pixels hold several cells each: the highest or the lowest of them.
    ILcdRaster maximum = factory.createRaster( matrix, matrix.getReference(), MAPPER, matrix.getReference(), 625, TLcdCoverageFillMode.MAXIMUM );
    ILcdRaster minimum = factory.createRaster( matrix, matrix.getReference(), MAPPER, matrix.getReference(), 625, TLcdCoverageFillMode.MINIMUM );
    boolean higher = false, lower = false;
    for ( int c = 0; c < matrix.getColumnCount(); c++ ) {
      for ( int r = 0; r < matrix.getRowCount(); r++ ) {
        double x = matrix.retrieveAssociatedPointX( c, r ), y = matrix.retrieveAssociatedPointY( c, r );
        long value = Math.round( matrix.getValue( c, r ) );
        assertTrue( maximum.retrieveValue( x, y ) >= value && minimum.retrieveValue( x, y ) <= value );
        higher |= maximum.retrieveValue( x, y ) > value;
        lower |= minimum.retrieveValue( x, y ) < value;
      }
    }
    // Both flags must be set, so at least one pixel really merged differing cells in each mode.
    assertTrue( higher && lower );
    // The hill top at (0.5, 0.5) reaches 1000 m.
    assertEquals( 1000, maximum.retrieveValue( 0.5, 0.5 ) );
  }
}
