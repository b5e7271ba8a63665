/*
 * Draws line-of-sight coverage matrices in a Lightspeed view, with one vertex array per model
 * object that has a coverage matrix as a style target. For each object, the painter runs the
 * styler on that single object. It takes the first TLspLOSCoverageStyle it collected and asks the
 * collected style target providers for targets, using each ILcdLOSCoverageMatrix it finds. Add,
 * update, remove and restyle calls all edit a staging map. commit swaps that map into the active
 * map that paint draws from, so changes show only after a commit. All model-touching methods hold
 * the model read lock, and both maps are synchronized identity maps keyed by the model object.
 */
package com.luciad.tea.lightspeed.los.view;

import com.luciad.internal.tea.lightspeed.los.LosInputData;
import com.luciad.internal.view.lightspeed.painter.ALinPainter;
import com.luciad.internal.view.lightspeed.style.TLinSingleObjectStyleCollector;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.tea.ILcdLOSCoverageMatrix;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.concurrent.TLcdLockUtil;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.TLspOpenGLProfile;
import com.luciad.view.lightspeed.TLspPaintPass;
import com.luciad.view.lightspeed.TLspPaintProgress;
import com.luciad.view.lightspeed.layer.TLspPaintRepresentation;
import com.luciad.view.lightspeed.layer.TLspPaintState;
import com.luciad.view.lightspeed.style.ALspStyle;
import com.luciad.view.lightspeed.style.ILspWorldElevationStyle;
import com.luciad.view.lightspeed.style.styler.ALspStyleTargetProvider;
import com.luciad.view.lightspeed.style.styler.ILspStyler;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 *   Extension of ALinPainter, for obtaining proper LOSCoverageStyles from the
 *   ALspStyleTargetProvider of the styler.
 *   It changes the behavior specifically for LOSCoverageStyles as opposed to normal ALspStyles.
 * </p>
 */

class LosCoverageLinePainter extends ALinPainter {

  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger( LosCoverageLinePainter.class.getName() );

  /**
   * Each paint state gets its own LosCoverageVisualRepresentation, so every representation keeps
   * separate staging and active maps.
   */
  @Override
  protected VisualRepresentation createVisualRepresentation( TLspPaintState aPaintState, TLspContext aContext, TLspPaintRepresentation aPaintRepresentation ) {
    return new LosCoverageVisualRepresentation( aPaintState );
  }

  public TLspOpenGLProfile getRequiredOpenGLProfile() {
    return TLspOpenGLProfile.LIGHTSPEED_MINIMUM;
  }

  private class LosCoverageVisualRepresentation extends VisualRepresentation {

    /**
     * Objects as edited by add, update, remove and restyle since the last commit; keys are
     * compared by identity, not equals.
     */
    private Map<Object, LosCoverageVertexArray> stagingVertexArrays = Collections.synchronizedMap( new IdentityHashMap<Object, LosCoverageVertexArray>() );
    /**
     * What paint draws. After commit it holds the same vertex array instances as the staging map,
     * so editing an array in place affects painting without a commit.
     */
    private Map<Object, LosCoverageVertexArray> activeVertexArrays = Collections.synchronizedMap( new IdentityHashMap<Object, LosCoverageVertexArray>() );

    public LosCoverageVisualRepresentation( TLspPaintState aPaintState ) {
      super( aPaintState );
    }

    /**
     * Draws every active vertex array whose style accepts the given pass. The model read lock is
     * held throughout, and it is released in finally even if painting throws. It always reports
     * COMPLETE because the arrays are built beforehand by add, update and restyle.
     */
    public TLspPaintProgress paint( ILcdGLDrawable aGLDrawable,
                                    TLspPaintPass aPaintPass,
                                    TLspContext aContext ) {
      try {
        TLcdLockUtil.readLock( aContext.getModel() );
        // The map monitor must be held while iterating a synchronizedMap view; it also keeps
        // commit from swapping maps mid-iteration.
        synchronized ( activeVertexArrays ) {
          for ( LosCoverageVertexArray losCoverageVertexArray : activeVertexArrays.values() ) {
            if ( losCoverageVertexArray.getStyle().isCompatible( aPaintPass ) ) {
              losCoverageVertexArray.paint( aGLDrawable, aPaintPass, aContext );
            }
          }
        }
        return TLspPaintProgress.COMPLETE;
      }
      finally {
        TLcdLockUtil.readUnlock( aContext.getModel() );
      }
    }

