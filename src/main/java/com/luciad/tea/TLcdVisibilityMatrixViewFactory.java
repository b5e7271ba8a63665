package com.luciad.tea;

import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.TLcdStatusEventSupport;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

/**
 * A class for creating a <code>ILcdVisibilityMatrixView</code> which shows the visibility
 * relationship between data which is contained in two <code>ILcdAltitudeMatrixView</code>
 * instances.
 * <p/>
 * The <code>createVisibilityMatrixView</code> methods calls the
 * <code>ILcdP2PPropagationFunction</code> methods to check whether there is visibility
 * between points in the input <code>ILcdAltitudeMatrixView</code> instances. If the status
 * returned by a <code>ILcdP2PPropagationFunction</code> is <code>TLcdVisibilityStatus.VISIBLE</code>
 * resp. <code>TLcdVisibilityStatus.INVISIBLE</code> then the returned visibility values
 * in the same matrix cell will be set to <code>TLcdVisibilityInterpretation.VISIBLE</code>
 * resp. <code>TLcdVisibilityInterpretation.INVISIBLE</code>.
 * <p/>
 * Any other status, or an exception thrown by the <code>ILcdP2PPropagationFunction</code>, results in
 * <code>TLcdVisibilityInterpretation.UNCERTAIN</code>.
 */
