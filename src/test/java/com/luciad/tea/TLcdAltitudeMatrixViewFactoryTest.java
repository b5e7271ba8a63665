/*
 * Checks TLcdAltitudeMatrixViewFactory against a hill raster from TerrainFixture. Point, path,
 * interpolated path, area and raster based area matrices must hold the terrain value, the given
 * altitude or a descriptor special value at each associated point. A second test covers the rules
 * linking line types to references and the altitude modes, and a third runs a path along a custom
 * curve with a custom descriptor. The helpers build polylines from coordinate triples and give the
 * expected value at a lon/lat position.
 */
package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.projection.TLcdEquidistantCylindrical;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.reference.TLcdGridReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdCurve;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolyline;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.shape.shape3D.TLcdXYZPolygon;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.TLcdLineType;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TLcdAltitudeMatrixViewFactoryTest {

  static final ILcdGeoReference WGS84 = new TLcdGeodeticReference( new TLcdGeodeticDatum() );
  static final TLcdAltitudeDescriptor DESCRIPTOR = TLcdAltitudeDescriptor.getDefaultInstance();
  /**
   * Special values of the default descriptor that the matrices must hold for samples off the
   * raster and, in area matrices, for cells outside the shape.
   */
  static final double OUTSIDE_RASTER = DESCRIPTOR.getSpecialValue( TLcdAltitudeInterpretation.OUTSIDE_RASTER_BOUNDS );
  static final double OUTSIDE_SHAPE = DESCRIPTOR.getSpecialValue( TLcdAltitudeInterpretation.OUTSIDE_SHAPE );
  static final TLcdGridReference KM_GRID = new TLcdGridReference( new TLcdGeodeticDatum(), new TLcdEquidistantCylindrical(), 1000 );

  /**
   * A polyline through the given x, y, z triples.
   */
  static ILcdPolyline polyline( double... aXYZ ) {
    // Integer division drops any trailing values that do not make a full triple.
    ILcd3DEditablePoint[] points = new ILcd3DEditablePoint[ aXYZ.length / 3 ];
    for ( int i = 0; i < points.length; i++ ) {
      // The first test also builds its grid path here, so these points can carry grid x and y
      // rather than lon and lat.
      points[ i ] = new TLcdLonLatHeightPoint( aXYZ[ 3 * i ], aXYZ[ 3 * i + 1 ], aXYZ[ 3 * i + 2 ] );
    }
    return new Polyline( new TLcd3DEditablePointList( points, false ) );
  }

  /**
   * Lets an XYZ polygon's point list be passed where an ILcdPolyline is taken.
   */
  static class Polyline extends TLcdXYZPolygon implements ILcdPolyline {
    Polyline( TLcd3DEditablePointList aPoints ) {
      super( aPoints );
    }
  }

  static TLcdDensityBasedRasterElevationProvider hillProvider( ILcdRaster aHill ) {
    TLcdDensityBasedRasterElevationProvider provider = TerrainFixture.provider( aHill );
    // The tests expect the descriptor's special value off the raster, not this provider value, so
    // the factory has to map it.
    provider.setOutOfRasterBoundsValue( -30000 );
    return provider;
  }

  /**
   * The terrain value at a lon/lat position, or the matrix's special value outside the terrain.
   */
  static double expected( ILcdRaster aRaster, double aLon, double aLat ) {
    // Bounds are tested in lon/lat, so aLon and aLat must be geodetic; grid samples are converted
    // back before the call.
    return aRaster.getBounds().contains2D( aLon, aLat ) ? aRaster.retrieveValue( aLon, aLat ) : OUTSIDE_RASTER;
  }

  @Test
  public void pointPathInterpolatedPathAndAreaMatrices() throws Exception {
    ILcdRaster hill = TerrainFixture.hill();
    TLcdDensityBasedRasterElevationProvider provider = hillProvider( hill );
    TLcdAltitudeMatrixViewFactory factory = new TLcdAltitudeMatrixViewFactory();

    // A point matrix keeps the altitude and the point's location projected into the matrix reference.
    ILcdAltitudeMatrixView point = factory.createPointAltitudeMatrixView(
        new TLcdLonLatHeightPoint( 0.5, 0.5, 0 ), WGS84, 250, TLcdCoverageAltitudeMode.ABOVE_GEOID, DESCRIPTOR, KM_GRID );
    TLcdXYZPoint projected = new TLcdXYZPoint();
    new TLcdGeoReference2GeoReference( WGS84, KM_GRID ).sourcePoint2destinationSFCT( new TLcdLonLatHeightPoint( 0.5, 0.5, 0 ), projected );
    // A point matrix has a single cell, read at column 0, row 0.
    assertEquals( 250, point.getValue( 0, 0 ), 0 );
    assertEquals( projected.getX(), point.retrieveAssociatedPointX( 0, 0 ), 1e-6 );
    assertEquals( projected.getY(), point.retrieveAssociatedPointY( 0, 0 ), 1e-6 );

    // Two-segment paths over the hill top, leaving the terrain at the north end; the cartesian one
    // in a kilometre grid.
    ILcdPolyline path = polyline( 0.3, 0.5, 0, 0.5, 0.5, 0, 0.5, 1.2, 0 );
    TLcdGeoReference2GeoReference to_grid = new TLcdGeoReference2GeoReference( WGS84, KM_GRID );
    double[] grid_xyz = new double[ 9 ];
    for ( int i = 0; i < 3; i++ ) {
      to_grid.sourcePoint2destinationSFCT( path.getPoint( i ), projected );
      grid_xyz[ 3 * i ] = projected.getX();
      grid_xyz[ 3 * i + 1 ] = projected.getY();
    }
    for ( TLcdLineType type : TLcdLineType.values() ) {
      // Only the cartesian line type runs in the kilometre grid; every other type uses WGS84.
      boolean in_grid = type == TLcdLineType.CARTESIAN;
      ILcdGeoReference reference = in_grid ? KM_GRID : WGS84;
      ILcdAltitudeMatrixView matrix = factory.createPathAltitudeMatrixView( in_grid ? polyline( grid_xyz ) : path, reference, provider, 1000, type, DESCRIPTOR, reference );
      int count = matrix.getRowCount();
      // About 0.2 degree of longitude (about 22 km) plus 0.7 degree of latitude (about 78 km) at a
      // 1000 m step gives roughly 100 samples in one column, hence the lower bound of 90.
      assertTrue( type + " " + count, count > 90 && matrix.getColumnCount() == 1 );
      boolean top = false, outside = false;
      for ( int i = 0; i < count; i++ ) {
        TLcdLonLatHeightPoint p = new TLcdLonLatHeightPoint( matrix.retrieveAssociatedPointX( 0, i ), matrix.retrieveAssociatedPointY( 0, i ), 0 );
        if ( in_grid ) {
          // Grid samples are turned back into lon/lat so they can be checked against the hill
          // raster.
          to_grid.destinationPoint2sourceSFCT( new TLcdXYZPoint( p.getX(), p.getY(), 0 ), p );
        }
        assertEquals( type + " " + i, expected( hill, p.getX(), p.getY() ), matrix.getValue( 0, i ), 0 );
        // Requires a sample exactly on the middle vertex holding the hill top value of 1000, so
        // samples must fall on vertices and not only every 1000 m.
        top |= Math.abs( p.getX() - 0.5 ) + Math.abs( p.getY() - 0.5 ) < 1e-9 && matrix.getValue( 0, i ) == 1000;
        outside |= matrix.getValue( 0, i ) == OUTSIDE_RASTER;
      }
      assertTrue( type.toString(), top && outside );
    }

    // An interpolated path rises linearly from 0 m to 1000 m and falls back to 200 m.
    ILcdPolyline profile = polyline( 0.3, 0.5, 0, 0.5, 0.5, 1000, 0.5, 0.7, 200 );
    for ( TLcdLineType type : new TLcdLineType[]{TLcdLineType.GEODETIC, TLcdLineType.GREATCIRCLE} ) {
      ILcdAltitudeMatrixView matrix = factory.createInterpolatedPathAltitudeMatrixView( profile, WGS84, 1000, type, DESCRIPTOR, WGS84 );
      int count = matrix.getRowCount();
      for ( int i = 0; i < count; i++ ) {
        TLcdLonLatHeightPoint p = new TLcdLonLatHeightPoint( matrix.retrieveAssociatedPointX( 0, i ), matrix.retrieveAssociatedPointY( 0, i ), 0 );
        // Samples west of longitude 0.5 lie on the first segment; all others are on the northward
        // second one.
        boolean first = p.getX() < 0.5 - 1e-9;
        ILcdPoint from = profile.getPoint( first ? 0 : 1 ), to = profile.getPoint( first ? 1 : 2 );
        // Fraction of the way along the segment, by great-circle distance: a sample halfway along
        // the first one expects 0 + 0.5 * 1000 = 500 m.
        double fraction = TLcdSphereUtil.greatCircleDistance( from, p ) / TLcdSphereUtil.greatCircleDistance( from, to );
        assertEquals( type + " " + i, from.getZ() + fraction * ( to.getZ() - from.getZ() ), matrix.getValue( 0, i ), 0.01 );
      }
      // The last row is the end vertex itself, so its value must be 200 exactly.
      assertEquals( 200, matrix.getValue( 0, count - 1 ), 1e-9 );
    }

    // An area: a triangle around the hill top, half of its bounds' grid falls outside it.
    TLcdXYZPolygon triangle = new TLcdXYZPolygon( new TLcd3DEditablePointList( new ILcd3DEditablePoint[]{
        new TLcdXYZPoint( 0.4, 0.4, 0 ), new TLcdXYZPoint( 0.6, 0.4, 0 ), new TLcdXYZPoint( 0.5, 0.6, 0 )}, false ) );
    ILcdAltitudeMatrixView area = factory.createAreaAltitudeMatrixView( triangle, WGS84, provider, 2000, DESCRIPTOR, WGS84 );
    // The triangle's bounds span 0.2 degree (about 22 km) each way; at a 2000 m step that makes 12
    // intervals, hence 13 posts per side spaced 0.2 / 12 degree, as checked below.
    assertEquals( 13, area.getColumnCount() );
    assertEquals( 13, area.getRowCount() );
    int inside = 0;
    for ( int c = 0; c < area.getColumnCount(); c++ ) {
      for ( int r = 0; r < area.getRowCount(); r++ ) {
        double x = area.retrieveAssociatedPointX( c, r ), y = area.retrieveAssociatedPointY( c, r );
        assertEquals( 0.4 + 0.2 * c / 12, x, 1e-6 );
        assertEquals( 0.4 + 0.2 * r / 12, y, 1e-6 );
        boolean in = triangle.contains2D( x, y );
        inside += in ? 1 : 0;
        assertEquals( c + "," + r, in ? hill.retrieveValue( x, y ) : OUTSIDE_SHAPE, area.getValue( c, r ), 0 );
      }
    }
    // The triangle covers half of its bounds, so about 85 of the 169 cells should be inside; the
    // range leaves room for edge cells.
    assertTrue( inside > 50 && inside < 120 );
  }

  @Test
  public void referencesLineTypesAndAltitudeModes() throws Exception {
    TLcdAltitudeMatrixViewFactory factory = new TLcdAltitudeMatrixViewFactory();
    ILcdRaster hill = TerrainFixture.hill();
    TLcdDensityBasedRasterElevationProvider provider = hillProvider( hill );
    ILcdPolyline path = polyline( 0.3, 0.5, 0, 0.5, 0.5, 0 );
    // Line types need their kind of reference; the raster needs the matrix's reference.
    try {
      factory.createPathAltitudeMatrixView( path, KM_GRID, provider, 1000, TLcdLineType.GEODETIC, DESCRIPTOR, WGS84 );
      fail();
    }
    catch ( IllegalArgumentException expected ) {
    }
    try {
      factory.createPathAltitudeMatrixView( path, WGS84, provider, 1000, TLcdLineType.CARTESIAN, DESCRIPTOR, WGS84 );
      fail();
    }
    catch ( IllegalArgumentException expected ) {
    }
    try {
      factory.createAreaAltitudeMatrixView( new TLcdLonLatBounds( 0.4, 0.4, 0.1, 0.1 ), WGS84, provider, hill, KM_GRID, DESCRIPTOR, WGS84 );
      fail();
    }
    catch ( IllegalArgumentException expected ) {
    }

    // Ground level altitudes are kept as they are; object altitudes are put above the point's height.
    ILcdAltitudeMatrixView ground = factory.createPointAltitudeMatrixView(
        new TLcdLonLatHeightPoint( 0.5, 0.5, 30 ), WGS84, 20, TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL, DESCRIPTOR, WGS84 );
    assertEquals( TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL, ground.getAltitudeMode() );
    assertEquals( 20, ground.getValue( 0, 0 ), 0 );
    ILcdAltitudeMatrixView object = factory.createPointAltitudeMatrixView(
        new TLcdLonLatHeightPoint( 0.5, 0.5, 30 ), WGS84, 20, TLcdCoverageAltitudeMode.ABOVE_OBJECT, DESCRIPTOR, WGS84 );
    // Above object: the 30 m point height plus 20 m becomes 50 m, and the mode is reported as
    // above geoid.
    assertEquals( TLcdCoverageAltitudeMode.ABOVE_GEOID, object.getAltitudeMode() );
    assertEquals( 50, object.getValue( 0, 0 ), 0 );

    // A raster based area has one cell per pixel centre; cells off the terrain are marked so.
    ILcdAltitudeMatrixView area = factory.createAreaAltitudeMatrixView(
        new TLcdLonLatBounds( 0.9, 0.9, 0.2, 0.05 ), WGS84, provider, hill, WGS84, DESCRIPTOR, WGS84 );
    // The bounds are 0.2 by 0.05 degree and pixel edges fall on multiples of 1/101 degree, so 20
    // column centres and 5 row centres lie inside.
    assertEquals( 20, area.getColumnCount() );
    assertEquals( 5, area.getRowCount() );
    for ( int c = 0; c < 20; c++ ) {
      // 0.9 * 101 = 90.9, so the first pixel centre inside is that of pixel 91, at 91.5 / 101
      // degree.
      assertEquals( ( 91 + c + 0.5 ) / 101, area.retrieveAssociatedPointX( c, 0 ), 1e-9 );
      // From column 10, centred at 101.5 / 101, the cells are expected off the terrain; the
      // earlier ones in row 4 hold 0.
      assertEquals( c < 10 ? 0 : OUTSIDE_RASTER, area.getValue( c, 4 ), 0 );
    }
  }

  @Test
  public void curveMatrixHoldsTheMatrixDescriptorsSpecialValues() throws Exception {
    ILcdRaster hill = TerrainFixture.hill();
    // A straight curve north from the hill top, leaving the terrain at latitude 1.
    ILcdCurve curve = new ILcdCurve() {
      public double getLength2D( double aParam1, double aParam2 ) {
        // Length grows by 0.7 degree of latitude, taken as 0.7 * 111000 m, per unit of parameter,
        // matching the mapping in computePointSFCT.
        return ( aParam2 - aParam1 ) * 0.7 * 111000;
      }

      public void computePointSFCT( double aParam, ILcd3DEditablePoint aPointSFCT ) {
        aPointSFCT.move3D( 0.5, 0.5 + 0.7 * aParam, 0 );
      }

      public boolean contains2D( double aX, double aY ) {
        return false;
      }

      public ILcdBounds getBounds() {
        return new TLcdLonLatBounds( 0.5, 0.5, 0, 0.7 );
      }
    };
    Map special_values = new HashMap();
    // A raw Map with Double keys: NaN marks unknown elevations and -5555 marks samples off the
    // raster, in place of the default descriptor's values.
    special_values.put( Double.NaN, TLcdAltitudeInterpretation.UNKNOWN_ELEVATION );
    special_values.put( -5555.0, TLcdAltitudeInterpretation.OUTSIDE_RASTER_BOUNDS );
    TLcdAltitudeDescriptor descriptor = new TLcdAltitudeDescriptor( special_values );
    ILcdAltitudeMatrixView matrix = new TLcdAltitudeMatrixViewFactory().createPathAltitudeMatrixView(
        curve, WGS84, hillProvider( hill ), 1000, descriptor, WGS84 );
    int outside = 0;
    for ( int i = 0; i < matrix.getRowCount(); i++ ) {
      double lat = matrix.retrieveAssociatedPointY( 0, i );
      outside += lat > 1 ? 1 : 0;
      assertEquals( i + "", lat > 1 ? -5555 : hill.retrieveValue( 0.5, lat ), matrix.getValue( 0, i ), 0 );
    }
    // About 78 km at 1000 m gives roughly 78 samples; the last 0.2 of the 0.7 degree, about 22 of
    // them, lies north of latitude 1.
    assertTrue( outside > 10 );
  }
}
