package com.luciad.tea.viewshed;

import com.luciad.model.TLcd2DBoundsIndexedModel;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounded;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.ILcdFunction;
import com.luciad.util.TLcdNoBoundsException;

import java.util.Enumeration;

/**
 * An extension of the abstract {@link ALcdCompositeViewshed} class that only composes the
 * visibilities of the sub-viewsheds whose bounds interact with the query point.
 *
 * @see ALcdCompositeViewshed
 */
public class TLcdBoundedCompositeViewshed extends ALcdCompositeViewshed {

  // Bounds index of the bounded sub-viewsheds
  private TLcd2DBoundsIndexedModel boundsIndex;

  // The observer used to map points to the acceleration structure
  private ALcdViewshedObserver observer;

  // The sub-viewshed that stopped the composition during the last query on this thread, or null
  private ThreadLocal<ILcdViewshed> cachedViewshed;

  // The reference of this viewshed
  private ILcdGeoReference referenceSFCT;

  /**
   * <p>Creates a new instance.</p>
   *
   * @param aViewshedReference the reference of this viewshed.
   * @param aViewshedObserver  the viewshed observer.
   *
   * @throws NullPointerException if one of the arguments is <code>null</code>.
   */
  public TLcdBoundedCompositeViewshed( ILcdGeoReference aViewshedReference, ALcdViewshedObserver aViewshedObserver ) {
    boundsIndex = new TLcd2DBoundsIndexedModel();
    if ( aViewshedObserver == null ) {
      throw new NullPointerException( "Given " + ALcdViewshedObserver.class.getSimpleName() +
                                      " in constructor " + "of " + getClass().getSimpleName() + " must not be null." );
    }
    if ( aViewshedReference == null ) {
      throw new NullPointerException( "Given " + ILcdGeoReference.class.getSimpleName() +
                                      " in constructor " + "of " + getClass().getSimpleName() + " must not be null." );
    }
    this.referenceSFCT = aViewshedReference;
    this.observer = aViewshedObserver;
    // Each thread keeps its own last stopping sub-viewshed, so concurrent queries do not disturb
    // one another's shortcut.
    cachedViewshed = new ThreadLocal<>();
  }

  /**
   * Returns the viewshed observer.
   *
   * @return the viewshed observer.
   */
  public ALcdViewshedObserver getViewshedObserver() {
    return observer;
  }

  /**
   * Adds every bounded sub-viewshed of the given viewshed, which must have the same observer as this viewshed.
   *
   * @param aViewshed the bounded composite viewshed to merge into this one.
   *
   * @throws IllegalArgumentException if the given viewshed has a different observer.
   */
  public void addAllObjects( TLcdBoundedCompositeViewshed aViewshed ) {
    // The stored bounds are in the observer's acceleration space, so they are only valid when both
    // viewsheds use an equal observer.
    if ( !aViewshed.getViewshedObserver().equals( getViewshedObserver() ) ) {
      throw new IllegalArgumentException( "Given viewshed to add all objects from should have the same " +
                                          "observer as the object being merged to." );
    }
    Enumeration elements = aViewshed.boundsIndex.elements();
    while ( elements.hasMoreElements() ) {
      BoundedViewshed boundedViewshed = (BoundedViewshed) elements.nextElement();
      // The already-transformed entries are copied as they are; nothing is transformed again.
      boundsIndex.addElement( boundedViewshed, 2 );
    }
  }

  /**
   * <p>Adds a new sub-viewshed for the bounds of the given object.</p>
   *
   * @param aBoundedObject  the object whose bounds delimit the sub-viewshed.
   * @param aTransformation the transformation to apply to the bounds. If this parameter is <code>null</code>, the bounds are used as-is.
   * @param aViewshed       the sub-viewshed to add.
   */
  public void addBoundedObject( ILcdBounded aBoundedObject, ILcdModelModelTransformation aTransformation,
                                ILcdViewshed aViewshed ) {
    ILcdBounds bounds = aBoundedObject.getBounds();
    ILcd3DEditableBounds viewshedBounds = new TLcdXYZBounds();
    ILcd3DEditablePoint[] viewshedPointList = new ILcd3DEditablePoint[8];
    try {
      if ( aTransformation != null ) {
        aTransformation.sourceBounds2destinationSFCT( bounds, viewshedBounds );
      } else {
        viewshedBounds = bounds.cloneAs3DEditableBounds();
      }
      // When the observer stands inside the object's bounds, the acceleration-space corners cannot
      // enclose every direction, so the entry gets bounds covering the whole globe.
      if ( observer instanceof TLcdPositionalViewshedObserver && viewshedBounds
          .contains2D( ( (TLcdPositionalViewshedObserver) observer ).getPosition() ) ) {
        boundsIndex.addElement( new BoundedViewshed( new TLcdLonLatBounds( -180, -90, 360, 180 ), aViewshed ),
                                2 ); // Universal bounds
        return;
      }
      // This step relies on getCorners returning at most 8 points, each a TLcdXYZPoint. Each point
      // is transformed in place, and the entry is indexed by the acceleration-space box around its
      // corners.
      ILcdPoint[] pointsFromBounds = ViewshedGeometry.getCorners( viewshedBounds );
      for ( int i = 0; i < pointsFromBounds.length; i++ ) {
        viewshedPointList[i] = observer.toAccelPoint( (TLcdXYZPoint) pointsFromBounds[i] );
      }
    } catch ( TLcdNoBoundsException e ) {
      // A bounded object without bounds cannot be indexed, so the checked exception is rethrown
      // unchecked.
      throw new RuntimeException( e );
    }
    ILcd3DEditableBounds newBounds = observer.getBounds3D( viewshedPointList[0] );
    for ( int i = 1; i < viewshedPointList.length; i++ ) {
      newBounds.setToIncludePoint3D( viewshedPointList[i] );
    }
    boundsIndex.addElement( new BoundedViewshed( newBounds, aViewshed ), 2 );
  }