    /**
     * Swaps the two maps, then refills the new staging map from the new active map. Staging thus
     * starts equal to what is painted, and later edits build on it. Locks are taken
     * active-then-staging, the same order used to read activeVertexArrays in paint.
     */
    public void commit( Object aEventId ) {
      synchronized ( activeVertexArrays ) {
        synchronized ( stagingVertexArrays ) {
          Map<Object, LosCoverageVertexArray> temp = activeVertexArrays;
          activeVertexArrays = stagingVertexArrays;
          stagingVertexArrays = temp;
          // Clearing before putAll drops entries that were staged two commits ago but since
          // removed; only the entries just made active are copied back.
          stagingVertexArrays.clear();
          stagingVertexArrays.putAll(activeVertexArrays);
        }
      }
    }

    @Override
    public void addObjects( Collection aObjects, TLspContext aContext, boolean aSynchronize ) {
      try {
        TLcdLockUtil.readLock( aContext.getModel() );
        // Reused buffer: getStyleTargetsSFCT appends into it, so it is cleared after each provider
        // to keep targets of one provider from being seen again with the next.
        ArrayList<Object> styleTargets = new ArrayList<Object>();
        for ( Object object : aObjects ) {
          ILspStyler styler = getStyler(getPaintState());
          // Styling a singleton list makes the collector hold the styles and target providers of
          // this object only.
          List<Object> objectsToStyle = Collections.singletonList(object);
          TLinSingleObjectStyleCollector collector = new TLinSingleObjectStyleCollector(objectsToStyle);
          styler.style(objectsToStyle, collector, aContext);
          // Only the first TLspLOSCoverageStyle in collection order is used; other collected
          // styles are ignored.
          TLspLOSCoverageStyle coverageStyle = findCoverageStyle(collector.getCollectedStyles());
          // A null style skips only this object. An already staged object ends the whole call, so
          // the objects after it in aObjects are not processed.
          if (coverageStyle == null) {
            continue;
          } 
          for (ALspStyleTargetProvider stp: collector.getCollectedStyleTargetProviders() ) {
            stp.getStyleTargetsSFCT(object, aContext, styleTargets);
            for ( Object target : styleTargets ) {
              if (target instanceof ILcdLOSCoverageMatrix) {
                ILcdLOSCoverageMatrix coverageMatrix = (ILcdLOSCoverageMatrix) target;
                if (stagingVertexArrays.containsKey(object)) {
                  return;
                }
                LosCoverageVertexArray vertexArray = new LosCoverageVertexArray( coverageMatrix,
                                                                     aContext.getModelXYZWorldTransformation(),
                                                                     coverageStyle , aContext);
                // Keyed by the model object, not the matrix, so removeObjects and updateObjects
                // can find the array from the object alone.
                stagingVertexArrays.put(object, vertexArray);
              }
            }
            styleTargets.clear();
          }
        }
      }
      finally {
        TLcdLockUtil.readUnlock( aContext.getModel() );
      }
    }

    private TLspLOSCoverageStyle resolveCoverageStyle(ILcdLOSCoverageMatrix aCoverageMatrix, TLspContext aContext) {
      ILspStyler styler = getStyler( getPaintState() );
      if ( styler == null ) {
        LosCoverageLinePainter.sLogger.warn( "ILcdLOSCoverageMatrix can not be visualized because no styler was set on the LOS Coverage Painter for object filter " + getPaintState(), this );
        return null;
      }
      List<ALspStyle> styles = TLinSingleObjectStyleCollector.getStyles( aCoverageMatrix, aContext, styler );
      TLspLOSCoverageStyle coverageStyle = findCoverageStyle( new ArrayList<ALspStyle>( styles ) );
      if ( coverageStyle == null ) {
        LosCoverageLinePainter.sLogger.warn( "Could not find LOS Coverage style for ILcdLOSCoverageMatrix [" + aCoverageMatrix + "] using" +
                                           " style provider [" + styler + "]. As a result, no LOS Coverage will be painted." );
        return null;
      }

      if ( coverageStyle.getElevationMode() != ILspWorldElevationStyle.ElevationMode.ON_TERRAIN ) {
        if ( !( aCoverageMatrix instanceof LosInputData ) ) {
          LosCoverageLinePainter.sLogger.warn( "Given coverage matrix was not created with TLspLOSCalculator. Only draping mode is supported. The resulting matrix will be draped on the terrain." );
          // Overwrite style elevation mode to draped because other elevation modes only work in combination with a
          // LosInputData
          coverageStyle = TLspLOSCoverageStyle.newBuilder()
                                              .colorMap( coverageStyle.getColorMap() )
                                              .elevationMode( ILspWorldElevationStyle.ElevationMode.ON_TERRAIN )
                                              .build();
        }
      }
      return coverageStyle;
    }

