/*
 * Checks that the polygon, 3D mesh and extruded-shape viewshed factories each turn a shape into an
 * occluder. Shapes are built in lon/lat/height with the helpers below and passed with
 * TO_GEOCENTRIC, so the factories work in the geocentric reference. Visibility is then probed at
 * geocentric points and is expected to be exactly 0 behind the shape and 1 elsewhere. The helpers
 * square, complex, building and mesh wrap the same square corners as a polygon, a complex polygon,
 * an extruded shape or a one-primitive mesh, so every factory sees the same geometry. Observers
 * and probe points come from the shared helpers of TLcdTerrainViewshedFactoryTest.
 */
package com.luciad.tea.viewshed;

import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.GEOCENTRIC;
import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.TO_GEOCENTRIC;
import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.geocentric;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.luciad.format.object3d.ILcd3DMesh;
import com.luciad.format.object3d.ILcd3DPrimitive;
import com.luciad.format.object3d.ILcd3DPrimitiveElement;
import com.luciad.format.object3d.TLcd3DPrimitiveType;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdComplexPolygon;
import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.ILcdShape;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.ILcdExtrudedShape;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdXYZBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.shape.shape3D.TLcdXYZPolygon;

import org.junit.Test;

public class ShapeViewshedFactoriesTest {

  // Lon/lat/height corners of a square, counter-clockwise
  static TLcdXYZPolygon square( double aLon, double aLat, double aHalf, double aHeight ) {
    // Corners are aLon ± aHalf by aLat ± aHalf, in the order SW, SE, NE, NW, so square(0.5, 0.5,
    // 0.01, 500) spans 0.49 to 0.51 on both axes at 500 m. The mesh index lists below rely on this
    // corner order.
    return new TLcdXYZPolygon( new TLcd3DEditablePointList( new ILcd3DEditablePoint[]{
        new TLcdXYZPoint( aLon - aHalf, aLat - aHalf, aHeight ), new TLcdXYZPoint( aLon + aHalf, aLat - aHalf, aHeight ),
        new TLcdXYZPoint( aLon + aHalf, aLat + aHalf, aHeight ), new TLcdXYZPoint( aLon - aHalf, aLat + aHalf, aHeight ) }, false ) );
  }

  /**
   * The parts reach a factory through getPolygonCount and getPolygon, which return the caller's
   * polygons by index; the reported bounds are those of the first polygon.
   */
  static ILcdComplexPolygon complex( TLcdXYZPolygon... aPolygons ) {
    return new ILcdComplexPolygon() {
      @Override
      public int getPolygonCount() {
        return aPolygons.length;
      }

      @Override
      public ILcdPolygon getPolygon( int aIndex ) {
        return aPolygons[ aIndex ];
      }

      @Override
      public boolean contains2D( double aX, double aY ) {
        return false;
      }

      @Override
      public ILcdBounds getBounds() {
        return aPolygons[ 0 ].getBounds();
      }
    };
  }

  /**
   * Heights aMinZ to aMaxZ come straight from the arguments, and 2D containment and bounds
   * delegate to the base, so any ILcdShape base, even one that is not a polygon, reaches the
   * factory unchanged.
   */
  static ILcdExtrudedShape building( ILcdShape aBase, double aMinZ, double aMaxZ ) {
    return new ILcdExtrudedShape() {
      @Override
      public ILcdShape getBaseShape() {
        return aBase;
      }

      @Override
      public double getMinimumZ() {
        return aMinZ;
      }

      @Override
      public double getMaximumZ() {
        return aMaxZ;
      }

      @Override
      public boolean contains2D( double aX, double aY ) {
        return aBase.contains2D( aX, aY );
      }

      @Override
      public ILcdBounds getBounds() {
        return aBase.getBounds();
      }
    };
  }