  @Override
  public double getVisibility( ILcdPoint aPoint ) {
    // The sub-viewshed that stopped the previous query on this thread is tried first. For nearby
    // points it often stops the composition again without searching the index.
    ILcdViewshed cached = cachedViewshed.get();
    if ( cached != null ) {
      double visibility = cached.getVisibility( aPoint );
      // Only a visibility that would stop the composite is returned directly. Otherwise the full
      // search runs, and it may query this sub-viewshed a second time.
      if ( getComposite().stop( visibility ) ) {
        return visibility;
      }
    }
    // toAccelPoint modifies its argument, so a copy is made and the caller's point stays intact.
    TLcdXYZPoint viewSphereXYZ = new TLcdXYZPoint( aPoint );
    ILcd3DEditablePoint accelerationStructurePoint = observer.toAccelPoint( viewSphereXYZ );
    VisibilityAccumulator function = new VisibilityAccumulator();
    function.setQueryPoint( aPoint );
    // Searching with a small tolerance finds every sub-viewshed whose acceleration bounds touch
    // the point. A false return from the accumulator ends the search.
    boundsIndex.applyOnInteract2DBounds( accelerationStructurePoint.getBounds(), false, function, 0.0001, 0.0001 );
    // If nothing stopped the search, this stores null, which turns the shortcut off for the next
    // query.
    cachedViewshed.set( function.getStoppingViewshed() );
    return function.getAccumulatedVisibility();
  }

  @Override
  public ILcdGeoReference getReference() {
    return referenceSFCT;
  }

  private static class BoundedViewshed implements ILcdBounded, ILcdViewshed {

    private ILcdBounds fBounds;
    private ILcdViewshed viewshed;

    private BoundedViewshed( ILcdBounds aBounds, ILcdViewshed aViewshedDelegate ) {
      fBounds = aBounds;
      viewshed = aViewshedDelegate;
    }

    @Override
    public ILcdBounds getBounds() {
      return fBounds;
    }

    @Override
    public double getVisibility( ILcdPoint aPoint ) {
      return viewshed.getVisibility( aPoint );
    }

    @Override
    public ILcdGeoReference getReference() {
      return viewshed.getReference();
    }
  }

  /**
   * Composes the visibilities of the sub-viewsheds it is applied on.
   */
  private class VisibilityAccumulator implements ILcdFunction {

    private ILcdPoint queryPoint;
    /**
     * The initial value is taken when the accumulator is created, so a composite set later applies
     * only to later queries.
     */
    private double accumulatedVisibility = getComposite().initialVisibility();
    private ILcdViewshed stoppingViewshed;

    @Override
    public boolean applyOn( Object aObject ) throws IllegalArgumentException {
      ILcdViewshed object = (ILcdViewshed) aObject;
      double visibility = object.getVisibility( queryPoint );
      accumulatedVisibility = getComposite().compose( accumulatedVisibility, visibility );
      boolean proceed = !getComposite().stop( accumulatedVisibility );
      if ( !proceed ) {
        // The accumulator remembers which sub-viewshed caused the stop, so the next query on this
        // thread can try it first.
        stoppingViewshed = object;
      }
      return proceed;
    }

    /**
     * Sets a new query point.
     *
     * @param aGeocentricPointToQuery the query point that should be passed to the sub-viewsheds of the TLcdBoundedCompositeViewshed.
     */
    public void setQueryPoint( ILcdPoint aGeocentricPointToQuery ) {
      queryPoint = aGeocentricPointToQuery;
    }

    /**
     * Returns the sub-viewshed after which the composite decided to stop, or <code>null</code>.
     *
     * @return the viewshed after which composing stopped.
     */
    public ILcdViewshed getStoppingViewshed() {
      return stoppingViewshed;
    }

    /**
     * Returns the accumulated visibility value.
     *
     * @return the accumulated visibility value.
     */
    public double getAccumulatedVisibility() {
      return accumulatedVisibility;
    }
  }
}
