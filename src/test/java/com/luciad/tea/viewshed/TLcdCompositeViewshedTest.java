/*
 * Checks how TLcdCompositeViewshed combines sub-viewsheds under each visibility composite, and how
 * TLcdBoundedCompositeViewshed consults only the sub-viewsheds whose bounds matter for a query.
 * Constant returns a fixed visibility and logs every queried point, so the tests can tell which
 * sub-viewsheds were asked and how often. compose wraps constants in a plain composite and queries
 * one ground point. Other viewshed tests reuse Constant as a viewshed of uniform visibility.
 */
package com.luciad.tea.viewshed;

import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.GEOCENTRIC;
import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.TO_GEOCENTRIC;
import static com.luciad.tea.viewshed.TLcdTerrainViewshedFactoryTest.geocentric;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TLcdCompositeViewshedTest {

  /**
   * A viewshed of one visibility everywhere, that records the points it is asked about.
   */
  static class Constant implements ILcdViewshed {
    final double fVisibility;
    /**
     * Every point passed to getVisibility is logged in call order; tests check the log's size to
     * prove a sub-viewshed was skipped or asked once.
     */
    final List<ILcdPoint> fQueries = new ArrayList<>();

    Constant( double aVisibility ) {
      fVisibility = aVisibility;
    }

    @Override
    public double getVisibility( ILcdPoint aPoint ) {
      fQueries.add( aPoint );
      return fVisibility;
    }

    @Override
    public ILcdGeoReference getReference() {
      return GEOCENTRIC;
    }
  }

  /**
   * The varargs are copied into a new ArrayList, the composite rule is set after construction, and
   * the query is always (0.5, 0.5, 0). With no viewsheds, the result is the rule's starting value.
   */
  static double compose( ILcdVisibilityComposite aComposite, ILcdViewshed... aViewsheds ) {
    TLcdCompositeViewshed composite = new TLcdCompositeViewshed( new ArrayList<>( Arrays.asList( aViewsheds ) ) );
    composite.setComposite( aComposite );
    return composite.getVisibility( geocentric( 0.5, 0.5, 0 ) );
  }

  @Test
  public void combinesByEachRuleAndBoundedOnlyAroundThePoint() {
    // For 0.5 and 0.2, product gives 0.1, minimum 0.2, maximum 0.5, and
    // TLcdAverageVisibilityComposite(2) gives (0.5 + 0.2) / 2 = 0.35.
    assertEquals( 0.1, compose( new TLcdProductVisibilityComposite(), new Constant( 0.5 ), new Constant( 0.2 ) ), 1e-12 );
    assertEquals( 0.2, compose( new TLcdMinimalVisibilityComposite(), new Constant( 0.5 ), new Constant( 0.2 ) ), 1e-12 );
    assertEquals( 0.5, compose( new TLcdMaximalVisibilityComposite(), new Constant( 0.5 ), new Constant( 0.2 ) ), 1e-12 );
    assertEquals( 0.35, compose( new TLcdAverageVisibilityComposite( 2 ), new Constant( 0.5 ), new Constant( 0.2 ) ), 1e-12 );

    // Sub-viewsheds for a block east and a block west of the observer
    TLcdBoundedCompositeViewshed bounded = new TLcdBoundedCompositeViewshed( GEOCENTRIC, new TLcdPositionalViewshedObserver( geocentric( 0.5, 0.5, 100 ) ) );
    Constant east = new Constant( 0.5 ), west = new Constant( 0.2 );
    // The boxes span longitudes 0.59 to 0.61 and 0.39 to 0.41, and latitudes 0.49 to 0.51, from 0
    // to 100 m, one on each side of the observer at 0.5.
    bounded.addBoundedObject( new TLcdLonLatHeightBounds( 0.59, 0.49, 0, 0.02, 0.02, 100 ), TO_GEOCENTRIC, east );
    bounded.addBoundedObject( new TLcdLonLatHeightBounds( 0.39, 0.49, 0, 0.02, 0.02, 100 ), TO_GEOCENTRIC, west );
    assertEquals( 0.5, bounded.getVisibility( geocentric( 0.6, 0.5, 50 ) ), 1e-12 );
    assertEquals( 0.2, bounded.getVisibility( geocentric( 0.4, 0.5, 50 ) ), 1e-12 );
    // A point due north is behind neither box, so no sub-viewshed is asked and the result is 1.
    // Each constant's log of one query shows that each point reached only its own box.
    assertEquals( 1, bounded.getVisibility( geocentric( 0.5, 0.6, 50 ) ), 1e-12 );
    assertEquals( 1, east.fQueries.size() );
    assertEquals( 1, west.fQueries.size() );
  }

  @Test
  public void stopsEarlyAndStartsFromTheInitialVisibility() {
    Constant later = new Constant( 0.7 );
    // Minimum and product cannot drop below 0, and maximum cannot rise above 1, so they stop after
    // the first viewshed, which the empty log of later confirms.
    assertEquals( 0, compose( new TLcdMinimalVisibilityComposite(), new Constant( 0 ), later ), 0 );
    assertEquals( 0, compose( new TLcdProductVisibilityComposite(), new Constant( 0 ), later ), 0 );
    assertEquals( 1, compose( new TLcdMaximalVisibilityComposite(), new Constant( 1 ), later ), 0 );
    assertEquals( 0, later.fQueries.size() );
    // The average still asks later: (0 + 0.7) / 2, doubled, gives back 0.7.
    assertEquals( 0.7, compose( new TLcdAverageVisibilityComposite( 2 ), new Constant( 0 ), later ) * 2, 1e-12 );
    // With no sub-viewsheds, each rule returns its starting value: 1 for product and minimum, 0
    // for maximum.
    assertEquals( 1, compose( new TLcdProductVisibilityComposite() ), 0 );
    assertEquals( 1, compose( new TLcdMinimalVisibilityComposite() ), 0 );
    assertEquals( 0, compose( new TLcdMaximalVisibilityComposite() ), 0 );
    assertThrows( IllegalArgumentException.class, () -> new TLcdCompositeViewshed().setComposite( null ) );
  }

  @Test
  public void boundedAroundTheObserverAndMerged() {
    TLcdPositionalViewshedObserver observer = new TLcdPositionalViewshedObserver( geocentric( 0.5, 0.5, 100 ) );
    TLcdBoundedCompositeViewshed bounded = new TLcdBoundedCompositeViewshed( GEOCENTRIC, observer );
    bounded.setComposite( new TLcdMinimalVisibilityComposite() );
    // An object around the observer is asked about points in every direction
    bounded.addBoundedObject( new TLcdLonLatHeightBounds( 0.49, 0.49, 0, 0.02, 0.02, 200 ), TO_GEOCENTRIC, new Constant( 0.3 ) );
    bounded.addBoundedObject( new TLcdLonLatHeightBounds( 0.59, 0.49, 0, 0.02, 0.02, 100 ), TO_GEOCENTRIC, new Constant( 0.5 ) );
    assertEquals( 0.3, bounded.getVisibility( geocentric( 0.5, 0.1, 0 ) ), 0 );
    assertEquals( 0.3, bounded.getVisibility( geocentric( 0.6, 0.5, 50 ) ), 0 );

    TLcdBoundedCompositeViewshed merged = new TLcdBoundedCompositeViewshed( GEOCENTRIC, observer );
    merged.setComposite( new TLcdMaximalVisibilityComposite() );
    // merged takes over both objects of bounded but applies its own maximum rule. The east point
    // gives max(0.3, 0.5) = 0.5, while the west point meets only the observer's box, giving 0.3.
    merged.addAllObjects( bounded );
    assertEquals( 0.5, merged.getVisibility( geocentric( 0.6, 0.5, 50 ) ), 0 );
    assertEquals( 0.3, merged.getVisibility( geocentric( 0.4, 0.5, 50 ) ), 0 );
    // This observer was built separately, even though it is at the same position, and merging into
    // a viewshed with it is refused.
    TLcdBoundedCompositeViewshed other = new TLcdBoundedCompositeViewshed( GEOCENTRIC, new TLcdPositionalViewshedObserver( geocentric( 0.5, 0.5, 100 ) ) );
    assertThrows( IllegalArgumentException.class, () -> other.addAllObjects( bounded ) );
    assertThrows( NullPointerException.class, () -> new TLcdBoundedCompositeViewshed( GEOCENTRIC, null ) );
    assertThrows( NullPointerException.class, () -> new TLcdBoundedCompositeViewshed( null, observer ) );
  }
}
