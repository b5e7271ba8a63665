/*
 * Checks TLcdTerrainViewshedFactory against the ridge raster of TerrainFixture, and holds the
 * shared helpers that the other viewshed tests import statically: the geocentric reference, the
 * geodetic-to-geocentric transformation, point conversion, a height provider over a raster, and
 * light directions for directional observers. Each test builds a viewshed over the ridge for a
 * positional or directional observer, then probes ground points before and behind the ridge,
 * around the horizon, and under set sampling bounds or a thread interruption.
 */
package com.luciad.tea.viewshed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.reference.TLcdGeocentricReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.tea.TerrainFixture;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.height.ILcdHeightProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TLcdTerrainViewshedFactoryTest {

  static final TLcdGeocentricReference GEOCENTRIC = new TLcdGeocentricReference();
  /**
   * Shapes and query points in these tests are written as lon/lat/height and passed through this
   * transformation, so every viewshed and probe is in GEOCENTRIC.
   */
  static final TLcdGeoReference2GeoReference TO_GEOCENTRIC = new TLcdGeoReference2GeoReference( new TLcdGeodeticReference(), GEOCENTRIC );

  /**
   * Each call returns a new point. The checked out-of-bounds exception is rethrown as
   * IllegalStateException, so callers can use this helper in plain expressions.
   */
  static TLcdXYZPoint geocentric( double aLon, double aLat, double aHeight ) {
    TLcdXYZPoint point = new TLcdXYZPoint();
    try {
      TO_GEOCENTRIC.sourcePoint2destinationSFCT( new TLcdXYZPoint( aLon, aLat, aHeight ), point );
    } catch ( TLcdOutOfBoundsException e ) {
      throw new IllegalStateException( e );
    }
    return point;
  }

  static ILcdHeightProvider heights( ILcdRaster aRaster ) {
    // Heights are read from the raster at the point's x and y. The anonymous class implements only
    // ILcdHeightProvider, so it is not ILcdBounded even though it reports the raster's bounds.
    return new ILcdHeightProvider() {
      @Override
      public double retrieveHeightAt( ILcdPoint aPoint ) {
        return aRaster.retrieveValue( aPoint.getX(), aPoint.getY() );
      }

      @Override
      public ILcdBounds getBounds() {
        return aRaster.getBounds();
      }
    };
  }

  static TLcdTerrainViewshedFactory factory( ALcdViewshedObserver aObserver ) {
    return new TLcdTerrainViewshedFactory( GEOCENTRIC, aObserver, 0.01 );
  }

  static ILcdViewshed ridgeViewshed( ALcdViewshedObserver aObserver ) {
    // The ridge is sampled over longitudes and latitudes 0 to 1.
    return factory( aObserver ).createViewshed( heights( TerrainFixture.ridge() ), new TLcdLonLatBounds( 0, 0, 1, 1 ), TO_GEOCENTRIC );
  }

  // The geocentric direction of light heading for compass azimuth aAzimuth, aElevation degrees downwards, at (0.5, 0.5)
  static TLcdXYZPoint rays( double aAzimuth, double aElevation ) {
    TLcdXYZPoint origin = geocentric( 0.5, 0.5, 0 );
    TLcdXYZPoint ahead = geocentric( 0.5 + 1e-4 * Math.sin( Math.toRadians( aAzimuth ) ), 0.5 + 1e-4 * Math.cos( Math.toRadians( aAzimuth ) ), 0 );
    TLcdXYZPoint up = geocentric( 0.5, 0.5, 1 );
    // ahead is a step of 1e-4 degrees toward the azimuth, scaled to unit length by dividing by its
    // length. up is the offset of a 1 m rise, already one metre long. The result is
    // cos(elevation)·ahead − sin(elevation)·up, so elevation 90 points straight down and 0 runs
    // along the ground.
    double cos = Math.cos( Math.toRadians( aElevation ) ) / ViewshedGeometry.distance( ahead, origin );
    double sin = Math.sin( Math.toRadians( aElevation ) );
    return new TLcdXYZPoint( cos * ( ahead.getX() - origin.getX() ) - sin * ( up.getX() - origin.getX() ),
                             cos * ( ahead.getY() - origin.getY() ) - sin * ( up.getY() - origin.getY() ),
                             cos * ( ahead.getZ() - origin.getZ() ) - sin * ( up.getZ() - origin.getZ() ) );
  }

  @Test
  public void ridgeHidesWhatLiesBehindIt() {
    // An observer 100 m up, west of the 1000 m ridge at longitude 0.48 to 0.52
    ILcdViewshed positional = ridgeViewshed( new TLcdPositionalViewshedObserver( geocentric( 0.3, 0.5, 100 ) ) );
    assertEquals( 1, positional.getVisibility( geocentric( 0.4, 0.5, 0 ) ), 0 );
    assertEquals( 1, positional.getVisibility( geocentric( 0.4, 0.6, 0 ) ), 0 );
    // Both points lie east of the 1000 m ridge as seen from 100 m up at 0.3, so the ridge blocks
    // the sight line to each.
    assertEquals( 0, positional.getVisibility( geocentric( 0.6, 0.5, 0 ) ), 0 );
    assertEquals( 0, positional.getVisibility( geocentric( 0.56, 0.45, 0 ) ), 0 );

    // Light from the west, 3 degrees above the horizon: the ridge's shadow is about 19 km long
    ILcdViewshed directional = ridgeViewshed( new TLcdDirectionalViewshedObserver( rays( 90, 3 ) ) );
    assertEquals( 1, directional.getVisibility( geocentric( 0.4, 0.5, 0 ) ), 0 );
    // 1000 m / tan 3° ≈ 19.1 km, about 0.17 degrees, so the shadow ends near longitude 0.69. That
    // leaves 0.6 hidden, at latitude 0.2 as well, while 0.9 is lit again.
    assertEquals( 0, directional.getVisibility( geocentric( 0.6, 0.5, 0 ) ), 0 );
    assertEquals( 0, directional.getVisibility( geocentric( 0.6, 0.2, 0 ) ), 0 );
    assertEquals( 1, directional.getVisibility( geocentric( 0.9, 0.5, 0 ) ), 0 );
  }

  @Test
  public void horizonHidesAllAroundAcrossTheAzimuthSeam() {
    // From 100 m up the horizon lies 36 km (0.32 degrees) away; due north is where the observer's
    // azimuths wrap from 180 to -180.
    ILcdViewshed viewshed = ridgeViewshed( new TLcdPositionalViewshedObserver( geocentric( 0.3, 0.5, 100 ) ) );
    // Longitudes step across 0.3, so probes fall on both sides of the azimuth wrap. 0.7 lies 0.2
    // degrees (about 22 km) away, inside the horizon, while 0.9 and 0.1 lie 0.4 degrees away,
    // beyond it.
    for ( double lon = 0.295; lon < 0.305; lon += 0.001 ) {
      assertEquals( 1, viewshed.getVisibility( geocentric( lon, 0.7, 0 ) ), 0 );
      assertEquals( 0, viewshed.getVisibility( geocentric( lon, 0.9, 0 ) ), 0 );
      assertEquals( 0, viewshed.getVisibility( geocentric( lon, 0.1, 0 ) ), 0 );
    }
    // At 20 km up, the far point rises above the horizon.
    assertEquals( 1, viewshed.getVisibility( geocentric( 0.3, 0.9, 20000 ) ), 0 );
  }

  @Test
  public void samplingBoundsAndInterruption() {
    TLcdTerrainViewshedFactory factory = factory( new TLcdPositionalViewshedObserver( geocentric( 0.3, 0.5, 100 ) ) );
    List<Object> events = new ArrayList<>();
    // Every status event is collected; one sampling must send more than two.
    factory.addStatusListener( events::add );
    // A provider that is not ILcdBounded can only be sampled within set sampling bounds
    assertFalse( factory.canCreateViewshed( heights( TerrainFixture.ridge() ), TO_GEOCENTRIC ) );
    // The bounds span longitudes 0.2 to 0.6 and latitudes 0.4 to 0.6, covering both the observer
    // at 0.3 and the ridge.
    factory.setSamplingBounds( new TLcdLonLatBounds( 0.2, 0.4, 0.4, 0.2 ) );
    assertTrue( factory.canCreateViewshed( heights( TerrainFixture.ridge() ), TO_GEOCENTRIC ) );
    ILcdViewshed viewshed = factory.createViewshed( heights( TerrainFixture.ridge() ), TO_GEOCENTRIC );
    assertEquals( 0, viewshed.getVisibility( geocentric( 0.56, 0.5, 0 ) ), 0 );
    assertTrue( events.size() > 2 );

    // An interrupted sampling gives a viewshed without obstacles
    Thread.currentThread().interrupt();
    viewshed = factory.createViewshed( heights( TerrainFixture.ridge() ), TO_GEOCENTRIC );
    assertEquals( 1, viewshed.getVisibility( geocentric( 0.56, 0.5, 0 ) ), 0 );
  }
}