    private TLspLOSCoverageStyle findCoverageStyle( List<ALspStyle> aStyleList ) {
      if ( aStyleList == null ) return null;
      for ( ALspStyle aLspStyle : aStyleList ) {
        if ( aLspStyle instanceof TLspLOSCoverageStyle ) {
          return (TLspLOSCoverageStyle) aLspStyle;
        }
      }
      return null;
    }

    @Override
    public void removeObjects( Collection aObjects, TLspContext aContext, boolean aSynchronize ) {
      try {
        TLcdLockUtil.readLock( aContext.getModel() );
        ArrayList<Object> styleTargets = new ArrayList<Object>();
        for (Object object : aObjects) {
          ILspStyler styler = getStyler(getPaintState());
          List<Object> objectsToStyle = Collections.singletonList(object);
          TLinSingleObjectStyleCollector collector = new TLinSingleObjectStyleCollector(objectsToStyle);
          styler.style(objectsToStyle, collector, aContext);
          for (ALspStyleTargetProvider stp: collector.getCollectedStyleTargetProviders() ) {
            stp.getStyleTargetsSFCT(object, aContext, styleTargets);
            for ( Object target : styleTargets ) {
              if (target instanceof ILcdLOSCoverageMatrix) {
                stagingVertexArrays.remove(object);
              }
            }
            styleTargets.clear();
          }
        }
      }
      finally {
        TLcdLockUtil.readUnlock( aContext.getModel() );
      }
    }

    @Override
    public void moveObjects( Collection aObjects,
                             VisualRepresentation aDestinationVisualRepresentation,
                             TLspContext aContext,
                             boolean aSynchronize ) {
      removeObjects( aObjects, aContext, aSynchronize );
      aDestinationVisualRepresentation.addObjects( aObjects, aContext, aSynchronize );
    }

    @Override
    public void updateObjects( Collection<Object> aObjects, TLspContext aContext, boolean aSynchronize ) {
      try {
        TLcdLockUtil.readLock( aContext.getModel() );
        ArrayList<Object> styleTargets = new ArrayList<Object>();
        for ( Object object : aObjects ) {
          ILspStyler styler = getStyler( getPaintState() );
          List<Object> objectsToStyle = Collections.singletonList( object );
          TLinSingleObjectStyleCollector collector = new TLinSingleObjectStyleCollector(objectsToStyle);
          styler.style(objectsToStyle, collector, aContext);
          TLspLOSCoverageStyle coverageStyle = findCoverageStyle(collector.getCollectedStyles());
          for (ALspStyleTargetProvider stp: collector.getCollectedStyleTargetProviders() ) {
            stp.getStyleTargetsSFCT( object, aContext, styleTargets );
            for ( Object target : styleTargets ) {
              if ( target instanceof ILcdLOSCoverageMatrix ) {
                ILcdLOSCoverageMatrix coverageMatrix = (ILcdLOSCoverageMatrix) target;
                // Updates never stage an object that addObjects did not stage first.
                if ( !stagingVertexArrays.containsKey( object ) ) {
                  continue;
                }
                if ( coverageStyle == null ) {
                  // Coverage style which contained color mapping disappeared meanwhile, remove VA
                  stagingVertexArrays.remove(object);
                  continue;
                }
                LosCoverageVertexArray losCoverageVertexArray = stagingVertexArrays.get( object );
                if (losCoverageVertexArray != null) {
                  // Buffers are sized by column and row count, so reuse is only possible for equal
                  // dimensions; for example a 64x64 array cannot hold a 64x80 matrix and is
                  // replaced below.
                  if (losCoverageVertexArray.getNumberOfColumns() == coverageMatrix.getColumnCount() &&
                      losCoverageVertexArray.getNumberOfRows() == coverageMatrix.getRowCount()){
                    try{
                      // The array may already be shared with the active map and drawn by paint, so
                      // it is locked while its buffers are rewritten, and unlocked in finally even
                      // if filling fails.
                      losCoverageVertexArray.lock();
                      losCoverageVertexArray.fillBuffers(coverageMatrix, aContext.getModelXYZWorldTransformation(), coverageStyle , aContext);
                    } finally {
                      losCoverageVertexArray.unlock();
                    }
                    stagingVertexArrays.put( object, losCoverageVertexArray );
                    continue;
                  }
                }
                LosCoverageVertexArray vertexArray = new LosCoverageVertexArray( coverageMatrix,
                                                                                 aContext.getModelXYZWorldTransformation(),
                                                                                 coverageStyle, aContext);
                stagingVertexArrays.put( object, vertexArray );
              }
            }
            styleTargets.clear();
          }
        }
      }
      finally {
        TLcdLockUtil.readUnlock( aContext.getModel() );
      }
    }

