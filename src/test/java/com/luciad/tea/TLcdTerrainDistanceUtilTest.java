/*
 * Checks the length of the path over the ground between two points across a cone-shaped hill. The
 * path is sampled either with a fixed step or by repeatedly halving the step, and the results are
 * compared with flat geodesic and rhumb line distances and with each other. The helper fixed runs
 * the fixed-step form with a geodetic scanner from lon 0.2 to 0.8 at latitude 0.5, so each
 * adaptive result can be matched exactly to one fixed step.
 */
package com.luciad.tea;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.geometry.cartesian.TLcdGridSegmentScanner;
import com.luciad.geometry.ellipsoidal.TLcdGeodeticSegmentScanner;
import com.luciad.geometry.ellipsoidal.TLcdRhumblineSegmentScanner;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.shape2D.TLcdLonLatPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import org.junit.Test;

import static com.luciad.tea.TLcdAltitudeMatrixViewFactoryTest.KM_GRID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TLcdTerrainDistanceUtilTest {

  private static final TLcdGeodeticReference GEO = new TLcdGeodeticReference();
  private static final ILcdEllipsoid WGS84 = GEO.getGeodeticDatum().getEllipsoid();
  private static final TLcdLonLatPoint WEST = new TLcdLonLatPoint(0.2, 0.5), EAST = new TLcdLonLatPoint(0.8, 0.5);

  /**
   * These are instance fields, so JUnit gives each test its own elevation provider and utility.
   */
  private final TLcdDensityBasedRasterElevationProvider fHill = TerrainFixture.provider(TerrainFixture.hill());
  private final TLcdTerrainDistanceUtil fUtil = new TLcdTerrainDistanceUtil();

  private static TLcdGeodeticSegmentScanner geodetic() {
    TLcdGeodeticSegmentScanner scanner = new TLcdGeodeticSegmentScanner();
    scanner.setGeodeticReference(GEO);
    return scanner;
  }

  private double fixed(double aStep) {
    return fUtil.terrainDistance(WEST, GEO, EAST, GEO, geodetic(), fHill, aStep);
  }

  @Test
  public void distanceOverTheHillIsLongerThanFlatAndAdaptiveConverges() {
    double flat = WGS84.geodesicDistance(WEST, EAST);
    double overHill = fixed(1000);
    // The two flanks add about 60 m to the flat 66.8 km, and the 30 m bound leaves room for the
    // coarse sampling.
    assertTrue(overHill > flat + 30);
    // The cone rises 1000 m over 0.15 degrees on either side of its top.
    double run = WGS84.geodesicDistance(0.35, 0.5, 0.5, 0.5);
    // Replaces the two horizontal flank runs of about 16.7 km each with their slanted lengths.
    // hypot(16.7 km, 1000 m) is about 30 m longer than 16.7 km.
    double cone = flat - 2 * run + 2 * Math.hypot(run, 1000);
    // Starts at a 20 km step with a 10 m floor, and stops on a relative change below 1e-4 or once
    // 10000 samples are reached.
    double adaptive = fUtil.terrainDistance(WEST, GEO, EAST, GEO, geodetic(), fHill, 20000, 10000, 0.1, 1e-4, 10);
    assertEquals(cone, adaptive, 10);
    // It stops at the first halving (20, 10, 5, 2.5 km) that changes the result by less than the tolerance.
    assertEquals(fixed(2500), adaptive, 1e-9);
    // The halving from 5 km to 2.5 km changed the result by less than the relative tolerance,
    // which is why refinement stopped there.
    assertTrue(Math.abs(fixed(5000) - adaptive) < 1e-4 * adaptive);
  }

  @Test
  public void adaptiveStopsAtTheSampleLimitAndTheMinimumStep() {
    // The sample count of the first refinement already exceeds 1.
    assertEquals(fixed(10000), fUtil.terrainDistance(WEST, GEO, EAST, GEO, geodetic(), fHill, 20000, 1, 0, 0, 10), 1e-9);
    // The halving never goes below the minimum step, which also bounds a larger start step.
    assertEquals(fixed(5000), fUtil.terrainDistance(WEST, GEO, EAST, GEO, geodetic(), fHill, 20000, 100000, 0, 0, 5000), 1e-9);
    // A 6000 m start step below the 7000 m minimum is raised to the minimum, so only the 7 km
    // result comes back.
    assertEquals(fixed(7000), fUtil.terrainDistance(WEST, GEO, EAST, GEO, geodetic(), fHill, 6000, 100000, 0, 0, 7000), 1e-9);
  }

  @Test
  public void gridAndRhumbLineScannersMeasureTheLastStepInMeters() throws Exception {
    // 1000 m per grid unit; a 20 km step leaves a last step of about 6.8 km, which is measured.
    TLcdGridSegmentScanner gridScanner = new TLcdGridSegmentScanner();
    gridScanner.setGridReference(KM_GRID);
    TLcdGeoReference2GeoReference toGrid = new TLcdGeoReference2GeoReference(GEO, KM_GRID);
    TLcdXYZPoint west = new TLcdXYZPoint(), east = new TLcdXYZPoint();
    // Converts the lon/lat end points into grid coordinates for the grid scanner.
    toGrid.sourcePoint2destinationSFCT(WEST, west);
    toGrid.sourcePoint2destinationSFCT(EAST, east);
    // The grid path only has to agree with the geodetic one to within 20 m. With a geodetic
    // scanner, on the next line, the result must match to 1e-6 m.
    assertEquals(fixed(20000), fUtil.terrainDistance(west, KM_GRID, east, KM_GRID, gridScanner, fHill, 20000), 20);
    // Grid points are brought into the geodetic scanner's reference first.
    assertEquals(fixed(20000), fUtil.terrainDistance(west, KM_GRID, east, KM_GRID, geodetic(), fHill, 20000), 1e-6);

    TLcdRhumblineSegmentScanner rhumbline = new TLcdRhumblineSegmentScanner();
    rhumbline.setGeodeticReference(GEO);
    TLcdLonLatPoint start = new TLcdLonLatPoint(0.05, 0.1), end = new TLcdLonLatPoint(0.95, 0.3);
    // The rhumb line stays at latitudes 0.1 to 0.3, at least 0.2 degrees from the top and so
    // beyond the 0.15 degree flank. The terrain distance is therefore expected to equal the plain
    // rhumb line distance.
    assertEquals(WGS84.rhumblineDistance(start, end), fUtil.terrainDistance(start, GEO, end, GEO, rhumbline, fHill, 30000), 1e-3);
  }

  @Test
  public void pointsOffTheTerrainGiveNaNAndMissingPartsThrow() {
    // An end at longitude 1.5 lies off the terrain, so both the fixed and the adaptive forms
    // return NaN rather than throwing.
    assertTrue(Double.isNaN(fUtil.terrainDistance(WEST, GEO, new TLcdLonLatPoint(1.5, 0.5), GEO, geodetic(), fHill, 1000)));
    assertTrue(Double.isNaN(fUtil.terrainDistance(WEST, GEO, new TLcdLonLatPoint(1.5, 0.5), GEO, geodetic(), fHill, 20000, 100, 0.1, 0.01, 10)));
    for (int i = 0; i < 3; i++) {
      try {
        // Case 0 passes no scanner, case 1 a geodetic scanner with no reference set, and case 2 no
        // elevation provider; each must throw NullPointerException.
        fUtil.terrainDistance(WEST, GEO, EAST, GEO, i == 0 ? null : i == 1 ? new TLcdGeodeticSegmentScanner() : geodetic(), i == 2 ? null : fHill, 1000);
        fail("missing part " + i);
      } catch (NullPointerException expected) {
      }
    }
  }
}
