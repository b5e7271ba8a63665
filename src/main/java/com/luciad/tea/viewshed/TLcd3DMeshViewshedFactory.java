package com.luciad.tea.viewshed;

import com.luciad.internal.tea.viewshed.TLin3DMeshViewshedFactory;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.ILcdStatusSource;

/**
 * <p>Creates viewsheds for 3D mesh objects in the given reference, using the given
 * {@link ALcdViewshedObserver}.</p>
 *
 * @see ILcdViewshedFactory
 */
public class TLcd3DMeshViewshedFactory implements ILcdViewshedFactory, ILcdStatusSource {

  /**
   * Every method of this class delegates to this factory, including the status listener
   * registration.
   */
  private TLin3DMeshViewshedFactory meshFactory;

  /**
   * <p>Creates a new instance.</p>
   *
   * @param aViewshedReference the reference of the created viewsheds.
   * @param aViewshedObserver  the observer of the created viewsheds.
   */
  public TLcd3DMeshViewshedFactory( ILcdGeoReference aViewshedReference, ALcdViewshedObserver aViewshedObserver ) {
    // The reference and observer are passed through unchanged, and the created viewsheds use them.
    meshFactory = new TLin3DMeshViewshedFactory( aViewshedReference, aViewshedObserver );
  }

  /**
   * Returns the viewshed observer.
   *
   * @return the viewshed observer.
   */
  public ALcdViewshedObserver getViewshedObserver() {
    // The observer is read back from the delegate, so it is the same instance that was given to
    // the constructor.
    return meshFactory.getViewshedObserver();
  }

  @Override
  public void removeStatusListener( ILcdStatusListener aStatusListener ) {
    meshFactory.removeStatusListener( aStatusListener );
  }

  @Override
  public void addStatusListener( ILcdStatusListener aStatusListener ) {
    meshFactory.addStatusListener( aStatusListener );
  }

  @Override
  public ILcdViewshed createViewshed( Object aObject, ILcdModelModelTransformation aModelModelTransformation ) {
    return meshFactory.createViewshed( aObject, aModelModelTransformation );
  }

  @Override
  public boolean canCreateViewshed( Object aObject, ILcdModelModelTransformation aModelModelTransformation ) {
    return meshFactory.canCreateViewshed( aObject, aModelModelTransformation );
  }
}