  // A mesh of one primitive of the given type over the corners of a square
  static ILcd3DMesh mesh( TLcdXYZPolygon aSquare, TLcd3DPrimitiveType aType, int... aVertices ) {
    // Each element of the single primitive holds a vertex index into aSquare, and getVertexSFCT
    // resolves that index by moving the caller's point onto the corner. For example, TRIANGLES
    // with 0,1,2,0,2,3 splits the square along its SW–NE diagonal.
    return new ILcd3DMesh() {
      @Override
      public int getPrimitiveCount() {
        return 1;
      }

      @Override
      public ILcd3DPrimitive getPrimitive( int aIndex ) {
        // The index is not checked: every call returns a new primitive over the same type and
        // vertex list.
        return new ILcd3DPrimitive() {
          @Override
          public TLcd3DPrimitiveType getPrimitiveType() {
            return aType;
          }

          @Override
          public int getElementCount() {
            return aVertices.length;
          }

          @Override
          public ILcd3DPrimitiveElement getElement( int aElement ) {
            // ILcd3DPrimitiveElement is given as a lambda that returns the vertex index, so it has
            // a single abstract method.
            return () -> aVertices[ aElement ];
          }
        };
      }

      @Override
      public void getVertexSFCT( int aVertexIndex, ILcd3DEditablePoint aPointSFCT ) {
        aPointSFCT.move3D( aSquare.getPoint( aVertexIndex ) );
      }
    };
  }

  @Test
  public void shapesCastShadows() {
    // An observer 1000 m up at longitude 0.45, west of a square of 0.02 degrees 500 m up at (0.5, 0.5):
    // the square's shadow on the ground covers longitudes 0.53 to 0.57 and latitudes 0.48 to 0.52.
    TLcdPositionalViewshedObserver observer = new TLcdPositionalViewshedObserver( geocentric( 0.45, 0.5, 1000 ) );
    ILcdViewshed polygon = new TLcdPolygonViewshedFactory( GEOCENTRIC, observer ).createViewshed( square( 0.5, 0.5, 0.01, 500 ), TO_GEOCENTRIC );
    ILcdViewshed mesh = new TLcd3DMeshViewshedFactory( GEOCENTRIC, observer ).createViewshed( mesh( square( 0.5, 0.5, 0.01, 500 ), TLcd3DPrimitiveType.TRIANGLES, 0, 1, 2, 0, 2, 3 ), TO_GEOCENTRIC );
    // A building on that square, 200 m high, seen from 10 m up at longitude 0.45
    TLcdPositionalViewshedObserver low = new TLcdPositionalViewshedObserver( geocentric( 0.45, 0.5, 10 ) );
    // From only 10 m up, the 200 m wall rises above the sight lines to the ground past the
    // building, so this building hides the same ground point as the floating square.
    ILcdViewshed building = new TLcdExtrudedPolygonViewshedFactory( GEOCENTRIC, low ).createViewshed( building( square( 0.5, 0.5, 0.01, 0 ), 0, 200 ), TO_GEOCENTRIC );
    // Each of the three viewsheds must give the same answers: the ground point (0.55, 0.5) lies in
    // the shadow, (0.55, 0.53) lies north of it, and the point under the observer has nothing in
    // between.
    for ( ILcdViewshed viewshed : new ILcdViewshed[]{ polygon, mesh, building } ) {
      assertEquals( 0, viewshed.getVisibility( geocentric( 0.55, 0.5, 0 ) ), 0 );
      assertEquals( 1, viewshed.getVisibility( geocentric( 0.55, 0.53, 0 ) ), 0 );
      assertEquals( 1, viewshed.getVisibility( geocentric( 0.45, 0.5, 0 ) ), 0 );
    }
  }

