/*
 * Tests TLcdProfileGenerator and TLcdTerrainSegmentScanner, which sample points along a segment at
 * a fixed step and hand each point, with its terrain height, to a callback. collect() copies every
 * callback point into a list. The tests then check the point count, the spacing between inner
 * points, the exact end points, and that the heights follow TerrainFixture.hillHeight. The segment
 * reference decides how distances are measured: geodesic in lon/lat, metres in a grid reference,
 * with geocentric refused. A scan reference set by a subclass changes where stepping happens but
 * not the reference of the returned points.
 */
package com.luciad.tea;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.geometry.ellipsoidal.TLcdRhumblineSegmentScanner;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeocentricReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdLonLatPoint;
import com.luciad.shape.shape2D.TLcdXYBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.ILcdOnPointFunction;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.luciad.tea.TLcdAltitudeMatrixViewFactoryTest.KM_GRID;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class TLcdProfileGeneratorTest {

  private static final TLcdGeodeticReference GEO = new TLcdGeodeticReference();
  /**
   * The ellipsoid whose geodesic and rhumb line distances serve as the expected spacing.
   */
  private static final ILcdEllipsoid WGS84 = GEO.getGeodeticDatum().getEllipsoid();

  static ILcdOnPointFunction collect(List<ILcdPoint> aPoints) {
    // Each point is copied into a new TLcdXYZPoint so the list keeps its own coordinates.
    return p -> aPoints.add(new TLcdXYZPoint(p.getX(), p.getY(), p.getZ()));
  }

  private static void assertOnHill(List<ILcdPoint> aPoints) {
    for (ILcdPoint p : aPoints) {
      // Heights may differ from the fixture's formula by up to 50 m.
      assertEquals(TerrainFixture.hillHeight(p.getX(), p.getY()), p.getZ(), 50);
    }
  }

  @Test
  public void samplesAtStepAlongGeodeticAndRhumbLineWithTerrainHeight() {
    TLcdDensityBasedRasterElevationProvider provider = TerrainFixture.provider(TerrainFixture.hill());
    TLcdProfileGenerator generator = new TLcdProfileGenerator(provider);
    generator.setSegmentReference(GEO);
    List<ILcdPoint> points = new ArrayList<>();
    TLcdLonLatPoint start = new TLcdLonLatPoint(0.2, 0.5), end = new TLcdLonLatPoint(0.8, 0.5);
    generator.generateTerrainProfile(start, end, 2000, collect(points));
    double length = WGS84.geodesicDistance(start, end);
    // From 0.2 to 0.8 degrees is about 66.8 km. That is 33.4 steps of 2000 m, rounded up to 34, so
    // 35 points with both ends included.
    assertEquals((int) Math.ceil(length / 2000) + 1, points.size());
    // Only inner gaps are checked: the last gap is shorter, since the end point is added where it
    // lies.
    for (int i = 1; i < points.size() - 1; i++) {
      assertEquals(2000, WGS84.geodesicDistance(points.get(i - 1), points.get(i)), 0.5);
    }
    assertEquals(0.8, points.get(points.size() - 1).getX(), 1e-12);
    assertOnHill(points);
    // The profile crosses the hill top, so some sample lies above 900 m.
    assertTrue(points.stream().mapToDouble(ILcdPoint::getZ).max().getAsDouble() > 900);

    TLcdTerrainSegmentScanner scanner = new TLcdTerrainSegmentScanner(provider);
    TLcdRhumblineSegmentScanner rhumbline = new TLcdRhumblineSegmentScanner();
    rhumbline.setGeodeticReference(GEO);
    // With the rhumb line scanner the spacing is measured along the rhumb line, not the geodesic.
    scanner.setSegmentScanner(rhumbline);
    points.clear();
    scanner.scanSegment(3000, new TLcdLonLatPoint(0.3, 0.3), new TLcdLonLatPoint(0.7, 0.8), collect(points));
    for (int i = 1; i < points.size() - 1; i++) {
      assertEquals(3000, WGS84.rhumblineDistance(points.get(i - 1), points.get(i)), 0.5);
    }
    assertTrue(points.size() > 10);
    assertOnHill(points);
  }

  @Test
  public void gridReferencesMeasureInMetersAndOtherReferencesAreRefused() throws Exception {
    // 1000 m per grid unit: the hill's profile from 0.2 to 0.8 degrees is about 66.8 grid units long.
    TLcdProfileGenerator generator = new TLcdProfileGenerator(TerrainFixture.provider(TerrainFixture.hill()));
    generator.setSegmentReference(GEO);
    double geodesic = generator.modelPointDistance2D(new TLcdLonLatPoint(0.2, 0.5), new TLcdLonLatPoint(0.8, 0.5));
    TLcdXYZPoint start = new TLcdXYZPoint(), end = new TLcdXYZPoint();
    TLcdGeoReference2GeoReference toGrid = new TLcdGeoReference2GeoReference(GEO, KM_GRID);
    toGrid.sourcePoint2destinationSFCT(new TLcdLonLatPoint(0.2, 0.5), start);
    toGrid.sourcePoint2destinationSFCT(new TLcdLonLatPoint(0.8, 0.5), end);
    generator.setSegmentReference(KM_GRID);
    // In the kilometre grid, distances still come back in metres and match the geodesic within 0.1
    // percent.
    assertEquals(geodesic, generator.scanPointDistance2D(start, end), geodesic * 1e-3);
    assertEquals(geodesic, new GridDistance().measure(start, end, KM_GRID), geodesic * 1e-3);
    // 10 by 5 grid units are 10 by 5 km: 12 by 7 samples at a 1 km step.
    assertArrayEquals(new int[]{12, 7}, new ShapeScanner().computeGridDimensions(1000, new TLcdXYBounds(0, 0, 10, 5), KM_GRID));
    List<ILcdPoint> points = new ArrayList<>();
    generator.generateTerrainProfile(start, end, 2000, collect(points));
    // Counted in grid space the total may differ by one point from the geodesic count.
    assertEquals((int) Math.ceil(geodesic / 2000) + 1, points.size(), 1);
    // The 2000 m step appears as exactly 2.0 grid units in x between the first two points.
    assertEquals(2.0, points.get(1).getX() - points.get(0).getX(), 1e-9);
    assertTrue(points.stream().mapToDouble(ILcdPoint::getZ).max().getAsDouble() > 900);

    try {
      // A geocentric reference must make setSegmentReference throw IllegalArgumentException.
      generator.setSegmentReference(new TLcdGeocentricReference());
      fail("a geocentric scan reference is not supported");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void aScanReferenceOtherThanTheSegmentReferenceHandsBackSegmentPoints() {
    // The override makes the generator step in the kilometre grid while segments stay in lon/lat.
    TLcdProfileGenerator generator = new TLcdProfileGenerator(TerrainFixture.provider(TerrainFixture.hill())) {
      @Override
      protected ILcdGeoReference provideSegmentScanReference() {
        return KM_GRID;
      }
    };
    generator.setSegmentReference(GEO);
    assertEquals(KM_GRID, generator.getScanReference());
    List<ILcdPoint> points = new ArrayList<>();
    // North-south along longitude 0.5, straight over the hill top.
    generator.generateTerrainProfile(new TLcdLonLatPoint(0.5, 0.2), new TLcdLonLatPoint(0.5, 0.8), 5000, collect(points));
    // The points come back in lon/lat, every 5 km of the projection (within its scale error), with the terrain height.
    assertEquals(0.2, points.get(0).getY(), 1e-9);
    assertEquals(0.8, points.get(points.size() - 1).getY(), 1e-9);
    // The 50 m tolerance absorbs the projection's scale error on a 5 km step.
    assertEquals(5000, WGS84.geodesicDistance(points.get(0), points.get(1)), 50);
    assertOnHill(points);
    // The model distance is still measured in lon/lat: about 66.8 km for 0.6 degrees.
    assertEquals(66789, generator.modelPointDistance2D(new TLcdLonLatPoint(0.5, 0.2), new TLcdLonLatPoint(0.5, 0.8)), 300);

    // A function that answers false stops the scan.
    points.clear();
    // add returns true, so the function answers false on the very first point.
    generator.generateTerrainProfile(new TLcdLonLatPoint(0.5, 0.2), new TLcdLonLatPoint(0.5, 0.8), 5000, p -> !points.add(p));
    // The scan stops after that first point.
    assertEquals(1, points.size());
  }
}