    @Override
    public void styleChanged( Collection<Object> aObjects, TLspContext aContext ) {
      for ( Object o : aObjects ) {
        restyleObject( o, aContext );
      }
    }

    /**
     * Reapplies the current coverage style to an object's existing staged array without rebuilding
     * geometry. Objects with no staged array are skipped, and objects whose styler no longer
     * yields a coverage style are unstaged.
     */
    private void restyleObject( Object aObject,
                                TLspContext aContext ) {
      try {
        TLcdLockUtil.readLock( aContext.getModel() );
        ArrayList<Object> styleTargets = new ArrayList<Object>();
        ILspStyler styler = getStyler( getPaintState() );
        List<Object> objectsToStyle = Collections.singletonList(aObject);
        TLinSingleObjectStyleCollector collector = new TLinSingleObjectStyleCollector(objectsToStyle);
        styler.style(objectsToStyle, collector, aContext);
        for (ALspStyleTargetProvider stp: collector.getCollectedStyleTargetProviders() ) {
          stp.getStyleTargetsSFCT(aObject, aContext, styleTargets);
          for ( Object target : styleTargets ) {
            if ( !( target instanceof ILcdLOSCoverageMatrix ) ) {
              continue;
            }

            LosCoverageVertexArray losCoverageVertexArray = stagingVertexArrays.get( aObject );
            if ( losCoverageVertexArray == null ) {
              continue;
            }
            TLspLOSCoverageStyle newCoverageStyle = findCoverageStyle(collector.getCollectedStyles());
            if (newCoverageStyle == null) {
              // Coverage style which contained color mapping disappeared meanwhile, remove VA
              stagingVertexArrays.remove(aObject);
              continue;
            }
            // applyStyle works on the array instance shared with the active map, so the new
            // colours can be painted before the next commit.
            losCoverageVertexArray.applyStyle(
                newCoverageStyle,
                (ILcdLOSCoverageMatrix) target,
                aContext.getModelXYZWorldTransformation(),
                    aContext);
            // Keeps the alpha test state in step with the new style's transparency, since
            // applyStyle is passed the style but this state is set separately here.
            losCoverageVertexArray.getAlphaTestState().setTransparent(newCoverageStyle.isTransparent());
          }
        }
      }
      finally {
        TLcdLockUtil.readUnlock( aContext.getModel() );
      }
    }

    @Override
    public void allStylesChanged( TLspContext aContext ) {
      Set<Object> objects = stagingVertexArrays.keySet();
      HashSet<Object> coverageMatricesClone;
      // clone set, as the map is concurrently modified inside the loop
      synchronized ( stagingVertexArrays ) {
        coverageMatricesClone = new HashSet<Object>( objects );
      }
      for ( Object object : coverageMatricesClone ) {
        restyleObject( object, aContext );
      }
    }