public class TLcdVisibilityMatrixViewFactory {

  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdVisibilityMatrixViewFactory.class.getName());

  /**
   * This is shared by all instances; it is the reference passed to every propagation-function
   * call.
   */
  private static final ILcdGeoReference geodeticReference = new TLcdGeodeticReference( new TLcdGeodeticDatum() );
  private static final int STATUS_STEP_COUNT = 100;

  //==========HANDLE LENGTHY COMPUTATIONS (TIMING/INTERRUPTING) ===================
  private boolean timingEnabled = false;
  private TLcdStatusEventSupport fStatusEventSupport = new TLcdStatusEventSupport();

  public void addStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.addStatusListener( aStatusListener );
  }

  public void removeStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.removeStatusListener( aStatusListener );
  }

  private void fireStatusEvent( TLcdStatusEvent aStatusEvent ) {
    fStatusEventSupport.fireStatusEvent( aStatusEvent );
  }

  //==============================================================================


  /**
   * Creates a <code>ILcdVisibilityMatrixView</code> with the visibility between the cells of the
   * <code>aFromAltitudeMatrixView</code> view and the <code>aToAltitudeMatrixView</code> view.
   * <p/>
   * The data in the different altitude matrix view must be modeled in the same three-dimensional space.
   * <p/>
   * The <code>aStepSize</code> is passed on to the point-to-point coverages that are handed to the
   * <code>ILcdP2PPropagationFunction</code>.
   *
   * @param aFromAltitudeMatrixView The "from" altitude matrix view.
   * @param aToAltitudeMatrixView   The "to" altitude matrix view.
   * @param aStepSize               The step size used in the point-to-point coverages.
   * @param aP2PPropagationFunction A propagation function which checks the visibility relationship between locations.
   * @param aVisibilityDescriptor   The visibility descriptor which contains the acceptable visibility levels on the resulting visibility matrix view.
   * @return The visibility matrix view for the cells of the "to" altitude matrix view.
   * @throws IllegalArgumentException if one of the altitude matrix views uses the ABOVE_OBJECT altitude mode.
   */
  public ILcdVisibilityMatrixView createVisibilityMatrixView( ILcdAltitudeMatrixView aFromAltitudeMatrixView,
                                                              ILcdAltitudeMatrixView aToAltitudeMatrixView,
                                                              double aStepSize,
                                                              ILcdP2PPropagationFunction aP2PPropagationFunction,
                                                              TLcdVisibilityDescriptor aVisibilityDescriptor ) {

    // ABOVE_OBJECT is rejected for both matrices before any work is done, so no status events are
    // fired for invalid input.
    if ( TLcdCoverageAltitudeMode.ABOVE_OBJECT.equals( aFromAltitudeMatrixView.getAltitudeMode() ) ) {
      throw new IllegalArgumentException( "The FROM matrix view cannot use the ABOVE_OBJECT altitude mode." );
    }

    if ( TLcdCoverageAltitudeMode.ABOVE_OBJECT.equals( aToAltitudeMatrixView.getAltitudeMode() ) ) {
      throw new IllegalArgumentException( "The TO matrix view cannot use the ABOVE_OBJECT altitude mode." );
    }

    PointVisibilityCalculator point_handler = new FromPointVisibilityCalculator( aFromAltitudeMatrixView,
                                                                                 aVisibilityDescriptor, aStepSize,
                                                                                 aP2PPropagationFunction );
    return computeVisibilityMatrix( point_handler, aToAltitudeMatrixView, aVisibilityDescriptor );
  }

  /**
   * Creates the editable visibility matrix view which will contain the values of
   * the created <code>ILcdVisibilityMatrixView</code>.
   *
   * @param aAltitudeMatrixView   the altitude matrix view used to copy the structure from.
   * @param aVisibilityDescriptor the visibility descriptor used for initializing the values.
   * @return The editable visibility matrix view.
   */
  protected ILcdEditableVisibilityMatrixView createVisibilityMatrixView( ILcdAltitudeMatrixView aAltitudeMatrixView,
                                                                         TLcdVisibilityDescriptor aVisibilityDescriptor ) {
    // Every cell starts as NOT_COMPUTED, so cells left unset after an interruption are marked that
    // way.
    return new DelegatingVisibilityMatrixView(
        new com.luciad.internal.tea.ReferencedCoverageMatrix(
            new AltitudeMatrixVisibilityValues(
                aAltitudeMatrixView,
                aVisibilityDescriptor.getSpecialValue( TLcdVisibilityInterpretation.NOT_COMPUTED )
            ),
            aAltitudeMatrixView.getReference()
        ),
        aVisibilityDescriptor
    );
  }

  /**
   * Returns the <code>TLcdVisibilityInterpretation</code> with which a <code>FROM</code> altitude matrix
   * view point with the given altitude is marked.
   *
   * @param aInterpretation the point altitude interpretation
   * @return the visibility interpretation determined on the given point
   */
  protected TLcdVisibilityInterpretation getFromPointVisibility( TLcdAltitudeInterpretation aInterpretation ) {
    return aInterpretation == TLcdAltitudeInterpretation.OUTSIDE_SHAPE
        ? TLcdVisibilityInterpretation.OUTSIDE_SHAPE
        : TLcdVisibilityInterpretation.UNCERTAIN;
  }

  /**
   * Combines the given previous visibility value and the currently obtained visibility value:
   * a current <code>TLcdVisibilityInterpretation.OUTSIDE_SHAPE</code> value keeps the previous one,
   * a previous <code>TLcdVisibilityInterpretation.UNCERTAIN</code> value is only replaced by a
   * visible one, and otherwise the current value is returned.
   */
  protected double combineFromPointVisibility( double aPreviousValue, double aCurrentValue, TLcdVisibilityDescriptor aVisibilityDescriptor ) {
    TLcdVisibilityInterpretation previous_interpretation = aVisibilityDescriptor.getSpecialValueInterpretation( aPreviousValue );
    TLcdVisibilityInterpretation current_interpretation = aVisibilityDescriptor.getSpecialValueInterpretation( aCurrentValue );
    TLcdVisibilityInterpretation interpretation = combineFromPointVisibility( previous_interpretation, current_interpretation );
    return aVisibilityDescriptor.getSpecialValue( interpretation );
  }

  /**
   * Precedence: a current OUTSIDE_SHAPE never overrides anything; once UNCERTAIN, only VISIBLE can
   * replace it. Example: INVISIBLE then UNCERTAIN gives UNCERTAIN, and UNCERTAIN then INVISIBLE
   * stays UNCERTAIN. Starting from NOT_COMPUTED, any value other than OUTSIDE_SHAPE is taken over.
   */
  protected TLcdVisibilityInterpretation combineFromPointVisibility( TLcdVisibilityInterpretation aPreviousInterpretation, TLcdVisibilityInterpretation aCurrentInterpretation ) {
    if ( aCurrentInterpretation == TLcdVisibilityInterpretation.OUTSIDE_SHAPE ) {
      return aPreviousInterpretation;
    }

    if ( aPreviousInterpretation == TLcdVisibilityInterpretation.UNCERTAIN ) {
      if ( aCurrentInterpretation != TLcdVisibilityInterpretation.VISIBLE ) {
        return aPreviousInterpretation;
      }
    }
    return aCurrentInterpretation;
  }

  /**
   * Returns the <code>TLcdVisibilityInterpretation</code> with which a <code>TO</code> altitude matrix point
   * with the given altitude is marked.
   *
   * @param aInterpretation the point altitude interpretation
   * @return the visibility interpretation determined on the given point
   */
  protected TLcdVisibilityInterpretation getToPointVisibility( TLcdAltitudeInterpretation aInterpretation ) {
    return aInterpretation == TLcdAltitudeInterpretation.OUTSIDE_SHAPE
        ? TLcdVisibilityInterpretation.OUTSIDE_SHAPE
        : TLcdVisibilityInterpretation.UNCERTAIN;
  }

  /**
   * Returns whether the scan over the <code>FROM</code> points should continue: it stops as soon as
   * the current value is the visible special value.
   */
  protected boolean isContinueScanningFromPoints( double aCurrentValue, TLcdVisibilityDescriptor aVisibilityDescriptor ) {
    // A value that is not special can never be VISIBLE, so the scan goes on for it.
    return !aVisibilityDescriptor.isSpecialValue( aCurrentValue ) ||
           aVisibilityDescriptor.getSpecialValueInterpretation( aCurrentValue ) != TLcdVisibilityInterpretation.VISIBLE;
  }

  // The computation over the TO matrix is never stopped early.
  private boolean shouldContinueComputation( double aCurrentValue,
                                             TLcdVisibilityDescriptor aVisibilityDescriptor,
                                             ILcdVisibilityMatrixView aVisibilityMatrixView ) {
    return true;
  }

  /**
   * Creates a new {@link ILcdVisibilityMatrixView} with the structure of the given
   * altitude matrix view and computes the visibility value of each of its cells
   * using the given point visibility calculator.
   *
   * @param aPointHandler         the point visibility calculator
   * @param aAltitudeMatrixView   the "to" altitude matrix view
   * @param aVisibilityDescriptor the descriptor for the values
   * @return an editable visibility matrix view which contains the obtained results
   */
  private ILcdVisibilityMatrixView computeVisibilityMatrix( PointVisibilityCalculator aPointHandler,
                                                            ILcdAltitudeMatrixView aAltitudeMatrixView,
                                                            TLcdVisibilityDescriptor aVisibilityDescriptor ) {

    // -- Preparation

    long time_start = 0;
    if ( timingEnabled ) {
      time_start = System.currentTimeMillis();
    }

    fireStatusEvent( new TLcdStatusEvent( this,
                                          1,
                                          "Creating the visibility matrix...",
                                          0.0 ) );
    int col_count = aAltitudeMatrixView.getColumnCount();
    int row_count = aAltitudeMatrixView.getRowCount();

    ILcdEditableVisibilityMatrixView matrix_view = createVisibilityMatrixView( aAltitudeMatrixView, aVisibilityDescriptor );

    try {
      TLcdAltitudeDescriptor descriptor = aAltitudeMatrixView.getAltitudeDescriptor();
      ILcdGeoReference point_reference = aAltitudeMatrixView.getReference();
      // A single point is reused and moved for every cell, so computeVisibility must not keep a
      // reference to it beyond the call. The reference must be an ILcdModelReference or this cast
      // fails.
      ILcd3DEditablePoint point = ( ( ILcdModelReference ) point_reference ).makeModelPoint().cloneAs3DEditablePoint();

      // -- Actual computations

      boolean continue_computation = true;

      // notify listeners every percent
      int status_step = Math.max( row_count * col_count / STATUS_STEP_COUNT, 1 );
      // The outer loop runs over columns and the inner loop over rows, so the linear cell index is
      // i * row_count + j; for a 3-row matrix, cell (2, 1) has index 7. Status events and
      // interrupt checks are keyed on that index.
      for ( int i = 0; i < col_count && continue_computation; i++ ) {

        for ( int j = 0; j < row_count && continue_computation; j++ ) {

          double visibility;
          double altitude_value = aAltitudeMatrixView.getValue( i, j );
          // Special altitude values, such as OUTSIDE_SHAPE, are never passed to the propagation
          // function; they map directly to a visibility special value.
          if ( descriptor.isSpecialValue( altitude_value ) ) {
            TLcdAltitudeInterpretation alt_interpretation = descriptor.getSpecialValueInterpretation( altitude_value );
            TLcdVisibilityInterpretation vis_interpretation = getToPointVisibility( alt_interpretation );

            visibility = aVisibilityDescriptor.getSpecialValue( vis_interpretation );
          }

          else {

            // Compute visibility.
            point.move2D( aAltitudeMatrixView.retrieveAssociatedPointX( i, j ), aAltitudeMatrixView.retrieveAssociatedPointY( i, j ) );
            visibility = aPointHandler.computeVisibility( point,
                                                          point_reference,
                                                          altitude_value,
                                                          aAltitudeMatrixView.getAltitudeMode() );
          }

          matrix_view.setValue( i, j, visibility );

          // -- Status and timing maintenance

          if ( ( i * row_count + j ) % status_step == 0 ) {

            // The progress value is index / (status_step * 100). With 10000 cells, status_step is
            // 100, so cell 5000 reports 0.5. When there are fewer than 100 cells, status_step is
            // clamped to 1 and the value only reaches count / 100, staying below 1.
            fireStatusEvent( new TLcdStatusEvent( this,
                                              3,
                                              "Creating the visibility matrix...",
                                              ( i * row_count + j ) / ( status_step * 100.0 ) ) );

            // Report the progress and check whether the current thread has been interrupted (cancel computation)
            if ( Thread.currentThread().isInterrupted() ) {
              // Thrown only at status steps, so an interrupt is seen up to status_step cells late.
              // The interrupt flag is left set. The catch returns the partly filled matrix, and
              // cells not yet reached keep the NOT_COMPUTED value.
              throw new InterruptedException();
            }
          }

          continue_computation = shouldContinueComputation( visibility, aVisibilityDescriptor, matrix_view );
        }
      }
    }
    catch ( InterruptedException e ) {
      // This returns the partial matrix instead of propagating the interruption. The finally block
      // still fires the "done" event and logs the timing.
      return matrix_view;
    }
    finally {

      // This runs on normal completion, on interruption and on any runtime exception, so listeners
      // always receive the closing event after the opening one.
      fireStatusEvent( new TLcdStatusEvent( this,
                                            2,
                                            "Done creating the visibility matrix!",
                                            0.0 ) );

      if ( timingEnabled ) {
        long time_stop = System.currentTimeMillis();
        sLogger.trace( "time needed (milliseconds) = " + ( time_stop - time_start ) );
      }
    }

    return matrix_view;
  }

  private static TLcdVisibilityInterpretation computePointVisibility( ILcdPoint aPoint1,
                                                                      ILcdGeoReference aPoint1Reference,
                                                                      double aPoint1Altitude,
                                                                      TLcdCoverageAltitudeMode aPoint1AltitudeMode,
                                                                      ILcdPoint aPoint2,
                                                                      ILcdGeoReference aPoint2Reference,
                                                                      double aPoint2Altitude,
                                                                      TLcdCoverageAltitudeMode aPoint2AltitudeMode,
                                                                      double aStepSize,
                                                                      ILcdP2PPropagationFunction aP2PPropagationFunction ) {


    TLcdP2PCoverage p2p_coverage = new TLcdP2PCoverage( aPoint1, aPoint1Reference, aPoint1Altitude, aPoint1AltitudeMode,
                                                        aPoint2, aPoint2Reference, aPoint2Altitude, aPoint2AltitudeMode, aStepSize );

    try {
      // Coverages are always evaluated against a default geodetic reference, whatever the
      // references of the input matrices are.
      TLcdVisibilityStatus visibility_status = aP2PPropagationFunction.computeVisibility( p2p_coverage, geodeticReference );
      if ( TLcdVisibilityStatus.INVISIBLE.equals( visibility_status ) ) {
        return TLcdVisibilityInterpretation.INVISIBLE;
      }
      if ( TLcdVisibilityStatus.VISIBLE.equals( visibility_status ) ) {
        return TLcdVisibilityInterpretation.VISIBLE;
      }
    }
    catch ( Exception ignored ) {
      // Ignore exceptions and assume visibility is UNCERTAIN.
    }
    // Statuses other than VISIBLE and INVISIBLE, including null, also end up UNCERTAIN.
    return TLcdVisibilityInterpretation.UNCERTAIN;
  }

  private interface PointVisibilityCalculator {
    double computeVisibility( ILcdPoint aPoint, ILcdGeoReference aPointReference, double aPointAltitude,
                              TLcdCoverageAltitudeMode aPointAltitudeMode )
        throws InterruptedException;
  }

  /**
   * This holds the last visible from-cell between calls, so an instance is stateful and must not
   * be shared across concurrent computations.
   */
  private class FromPointVisibilityCalculator implements PointVisibilityCalculator {

    private ILcdAltitudeMatrixView altitudeMatrixView;
    private TLcdVisibilityDescriptor visibilityDescriptor;
    private double stepSize;
    private ILcdP2PPropagationFunction p2pPropagationFunction;
    private ILcd3DEditablePoint point;
    private ILcdGeoReference reference;
    private TLcdCoverageAltitudeMode altitudeMode;

    private int lastColumnIndex = -1;
    private int lastRowIndex = -1;

    // Constructor ----------------------------------------------------------------------------------------------
    public FromPointVisibilityCalculator( ILcdAltitudeMatrixView aAltitudeMatrixView,
                                          TLcdVisibilityDescriptor aVisibilityDescriptor,
                                          double aStepSize,
                                          ILcdP2PPropagationFunction aP2PPropagationFunction ) {
      this.altitudeMatrixView = aAltitudeMatrixView;
      this.reference = this.altitudeMatrixView.getReference();
      // This is a separate mutable point for the from-matrix cells, kept apart from the to-point
      // that is passed in, because both are used within the same coverage.
      this.point = ( ( ILcdModelReference ) this.reference ).makeModelPoint().cloneAs3DEditablePoint();
      this.altitudeMode = this.altitudeMatrixView.getAltitudeMode();
      this.visibilityDescriptor = aVisibilityDescriptor;
      this.stepSize = aStepSize;
      this.p2pPropagationFunction = aP2PPropagationFunction;
    }

    // Implementation of PointVisibilityCalculator interface ----------------------------------------------------
    @Override
    public double computeVisibility( ILcdPoint aPoint, ILcdGeoReference aPointReference, double aPointAltitude, TLcdCoverageAltitudeMode aPointAltitudeMode ) throws InterruptedException {
      double visibility = visibilityDescriptor.getSpecialValue( TLcdVisibilityInterpretation.NOT_COMPUTED );

      // Check the cell that stopped the previous scan first.
      if ( lastColumnIndex != -1 || lastRowIndex != -1 ) {
        visibility = computeCellVisibility( lastColumnIndex, lastRowIndex,
                                            aPoint, aPointReference, aPointAltitude, aPointAltitudeMode,
                                            visibility );
        if ( !isContinueScanningFromPoints( visibility, visibilityDescriptor ) ) {
          return visibility;
        }
      }

      // Find the actual visibility.
      int col_count = altitudeMatrixView.getColumnCount();
      int row_count = altitudeMatrixView.getRowCount();
      int status_step = Math.max( row_count * col_count / STATUS_STEP_COUNT, 1 );
      for ( int i = 0; i < col_count; i++ ) {
        for ( int j = 0; j < row_count; j++ ) {
          // This skips the cell already tried above, so its propagation function is not called
          // twice for the same to-point.
          if ( lastColumnIndex != i || lastRowIndex != j ) {
            visibility = computeCellVisibility( i, j,
                                                aPoint, aPointReference, aPointAltitude, aPointAltitudeMode,
                                                visibility );
            // The scan stops at the first visible from-cell, and that cell is remembered for the
            // next call. The result is therefore the best value found, not a full scan of every
            // pair.
            if ( !isContinueScanningFromPoints( visibility, visibilityDescriptor ) ) {
              this.lastColumnIndex = i;
              this.lastRowIndex = j;

              return visibility;
            }
            // Check for interrupts every percent.
            if ( ( i * row_count + j ) % status_step == 0 && Thread.currentThread().isInterrupted() ) {
              throw new InterruptedException();
            }
          }
        }
      }

      // Reached when no from-cell is visible. The value is the combination over all from-cells, or
      // NOT_COMPUTED if the from matrix has no cells.
      return visibility;
    }

    private double computeCellVisibility( int aColumnIndex,                        // matrix cell column index
                                          int aRowIndex,                           // matrix cell row index
                                          ILcdPoint aPoint,                        // coordinate of the point which is currently checked
                                          ILcdGeoReference aPointReference,        // coordinate reference of the point which is currently checked
                                          double aPointAltitude,                   // altitude of the point which is currently checked
                                          TLcdCoverageAltitudeMode aPointAltitudeMode, // altitude mode of the point which is currently checked
                                          double aPreviousVisibilityValue ) {
      final double altitude_value = altitudeMatrixView.getValue( aColumnIndex, aRowIndex );

      TLcdVisibilityInterpretation visibility_interpretation;
      TLcdAltitudeDescriptor altitude_descriptor = altitudeMatrixView.getAltitudeDescriptor();
      if ( altitude_descriptor.isSpecialValue( altitude_value ) ) {
        TLcdAltitudeInterpretation alt_interpretation = altitude_descriptor.getSpecialValueInterpretation( altitude_value );
        visibility_interpretation = getFromPointVisibility( alt_interpretation );
      }

      else {
        point.move2D( altitudeMatrixView.retrieveAssociatedPointX( aColumnIndex, aRowIndex ), altitudeMatrixView.retrieveAssociatedPointY( aColumnIndex, aRowIndex ) );
        visibility_interpretation = computePointVisibility( point, reference, altitude_value, altitudeMode,
                                                            aPoint, aPointReference, aPointAltitude, aPointAltitudeMode,
                                                            stepSize, p2pPropagationFunction );
      }

      double visibility = visibilityDescriptor.getSpecialValue( visibility_interpretation );
      return combineFromPointVisibility( aPreviousVisibilityValue, visibility, visibilityDescriptor );
    }
  }
}