  @Test
  public void polygonFrontBackAndDegenerate() {
    TLcdPositionalViewshedObserver observer = new TLcdPositionalViewshedObserver( geocentric( 0.45, 0.5, 1000 ) );
    TLcdPolygonViewshedFactory factory = new TLcdPolygonViewshedFactory( GEOCENTRIC, observer );
    ILcdViewshed polygon = factory.createViewshed( square( 0.5, 0.5, 0.01, 500 ), TO_GEOCENTRIC );
    // Just behind the square on the line of sight through its middle, and just in front of it
    assertEquals( 0, polygon.getVisibility( geocentric( 0.505, 0.5, 400 ) ), 0 );
    assertEquals( 1, polygon.getVisibility( geocentric( 0.495, 0.5, 600 ) ), 0 );
    // The sight line from 1000 m at 0.45 to 400 m at 0.53 drops 7500 m per degree, so it is at 700
    // m over 0.49 and 550 m over 0.51. It passes above the 500 m square, and the point stays
    // visible.
    assertEquals( 1, polygon.getVisibility( geocentric( 0.53, 0.5, 400 ) ), 0 );
    // Collinear points hide nothing
    TLcdXYZPolygon line = new TLcdXYZPolygon( new TLcd3DEditablePointList( new ILcd3DEditablePoint[]{
        new TLcdXYZPoint( 0.49, 0.5, 500 ), new TLcdXYZPoint( 0.5, 0.5, 500 ), new TLcdXYZPoint( 0.51, 0.5, 500 ) }, false ) );
    // The three points lie along latitude 0.5, so they enclose no area, and the test expects even
    // the ground point the square would shade to stay visible.
    assertEquals( 1, factory.createViewshed( line, TO_GEOCENTRIC ).getVisibility( geocentric( 0.55, 0.5, 0 ) ), 0 );

    // Light falling straight down: the shadow lies right under the square
    TLcdDirectionalViewshedObserver sun = new TLcdDirectionalViewshedObserver( TLcdTerrainViewshedFactoryTest.rays( 0, 90 ) );
    // rays(0, 90) has no horizontal part, only the downward one, so the light falls straight down.
    ILcdViewshed shadow = new TLcdPolygonViewshedFactory( GEOCENTRIC, sun ).createViewshed( square( 0.5, 0.5, 0.01, 500 ), TO_GEOCENTRIC );
    // (0.505, 0.495) lies inside the footprint 0.49 to 0.51, (0.515, 0.5) lies just outside it,
    // and the point 600 m up is above the square, so light reaches it first.
    assertEquals( 0, shadow.getVisibility( geocentric( 0.505, 0.495, 0 ) ), 0 );
    assertEquals( 1, shadow.getVisibility( geocentric( 0.515, 0.5, 0 ) ), 0 );
    assertEquals( 1, shadow.getVisibility( geocentric( 0.5, 0.5, 600 ) ), 0 );
  }

  @Test
  public void everyMeshPrimitiveTypeCoversTheSquare() {
    TLcdPositionalViewshedObserver observer = new TLcdPositionalViewshedObserver( geocentric( 0.45, 0.5, 1000 ) );
    TLcd3DMeshViewshedFactory factory = new TLcd3DMeshViewshedFactory( GEOCENTRIC, observer );
    TLcdXYZPolygon square = square( 0.5, 0.5, 0.01, 500 );
    // Each list covers the square with two triangles. QUADS uses one quad 0,1,2,3, TRIANGLE_FAN
    // gives 0,1,2 and 0,2,3, and TRIANGLE_STRIP, in the order 0,1,3,2, gives 0,1,3 and 1,3,2, so
    // it splits along the other diagonal.
    ILcd3DMesh[] meshes = { mesh( square, TLcd3DPrimitiveType.QUADS, 0, 1, 2, 3 ), mesh( square, TLcd3DPrimitiveType.TRIANGLE_FAN, 0, 1, 2, 3 ),
                            mesh( square, TLcd3DPrimitiveType.TRIANGLE_STRIP, 0, 1, 3, 2 ) };
    for ( ILcd3DMesh mesh : meshes ) {
      ILcdViewshed viewshed = factory.createViewshed( mesh, TO_GEOCENTRIC );
      // The ground shadows of both halves of the square, on either side of its diagonal, and beside it
      assertEquals( 0, viewshed.getVisibility( geocentric( 0.56, 0.485, 0 ) ), 0 );
      assertEquals( 0, viewshed.getVisibility( geocentric( 0.54, 0.515, 0 ) ), 0 );
      assertEquals( 1, viewshed.getVisibility( geocentric( 0.55, 0.53, 0 ) ), 0 );
    }
    // Low light heading north-east: a small square 500 m up shades the ground 2.8 km further on
    TLcdDirectionalViewshedObserver sun = new TLcdDirectionalViewshedObserver( TLcdTerrainViewshedFactoryTest.rays( 45, 10 ) );
    ILcdViewshed viewshed = new TLcd3DMeshViewshedFactory( GEOCENTRIC, sun ).createViewshed(
        mesh( square( 0.5, 0.5, 0.001, 500 ), TLcd3DPrimitiveType.TRIANGLES, 0, 1, 2, 0, 2, 3 ), TO_GEOCENTRIC );
    // Since tan 10° ≈ 0.176, light passing 500 m up meets the ground about 2.84 km on. Heading
    // north-east, that is about 2 km, or 0.018 degrees, along each axis, which puts the shadow
    // near (0.518, 0.518); (0.518, 0.5) lies to its side.
    assertEquals( 0, viewshed.getVisibility( geocentric( 0.518, 0.518, 0 ) ), 0 );
    // Light at this angle passes the square and lands well to the north-east, so the ground right
    // under the square stays lit.
    assertEquals( 1, viewshed.getVisibility( geocentric( 0.5, 0.5, 0 ) ), 0 );
    assertEquals( 1, viewshed.getVisibility( geocentric( 0.518, 0.5, 0 ) ), 0 );
  }

