package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.geodesy.TLcdSphereUtil;
import com.luciad.projection.TLcdEquidistantCylindrical;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.reference.TLcdGridReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdLonLatPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * TLcdP2PFactory and TLcdRadarP2PFactory load the licence check; these tests build what they build.
 */
public class DefaultPoint2PointIntervisibilityTest {

  private static final TLcdGeodeticReference WGS84 = new TLcdGeodeticReference();

  // As TLcdP2PFactory creates it for rasters in the WGS84 reference.
  private static DefaultPoint2PointIntervisibility p2p( ILcdRaster aRaster, double aFromLon, double aToLon, double aHeight ) {
    // Both points lie on latitude 0.5, so only the longitudes decide where the path crosses the
    // terrain.
    ILcdPoint from = new TLcdLonLatPoint( aFromLon, 0.5 );
    ILcdPoint to = new TLcdLonLatPoint( aToLon, 0.5 );
    return new DefaultPoint2PointIntervisibility( from, WGS84, aHeight, to, WGS84, aHeight,
                                                  new ReferencedRasterElevationProvider( new ILcdRaster[]{ aRaster }, WGS84 ),
                                                  WGS84, new TLcdGeoReference2GeoReference(),
                                                  .01 * TLcdSphereUtil.greatCircleDistance( from, to ) * 111196.67197381073 );
  }

  @Test
  public void ridgeSeparatesPoints() throws Exception {
    ILcdRaster ridge = TerrainFixture.ridge();
    DefaultPoint2PointIntervisibility across = p2p( ridge, 0.1, 0.9, 50 );
    DefaultPoint2PointIntervisibility sameSide = p2p( ridge, 0.6, 0.9, 50 );
    // Only the pair starting at 0.1 is blocked; starting at 0.6, on the same side, clears the
    // view. Both answers are certain.
    assertFalse( across.isIntervisible() );
    assertTrue( across.isIntervisibilityCertain() );
    assertTrue( sameSide.isIntervisible() );
    assertTrue( sameSide.isIntervisibilityCertain() );

    // The same points in a grid reference: the sampling step still follows their distance over
    // the earth, so the ridge between them is found.
    TLcdGridReference grid = new TLcdGridReference( new TLcdEquidistantCylindrical() );
    ILcdPoint[] points = new ILcdPoint[]{ new TLcdLonLatPoint( 0.1, 0.5 ), new TLcdLonLatPoint( 0.9, 0.5 ) };
    for ( int i = 0; i < points.length; i++ ) {
      TLcdXYZPoint grid_point = new TLcdXYZPoint();
      // The points are converted to grid coordinates. The factory receives the grid reference for
      // them and WGS84 for the rasters.
      new TLcdGeoReference2GeoReference( WGS84, grid ).sourcePoint2destinationSFCT( points[ i ], grid_point );
      points[ i ] = grid_point;
    }
    assertFalse( new TLcdP2PFactory().createPoint2PointIntervisibility( points[ 0 ], grid, 50, points[ 1 ], grid, 50, WGS84,
                                                                        new ILcdRaster[]{ ridge }, WGS84 ).isIntervisible() );
  }

  @Test
  public void kFactorAboveOneSeesOverTheCurvature() {
    // Flat terrain, 100 km apart at 170 m: the earth's bulge hides each from the other at k = 1 (about 196 m
    // needed), not at k = 4/3 (about 147 m).
    ILcdRaster flat = TerrainFixture.raster( ( lon, lat ) -> 0 );
    ILcdPoint from = new TLcdLonLatPoint( 0.05, 0.5 );
    ILcdPoint to = new TLcdLonLatPoint( 0.95, 0.5 );
    KFactorLineOfSight los = new KFactorLineOfSight( from, WGS84, 170, to, WGS84, 170,
                                                     new ReferencedRasterElevationProvider( new ILcdRaster[]{ flat }, WGS84 ),
                                                     WGS84, new TLcdGeoReference2GeoReference(), 1000, 4.0 / 3.0 );
    // The plain check has no k-factor and is blocked too, as at k = 1.
    assertFalse( p2p( flat, 0.05, 0.95, 170 ).isIntervisible() );
    assertTrue( los.isIntervisible() );
    // Changing the k-factor on the same instance changes the outcome without building a new one.
    los.setKFactor( 1.0 );
    assertFalse( los.isIntervisible() );
    assertTrue( los.isIntervisibilityCertain() );
    // On flat terrain at 0, the height above ground stays as given.
    assertEquals( 170, los.getToPointHeightAboveGround(), 1e-9 );
  }
}