    @Override
    public void boundsSFCT( Object aObject, TLspPaintPass aPaintPass, TLspContext aContext, ILcd3DEditableBounds aBoundsSFCT ) throws TLcdNoBoundsException {
      // Tells the first matrix, whose transformed bounds overwrite whatever aBoundsSFCT held,
      // apart from later ones that must be unioned into it.
      boolean untouchedBounds = true;
      ArrayList<Object> styleTargets = new ArrayList<Object>();
      ILspStyler styler = getStyler( getPaintState() );
      List<Object> objectsToStyle = Collections.singletonList(aObject);
      TLinSingleObjectStyleCollector collector = new TLinSingleObjectStyleCollector(objectsToStyle);
      styler.style(objectsToStyle, collector, aContext);
      for (ALspStyleTargetProvider stp: collector.getCollectedStyleTargetProviders() ) {
        stp.getStyleTargetsSFCT(aObject, aContext, styleTargets);
        for ( Object target : styleTargets ) {
          if ( target instanceof ILcdLOSCoverageMatrix ) {
            ILcdLOSCoverageMatrix coverageMatrix = (ILcdLOSCoverageMatrix) target;
            ILcd3DEditablePoint centerPoint = coverageMatrix.getCenterPoint().cloneAs3DEditablePoint();
            // The matrix's center point is given with its altitude separately, so Z is replaced by
            // getCenterPointAltitude before transforming or building bounds.
            centerPoint.move3D( centerPoint.getX(), centerPoint.getY(), coverageMatrix.getCenterPointAltitude() );
            ILcdGeoReference geoReference = coverageMatrix.getCenterPointReference();
            if ( aContext.getView().getXYZWorldReference() instanceof ILcdGeoReference ) {
              ILcdGeoReference worldReference = (ILcdGeoReference) aContext.getView().getXYZWorldReference();
              TLcdGeoReference2GeoReference transformation = new TLcdGeoReference2GeoReference( geoReference, worldReference );
              TLcdXYZPoint worldCenterPoint = new TLcdXYZPoint();
              try {
                // Transforming the center point first makes a center outside the world reference
                // fail early with TLcdOutOfBoundsException, which is turned into
                // TLcdNoBoundsException below.
                transformation.sourcePoint2destinationSFCT( centerPoint, worldCenterPoint );
                // Extremes are kept as offsets from the center and start at zero, so the center is
                // always inside the result. For center X 10 and point Xs 12 and 15, the offsets
                // are 2 and 5, the smallest stays 0, and X spans 10 to 15. With no rows or columns
                // the span collapses to the center.
                double smallestPointX = 0.0d;
                double smallestPointY = 0.0d;
                double largestPointX = 0.0d;
                double largestPointY = 0.0d;
                for ( int column = 0; column < coverageMatrix.getColumnCount(); column++ ) {
                  for ( int row = 0; row < coverageMatrix.getRowCount(); row++ ) {
                    double pointX = coverageMatrix.retrieveAssociatedPointX(column, row) - centerPoint.getX();
                    double pointY = coverageMatrix.retrieveAssociatedPointY(column, row) - centerPoint.getY();
                    if (pointX > largestPointX) largestPointX = pointX;
                    if (pointX < smallestPointX) smallestPointX = pointX;
                    if (pointY > largestPointY) largestPointY = pointY;
                    if (pointY < smallestPointY) smallestPointY = pointY;
                  }
                }
                // Turns the offsets back into absolute model coordinates; in the example, 0 and 5
                // become 10 and 15.
                largestPointX += centerPoint.getX();
                largestPointY += centerPoint.getY();
                smallestPointX += centerPoint.getX();
                smallestPointY += centerPoint.getY();
                if ( geoReference instanceof ILcdModelReference ) {
                  // A model point from the reference serves as a prototype of the reference's own
                  // point type. Only when that point is also a bounds object can it be cloned into
                  // editable bounds in the same reference.
                  ILcd3DEditablePoint editablePoint = ( (ILcdModelReference) geoReference ).makeModelPoint()
                                                                                           .cloneAs3DEditablePoint();
                  if ( editablePoint instanceof ILcdBounds ) {
                    ILcd3DEditableBounds coverageModelBoundsSFCT = ( (ILcdBounds) editablePoint ).cloneAs3DEditableBounds();
                    // Moving the cloned bounds to the center before including the extremes makes
                    // the bounds start at the center, not at the prototype's location.
                    coverageModelBoundsSFCT.move3D( centerPoint );
                    // Only X and Y are widened, so the Z of the model bounds comes from the center
                    // point's altitude.
                    coverageModelBoundsSFCT.setToIncludePoint2D( smallestPointX, smallestPointY );
                    coverageModelBoundsSFCT.setToIncludePoint2D( largestPointX, largestPointY );
                    if ( untouchedBounds ) {
                      transformation.sourceBounds2destinationSFCT( coverageModelBoundsSFCT,
                                                                   aBoundsSFCT );
                      untouchedBounds = false;
                    }
                    else {
                      TLcdXYZBounds bounds = new TLcdXYZBounds();
                      transformation.sourceBounds2destinationSFCT( coverageModelBoundsSFCT,
                                                                   bounds );
                      // Each later matrix is transformed into a fresh bounds object and unioned,
                      // so earlier matrices of the same object stay included.
                      aBoundsSFCT.setTo3DUnion( bounds );
                    }
                  }
                  else {
                    throw new TLcdNoBoundsException( "Can't compute bounds of [" + aObject + "]: Center point does not implement bounds." );
                  }
                }
                else {
                  throw new TLcdNoBoundsException( "Can't compute bounds of [" + aObject + "]: ILcdLOSCoverageMatrix georeference is not a model reference." );
                }
              }
              catch ( TLcdOutOfBoundsException e ) {
                throw new TLcdNoBoundsException( "Can't compute bounds of [" + aObject + "]: Center point could not be transformed to world reference." );
              }
            }
          }
        }
      }
    }
  }
}
