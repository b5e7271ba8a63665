/*
 * Checks how the visibility matrix factory combines a source altitude matrix, a target altitude
 * matrix and a point-to-point propagation function into one visibility value per target cell. The
 * first test places antennas west of the fixture's ridge. It expects cells west of the ridge to be
 * visible and cells east of it invisible, at the target's own cell positions. The second test
 * drives the factory with a function that looks up a status by source longitude and logs each
 * call. It checks how the statuses of several sources combine, the order in which sources are
 * asked, and that target cells outside an area are skipped.
 */
package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.shape.shape3D.TLcdXYZPolygon;
import com.luciad.util.TLcdLineType;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.luciad.tea.TLcdAltitudeMatrixViewFactoryTest.DESCRIPTOR;
import static com.luciad.tea.TLcdAltitudeMatrixViewFactoryTest.WGS84;
import static com.luciad.tea.TLcdVisibilityStatus.INVISIBLE;
import static com.luciad.tea.TLcdVisibilityStatus.UNCERTAIN;
import static com.luciad.tea.TLcdVisibilityStatus.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TLcdVisibilityMatrixViewFactoryTest {

  /**
   * Antennas 100 m above the ground.
   */
  static final ILcdAltitudeProvider ANTENNAS = new ILcdAltitudeProvider() {
    public double retrieveAltitudeAt( ILcdPoint aPoint, ILcdGeoReference aPointReference ) {
      return 100;
    }

    public ILcdGeoReference getPreferredReference() {
      return null;
    }

    public TLcdAltitudeDescriptor getAltitudeDescriptor() {
      return DESCRIPTOR;
    }

    public TLcdCoverageAltitudeMode getAltitudeMode() {
      return TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL;
    }
  };

  @Test
  public void visibleAndHiddenCellsAcrossARidge() throws Exception {
    // Antennas west of the fixture's 1000 m ridge (pixels 48 to 52, longitudes 0.475 to 0.525) look
    // at the ground on both sides of it.
    TLcdDensityBasedRasterElevationProvider provider = TerrainFixture.provider( TerrainFixture.ridge() );
    TLcdAltitudeMatrixViewFactory altitudes = new TLcdAltitudeMatrixViewFactory();
    // Bounds are (lon, lat, width, height): the sources cover longitudes 0.3 to 0.34 and latitudes
    // 0.48 to 0.52, wholly west of the ridge.
    ILcdAltitudeMatrixView from = altitudes.createAreaAltitudeMatrixView( new TLcdLonLatBounds( 0.3, 0.48, 0.04, 0.04 ), WGS84, ANTENNAS, 2000, DESCRIPTOR, WGS84 );
    // The targets span longitudes 0.4 to 0.6 and latitudes 0.45 to 0.55, so they reach across the
    // ridge with plain on both sides; their heights come from the terrain itself.
    ILcdAltitudeMatrixView to = altitudes.createAreaAltitudeMatrixView( new TLcdLonLatBounds( 0.4, 0.45, 0.2, 0.1 ), WGS84, provider, 2000, DESCRIPTOR, WGS84 );

    TLcdVisibilityDescriptor descriptor = TLcdVisibilityDescriptor.getDefaultInstance();
    // The propagation function reads the same terrain as the targets, so the ridge stands between
    // the sources and the eastern targets; 4/3 is the usual effective earth radius factor for
    // radio refraction on a sphere.
    ILcdVisibilityMatrixView visibility = new TLcdVisibilityMatrixViewFactory().createVisibilityMatrixView(
        from, to, 200, new TLcdP2PRadarPropagationFunction( TLcdEarthRepresentationMode.SPHERICAL_FIXED_RADIUS, provider, 4.0 / 3 ), descriptor );

    int visible = 0, hidden = 0;
    for ( int c = 0; c < to.getColumnCount(); c++ ) {
      for ( int r = 0; r < to.getRowCount(); r++ ) {
        double x = visibility.retrieveAssociatedPointX( c, r );
        // A delta of 0 asks for the target's exact cell positions, so results can be read cell for
        // cell against the target.
        assertEquals( to.retrieveAssociatedPointX( c, r ), x, 0 );
        assertEquals( to.retrieveAssociatedPointY( c, r ), visibility.retrieveAssociatedPointY( c, r ), 0 );
        TLcdVisibilityInterpretation interpretation = descriptor.getSpecialValueInterpretation( visibility.getValue( c, r ) );
        // The plain west of the ridge is seen from the antennas; the plain behind it is not.
        if ( x < 0.475 ) {
          assertEquals( c + "," + r, TLcdVisibilityInterpretation.VISIBLE, interpretation );
          visible++;
        }
        else if ( x > 0.525 ) {
          assertEquals( c + "," + r, TLcdVisibilityInterpretation.INVISIBLE, interpretation );
          hidden++;
        }
      }
    }
    // Makes sure both branches ran often enough for the loop to prove something.
    assertTrue( visible > 20 && hidden > 20 );
  }

  /**
   * Antennas (100 m above ground) at the given longitudes along latitude 0.5, in one column.
   */
  static ILcdAltitudeMatrixView antennas( double... aLons ) throws Exception {
    // Three coordinates per vertex with z left at 0, e.g. antennas(0.6, 0.7) fills {0.6, 0.5, 0,
    // 0.7, 0.5, 0}.
    double[] xyz = new double[ 3 * aLons.length ];
    for ( int i = 0; i < aLons.length; i++ ) {
      xyz[ 3 * i ] = aLons[ i ];
      xyz[ 3 * i + 1 ] = 0.5;
    }
    return new TLcdAltitudeMatrixViewFactory().createPathAltitudeMatrixView(
        TLcdAltitudeMatrixViewFactoryTest.polyline( xyz ), WGS84, ANTENNAS, 1e9, TLcdLineType.GEODETIC, DESCRIPTOR, WGS84 );
  }

  @Test
  public void combinationOfSourceCellsAndSpecialCells() throws Exception {
    TLcdVisibilityDescriptor descriptor = TLcdVisibilityDescriptor.getDefaultInstance();
    TLcdVisibilityMatrixViewFactory factory = new TLcdVisibilityMatrixViewFactory();
    // The status of a pair is looked up by the longitude of its source, 0.1 to 0.4.
    TLcdVisibilityStatus[] statuses = new TLcdVisibilityStatus[ 5 ];
    List<Double> asked = new ArrayList<>();
    // Rounds ten times the start longitude to an index, e.g. 0.3 to 3, so statuses[1] to
    // statuses[4] belong to sources 0.1 to 0.4; the call is logged before a null status makes it
    // throw, so failing calls show up in asked too.
    ILcdP2PPropagationFunction function = ( aCoverage, aReference ) -> {
      int source = (int) Math.round( aCoverage.getStartPoint().getX() * 10 );
      asked.add( aCoverage.getStartPoint().getX() );
      if ( statuses[ source ] == null ) {
        throw new IllegalStateException();
      }
      return statuses[ source ];
    };
    // Two target cells, read below as (0, 0) and (0, 1), one column of the path matrix.
    ILcdAltitudeMatrixView target = antennas( 0.6, 0.7 );
    ILcdAltitudeMatrixView sources = antennas( 0.1, 0.2, 0.3, 0.4 );
    // Each row holds the statuses of sources 0.1 to 0.4, then the interpretation expected for both
    // target cells; the null for 0.2 in the first row makes that call throw.
    Object[][] cases = {
        // An uncertain source (here one that throws) is only overruled by a visible one.
        {INVISIBLE, null, INVISIBLE, INVISIBLE, TLcdVisibilityInterpretation.UNCERTAIN},
        {INVISIBLE, UNCERTAIN, INVISIBLE, VISIBLE, TLcdVisibilityInterpretation.VISIBLE},
        {INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, TLcdVisibilityInterpretation.INVISIBLE}};
    for ( Object[] test : cases ) {
      for ( int i = 0; i < 4; i++ ) {
        statuses[ i + 1 ] = (TLcdVisibilityStatus) test[ i ];
      }
      asked.clear();
      ILcdVisibilityMatrixView visibility = factory.createVisibilityMatrixView( sources, target, 100, function, descriptor );
      assertEquals( test[ 4 ], descriptor.getSpecialValueInterpretation( visibility.getValue( 0, 0 ) ) );
      assertEquals( test[ 4 ], descriptor.getSpecialValueInterpretation( visibility.getValue( 0, 1 ) ) );
      if ( test[ 3 ] == VISIBLE ) {
        // The sources are asked in order (inner vertices come twice in a path) up to the visible
        // one, which is asked first for the next target cell, and ends it.
        assertEquals( Arrays.asList( 0.1, 0.2, 0.2, 0.3, 0.3, 0.4, 0.4 ), asked );
      }
    }

    // Target cells outside the area are not asked and stay outside.
    TLcdAltitudeMatrixViewFactory altitudes = new TLcdAltitudeMatrixViewFactory();
    // Right angle at (0.3, 0.6): the triangle covers the north-east half of its bounds, 0.1 to 0.3
    // by 0.4 to 0.6, so the area matrix has cells on both sides of the hypotenuse.
    TLcdXYZPolygon west = new TLcdXYZPolygon( new TLcd3DEditablePointList( new ILcd3DEditablePoint[]{
        new TLcdXYZPoint( 0.3, 0.4, 0 ), new TLcdXYZPoint( 0.3, 0.6, 0 ), new TLcdXYZPoint( 0.1, 0.6, 0 )}, false ) );
    ILcdAltitudeMatrixView half = altitudes.createAreaAltitudeMatrixView( west, WGS84, ANTENNAS, 5000, DESCRIPTOR, WGS84 );
    // With every status VISIBLE no lookup throws, and each evaluated cell ends visible.
    Arrays.fill( statuses, VISIBLE );
    asked.clear();
    ILcdVisibilityMatrixView visibility = factory.createVisibilityMatrixView( antennas( 0.25 ), half, 100, function, descriptor );
    for ( int c = 0; c < half.getColumnCount(); c++ ) {
      for ( int r = 0; r < half.getRowCount(); r++ ) {
        boolean inside = half.getValue( c, r ) == 100;
        assertEquals( inside ? TLcdVisibilityInterpretation.VISIBLE : TLcdVisibilityInterpretation.OUTSIDE_SHAPE,
                      descriptor.getSpecialValueInterpretation( visibility.getValue( c, r ) ) );
      }
    }
    // More than five calls shows inside cells were evaluated; fewer than the cell count shows
    // outside cells were not.
    assertTrue( asked.size() > 5 && asked.size() < half.getColumnCount() * half.getRowCount() );
  }
}