  @Test
  public void buildingsSeenFromAboveAndComplexBases() {
    // From 1000 m up, the 200 m building shades the ground from its back wall (0.51) to 0.525
    ILcdExtrudedShape building = building( square( 0.5, 0.5, 0.01, 0 ), 0, 200 );
    TLcdPositionalViewshedObserver high = new TLcdPositionalViewshedObserver( geocentric( 0.45, 0.5, 1000 ) );
    ILcdViewshed fromAbove = new TLcdExtrudedPolygonViewshedFactory( GEOCENTRIC, high ).createViewshed( building, TO_GEOCENTRIC );
    // The sight line over the top of the back wall drops 800 m over 0.06 degrees, so its last 200
    // m take 0.015 degrees, reaching the ground at 0.525. That puts 0.52 inside the shadow and
    // 0.53 beyond it.
    assertEquals( 0, fromAbove.getVisibility( geocentric( 0.52, 0.5, 0 ) ), 0 );
    assertEquals( 1, fromAbove.getVisibility( geocentric( 0.53, 0.5, 0 ) ), 0 );
    // At 201 m the point lies just above the 200 m roof, so nothing of the building is in between.
    assertEquals( 1, fromAbove.getVisibility( geocentric( 0.505, 0.5, 201 ) ), 0 );
    // From 300 m up above its middle, the ground up to 0.03 degrees around it is hidden
    TLcdPositionalViewshedObserver onTop = new TLcdPositionalViewshedObserver( geocentric( 0.5, 0.5, 300 ) );
    ILcdViewshed fromInside = new TLcdExtrudedPolygonViewshedFactory( GEOCENTRIC, onTop ).createViewshed( building, TO_GEOCENTRIC );
    // From 300 m over the middle, the line over the roof edge at 0.51 drops 100 m per 0.01
    // degrees. Its remaining 200 m reach the ground at 0.53, so 0.52 is hidden and 0.54 is seen.
    assertEquals( 0, fromInside.getVisibility( geocentric( 0.52, 0.5, 0 ) ), 0 );
    assertEquals( 1, fromInside.getVisibility( geocentric( 0.54, 0.5, 0 ) ), 0 );

    // Two buildings as one complex polygon: each casts its own shadow
    TLcdPositionalViewshedObserver low = new TLcdPositionalViewshedObserver( geocentric( 0.45, 0.5, 10 ) );
    TLcdExtrudedPolygonViewshedFactory factory = new TLcdExtrudedPolygonViewshedFactory( GEOCENTRIC, low );
    ILcdViewshed two = factory.createViewshed( building( complex( square( 0.5, 0.5, 0.01, 0 ), square( 0.5, 0.45, 0.01, 0 ) ), 0, 200 ), TO_GEOCENTRIC );
    // The second square spans latitudes 0.44 to 0.46. The line from the observer to (0.55, 0.4)
    // crosses lon 0.5 at lat 0.45, inside the second building. The line to (0.55, 0.45) crosses
    // lons 0.49 to 0.51 at lats 0.48 to 0.47, between the two buildings, so only that point is
    // seen.
    assertEquals( 0, two.getVisibility( geocentric( 0.55, 0.5, 0 ) ), 0 );
    assertEquals( 0, two.getVisibility( geocentric( 0.55, 0.4, 0 ) ), 0 );
    assertEquals( 1, two.getVisibility( geocentric( 0.55, 0.45, 0 ) ), 0 );
    // A polygon with a hole, and a base that is no polygon, are refused
    assertThrows( IllegalArgumentException.class, () -> factory.createViewshed(
        building( complex( square( 0.5, 0.5, 0.01, 0 ), square( 0.5, 0.5, 0.005, 0 ) ), 0, 200 ), TO_GEOCENTRIC ) );
    // The base here is a bounds rather than a polygon, and it is refused with
    // IllegalArgumentException.
    assertThrows( IllegalArgumentException.class, () -> factory.createViewshed( building( new TLcdXYZBounds(), 0, 200 ), TO_GEOCENTRIC ) );
    // A null transformation fails with NullPointerException instead.
    assertThrows( NullPointerException.class, () -> factory.createViewshed( building, null ) );
  }
}
