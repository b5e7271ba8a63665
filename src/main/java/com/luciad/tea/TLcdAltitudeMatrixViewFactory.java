package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.geometry.ILcdSegmentScanner;
import com.luciad.geometry.cartesian.TLcdGridSegmentScanner;
import com.luciad.geometry.ellipsoidal.TLcdGeodeticSegmentScanner;
import com.luciad.geometry.ellipsoidal.TLcdRhumblineSegmentScanner;
import com.luciad.internal.tea.CoverageGrid;
import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.internal.tea.ReferencedCoverageMatrix;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdCompositeCurve;
import com.luciad.shape.ILcdCurve;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolyline;
import com.luciad.shape.ILcdShape;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.ILcdOnPointFunction;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.TLcdLineType;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.TLcdStatusEventSupport;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Provides methods to create an {@link ILcdAltitudeMatrixView} for:
 * <ul>
 * <li>a given {@link com.luciad.shape.ILcdShape area-like shape},</li>
 * <li>a given {@link com.luciad.shape.ILcdPolyline path-like shape}</li>
 * <li>and a 2D-point</li>
 * </ul>
 * and an {@link ILcdAltitudeProvider altitude provider}
 * from which the altitude is obtained. Alternatively the
 * altitude can also be linearly interpolated between known altitudes
 * of control points if the height is known in the control points.</p>
 *
 * <p>This factory produces altitude matrix views. See {@link ILcdAltitudeMatrixView}
 * for more information.</p>
 *
 * @see ILcdAltitudeMatrixView
 * @see ILcdAltitudeProvider
 */
public class TLcdAltitudeMatrixViewFactory {

  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger( TLcdAltitudeMatrixViewFactory.class.getName() );

  private static final int PROGRESS_STEPS = 50;

  private TLcdStatusEventSupport fStatusEventSupport = new TLcdStatusEventSupport();

  /**
   * Creates a new instance of TLcdAltitudeMatrixViewFactory.
   */
  public TLcdAltitudeMatrixViewFactory() {
  }

  /**
   * Adds a status listener to get notified about progress of the computation of the
   * altitude matrix view.
   *
   * @param aStatusListener The ILcdStatusListener to add.
   *
   * @see ILcdStatusListener
   * @see #removeStatusListener(ILcdStatusListener)
   */
  public void addStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.addStatusListener( aStatusListener );
  }

  /**
   * Removes a status listener.
   *
   * @param aStatusListener The ILcdStatusListener to remove.
   *
   * @see ILcdStatusListener
   * @see #addStatusListener(ILcdStatusListener)
   */
  public void removeStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.removeStatusListener( aStatusListener );
  }

  /**
   * Creates an elevation matrix view for the given point.
   *
   * @param aPoint A point, for which an elevation matrix view has to be created.
   * @param aPointReference The point reference.
   * @param aPointAltitude The altitude of the point.
   * @param aPointAltitudeMode The altitude mode indicating the relation of the given altitude
   *                           to the geoid or the earth surface.
   * @param aAltitudeMatrixViewDescriptor The altitude descriptor for the matrix view to retrieve.
   * @param aAltitudeMatrixViewReference The reference for the matrix view to retrieve.
   *
   * @return A one by one elevation matrix view for the given point.
   *
   * @throws TLcdOutOfBoundsException is thrown when the point cannot be projected
   * to the given reference.
   */
  public ILcdAltitudeMatrixView createPointAltitudeMatrixView( ILcdPoint aPoint,
                                                               ILcdGeoReference aPointReference,
                                                               double aPointAltitude,
                                                               TLcdCoverageAltitudeMode aPointAltitudeMode,
                                                               TLcdAltitudeDescriptor aAltitudeMatrixViewDescriptor,
                                                               ILcdGeoReference aAltitudeMatrixViewReference )
      throws TLcdOutOfBoundsException {

    // Only a warning is logged; the computation still goes ahead with the given mode, so heights
    // read as above the geoid are used against a datum without geoid heights.
    if ( aPointAltitudeMode.equals( TLcdCoverageAltitudeMode.ABOVE_GEOID ) &&
         !aPointReference.getGeodeticDatum().hasNonZeroHeights() ) {
      sLogger.warn( "Given point " + //$NON-NLS-1$
                    "in TLcdAltitudeMatrixViewFactory is defined to be ABOVE_GEOID, " + //$NON-NLS-1$
                    "but the given point reference contains no geoid information. " + //$NON-NLS-1$
                    "To prevent this warning, use TLcdGeoidGeodeticDatumFactory to create a " + //$NON-NLS-1$
                    "geodetic datum with geoid information, " + //$NON-NLS-1$
                    "or perform calculations ABOVE_ELLIPSOID instead." );//$NON-NLS-1$
    }

    TLcdCoverageAltitudeMode altitude_mode = aPointAltitudeMode;
    double altitude = aPointAltitude;

    // ABOVE_OBJECT has no matrix mode of its own: the altitude is converted once to an ABOVE_GEOID
    // value, with an object height of 0, and every later step works in ABOVE_GEOID.
    if ( TLcdCoverageAltitudeMode.ABOVE_OBJECT.equals( aPointAltitudeMode ) ) {
      // In this case we continue to do our calculations ABOVE_GEOID, getting the
      // height of the object above the terrain.
      altitude_mode = TLcdCoverageAltitudeMode.ABOVE_GEOID;
      altitude = TLinTeaElevationUtil.retrieveAltitude( aPointAltitude, aPointAltitudeMode, 0, null, // Ground level 0 is default,
                                                        aPoint, aPointReference, altitude_mode );
    }

    // The matrix reference must be an ILcdModelReference, because a model point is needed to
    // receive the projected coordinates; any other reference fails with a ClassCastException.
    ILcdModelReference matrix_model_reference = (ILcdModelReference) aAltitudeMatrixViewReference;

    // Transform the incoming point to the matrix model reference.
    ILcd3DEditablePoint point = matrix_model_reference.makeModelPoint().cloneAs3DEditablePoint();
    // The point is projected before the altitude is looked up, so that the lookup and the stored
    // associated point both use matrix coordinates.
    GeoReferenceProjector.transformPoint( aPoint, aPointReference, aAltitudeMatrixViewReference, point );

    // For ABOVE_GROUND_LEVEL the given altitude is stored as is; every other mode is resolved
    // against the point's location in both references.
    double matrix_value = altitude;
    if ( !TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL.equals( altitude_mode ) ) {
      // Retrieve the altitude for the point.
      matrix_value = TLinTeaElevationUtil.retrieveAltitude( altitude, altitude_mode, aPoint, aPointReference, altitude_mode, point, aAltitudeMatrixViewReference );
    }
    // Create the altitude matrix view.
    ReferencedAltitudeMatrix matrix_view = new ReferencedAltitudeMatrix( new ReferencedCoverageMatrix(
        new CoverageGrid( 1, 1, matrix_value ), aAltitudeMatrixViewReference ), aAltitudeMatrixViewDescriptor, altitude_mode );
    // The single cell at (0, 0) keeps the projected location, not the location in the point's own
    // reference.
    matrix_view.setAssociatedPointX( 0, 0, point.getX() );
    matrix_view.setAssociatedPointY( 0, 0, point.getY() );

    return matrix_view;
  }

  /**
   * Creates an ILcdAltitudeMatrixView for the elevation path of the given ILcdPolyline.
   * The created view contains information about the altitudes along the path.
   *
   * @param aPolyline A polyline along which elevation must be found.
   * @param aPolylineReference The reference of the polyline.
   * @param aAltitudeProvider The altitude provider from which to get altitudes.
   * @param aStepSize The step size in between the samples taken from the given polyline.
   * @param aLineType The type of line to scan along.
   * @param aAltitudeMatrixViewDescriptor The altitude descriptor for the matrix view to retrieve.
   * @param aAltitudeMatrixViewReference The reference for the matrix view to retrieve.
   *
   * @return A matrix view containing the samples from the altitude provider, taking into account
   * the altitude descriptor.
   *
   * @throws TLcdOutOfBoundsException If any of the points on the given polyline cannot be
   * projected into the target reference, exception is thrown.
   *
   * @see ILcdAltitudeMatrixView
   * @see ILcdAltitudeProvider#retrieveAltitudeAt(ILcdPoint,ILcdGeoReference)
   * @see TLcdAltitudeDescriptor
   */
  public ILcdAltitudeMatrixView createPathAltitudeMatrixView( ILcdPolyline aPolyline,
                                                              ILcdGeoReference aPolylineReference,
                                                              ILcdAltitudeProvider aAltitudeProvider,
                                                              double aStepSize,
                                                              TLcdLineType aLineType,
                                                              TLcdAltitudeDescriptor aAltitudeMatrixViewDescriptor,
                                                              ILcdGeoReference aAltitudeMatrixViewReference )
      throws TLcdOutOfBoundsException {
    // Index 0 of the returned array is always the segment scanner and index 1 the distance
    // measure; this overload only needs the scanner.
    Object[] interpolation_items = createLineScanners( aLineType, aPolylineReference );
    ILcdSegmentScanner segment_scanner = (ILcdSegmentScanner) interpolation_items[0];

    PolylineScanner polyline_scanner = new PolylineScanner( segment_scanner );

    ReferencedAltitudeMatrix matrix_view = null;
    // A call that is interrupted still returns the matrix, and any cells not yet visited keep the
    // UNKNOWN_ELEVATION value.
    try {
      // Initialize a path altitude matrix view with the default value with default height.
      PointCounter function1 = new PointCounter();
      polyline_scanner.scanPolyline( aStepSize, aPolyline, function1 );
      int column_count = function1.getPointCount();
      // The path is stored as a single row with one column per sample, and every cell starts as
      // UNKNOWN_ELEVATION.
      matrix_view = new ReferencedAltitudeMatrix( new ReferencedCoverageMatrix(
          new CoverageGrid( 1, column_count, aAltitudeMatrixViewDescriptor.getSpecialValue( TLcdAltitudeInterpretation.UNKNOWN_ELEVATION ) ),
          aAltitudeMatrixViewReference ), aAltitudeMatrixViewDescriptor, aAltitudeProvider.getAltitudeMode() );

      PathAltitudeFunction function2 = new PathAltitudeFunction( matrix_view, aAltitudeProvider, aPolylineReference );
      polyline_scanner.scanPolyline( aStepSize, aPolyline, function2 );
    }
    catch ( WrappedOutOfBoundsException e1 ) {
      throw e1.getOutOfBoundsException();
    }
    catch ( InterruptedException e1 ) {
      // Nothing to do.
    }

    return matrix_view;
  }

  /**
   * Creates an ILcdAltitudeMatrixView for the elevation path of the given ILcdCurve.
   * The created view contains information about the altitudes along the path.
   *
   * @param aCurve A curve along which elevation must be computed. Note that if the given
   * curve is an ILcdCompositeCurve, a composite altitude matrix view is created. In all other cases,
   * this returns a normal {@link ILcdAltitudeMatrixView}.
   * @param aCurveReference The coordinate reference system of the curve.
   * @param aAltitudeProvider The altitude provider from which to get altitudes.
   * @param aStepSize The step size between the samples taken from the given ILcdCurve.
   * @param aAltitudeMatrixViewDescriptor The altitude descriptor for the matrix view to retrieve.
   * @param aAltitudeMatrixViewReference The reference for the matrix view to retrieve.
   *
   * @return A matrix view containing the samples from the altitude provider, taking into account
   * the altitude descriptor.
   *
   * @throws TLcdOutOfBoundsException If any of the points on the given curve cannot be
   * projected into the target reference, exception is thrown.
   *
   * @see ILcdAltitudeMatrixView
   * @see ILcdAltitudeProvider#retrieveAltitudeAt(ILcdPoint,ILcdGeoReference)
   * @see TLcdAltitudeDescriptor
   */
  public ILcdAltitudeMatrixView createPathAltitudeMatrixView( ILcdCurve aCurve,
                                                              ILcdGeoReference aCurveReference,
                                                              ILcdAltitudeProvider aAltitudeProvider,
                                                              double aStepSize,
                                                              TLcdAltitudeDescriptor aAltitudeMatrixViewDescriptor,
                                                              ILcdGeoReference aAltitudeMatrixViewReference )
      throws TLcdOutOfBoundsException {
    // A composite curve is split into its parts, and each part becomes its own row in a composite
    // view; any other curve is sampled by parameter along its whole length.
    if ( aCurve instanceof ILcdCompositeCurve ) {
      return createCompositeAltitudeMatrixView( (ILcdCompositeCurve) aCurve, aCurveReference, aAltitudeProvider,
                                                aStepSize, aAltitudeMatrixViewDescriptor, aAltitudeMatrixViewReference );
    }
    else {
      return createCurveAltitudeMatrixView( aCurve, aCurveReference, aAltitudeProvider, aStepSize,
                                            aAltitudeMatrixViewDescriptor, aAltitudeMatrixViewReference );
    }
  }

  /**
   * Creates an ILcdAltitudeMatrixView for the elevation path of the given ILcdPolyline, by
   * linearly interpolating between the height values of the points in the polyline. This works only
   * if the z-ordinate of the points in the polyline are well-defined.
   * The created view contains information about the interpolated altitudes along the path.
   *
   * @param aPolyline A polyline along which elevation must be found.
   * @param aPolylineReference The reference of the polyline.
   * @param aStepSize The step size in between the samples taken from the given polyline.
   * @param aLineType The type of line to scan along.
   * @param aAltitudeMatrixViewDescriptor The altitude descriptor for the matrix view to retrieve.
   * @param aAltitudeMatrixViewReference The reference for the matrix view to retrieve.
   *
   * @return A matrix view containing the samples from the linearly interpolated heights.
   *
   * @throws TLcdOutOfBoundsException If any of the points on the given polyline cannot be
   * projected into the target reference, exception is thrown.
   *
   * @see ILcdAltitudeMatrixView
   * @see TLcdAltitudeDescriptor
   */
  public ILcdAltitudeMatrixView createInterpolatedPathAltitudeMatrixView( ILcdPolyline aPolyline,
                                                                          ILcdGeoReference aPolylineReference,
                                                                          double aStepSize,
                                                                          TLcdLineType aLineType,
                                                                          TLcdAltitudeDescriptor aAltitudeMatrixViewDescriptor,
                                                                          ILcdGeoReference aAltitudeMatrixViewReference )
          throws TLcdOutOfBoundsException {
    // Here both items are used: the scanner picks the sample points, and the distance measure
    // gives each segment's length, which drives the interpolation.
    Object[] interpolation_items = createLineScanners( aLineType, aPolylineReference );
    ILcdSegmentScanner segment_scanner = (ILcdSegmentScanner) interpolation_items[0];
    DistanceMeasure distance_calculator = (DistanceMeasure) interpolation_items[1];
    PolylineScanner polyline_scanner = new PolylineScanner( segment_scanner );

    // Initialize a path altitude matrix view with the default value.
    ReferencedAltitudeMatrix matrix_view = null;
    try {
      PointCounter function1 = new PointCounter();
      polyline_scanner.scanPolyline( aStepSize, aPolyline, function1 );
      int column_count = function1.getPointCount();
      // The mode is always ABOVE_GEOID, because the heights come from the polyline's own z values
      // and not from an altitude provider.
      matrix_view = new ReferencedAltitudeMatrix( new ReferencedCoverageMatrix(
          new CoverageGrid( 1, column_count, aAltitudeMatrixViewDescriptor.getSpecialValue( TLcdAltitudeInterpretation.UNKNOWN_ELEVATION ) ),
          aAltitudeMatrixViewReference ), aAltitudeMatrixViewDescriptor, TLcdCoverageAltitudeMode.ABOVE_GEOID );

      // The constructor rejects polylines with fewer than two points; this happens after the
      // counting pass, so such a polyline still fails with an IllegalArgumentException.
      InterpolatedPathFunction function2 = new InterpolatedPathFunction( matrix_view, aPolyline, aPolylineReference, distance_calculator );
      polyline_scanner.scanPolyline( aStepSize, aPolyline, function2 );
    }
    catch ( WrappedOutOfBoundsException e ) {
      throw e.getOutOfBoundsException();
    }
    catch ( InterruptedException e1 ) {
      // Nothing to do.
    }

    return matrix_view;
  }

  /**
   * Creates an elevation matrix view for the given shape. The matrix view contains details
   * about the altitude of each point on a grid.
   *
   * @param aShape A shape for which an elevation matrix view has to be created.
   * @param aShapeReference The shape reference. It should be an {@link com.luciad.model.ILcdModelReference}.
   * @param aAltitudeProvider The altitude provider from which to get elevations.
   * @param aStepSize The distance between two consecutive points on the grid.
   * @param aAltitudeMatrixViewDescriptor The altitude descriptor for the matrix view to retrieve.
   * @param aAltitudeMatrixViewReference The reference for the matrix view to retrieve.
   *
   * @return A matrix view containing the samples from the altitude provider.
   *
   * @throws TLcdOutOfBoundsException if the bounds of the <code>aShape</code>
   * could not be computed.
   * @throws TLcdNoBoundsException if the shape has no bounds.
   *
   * @see ILcdAltitudeMatrixView
   */
  public ILcdAltitudeMatrixView createAreaAltitudeMatrixView( ILcdShape aShape,
                                                              ILcdGeoReference aShapeReference,
                                                              ILcdAltitudeProvider aAltitudeProvider,
                                                              double aStepSize,
                                                              TLcdAltitudeDescriptor aAltitudeMatrixViewDescriptor,
                                                              ILcdGeoReference aAltitudeMatrixViewReference )
      throws TLcdOutOfBoundsException, TLcdNoBoundsException {

    // Try to obtain bounds in the view reference.
    ILcdBounds bounds = GeoReferenceProjector.projectBounds( aShape.getBounds(), aShapeReference, aAltitudeMatrixViewReference );

    // Initiate the shape scanner.
    ShapeScanner shape_scanner = new ShapeScanner();
    // The factory's listeners are copied onto the scanner for the duration of one call and removed
    // again in the finally block, so the scanner never keeps them beyond this call.
    ILcdStatusListener[] status_listeners = fStatusEventSupport.getStatusListeners();
    if ( status_listeners != null ) {
      for ( int i = 0; i < status_listeners.length; i++ ) {
        shape_scanner.addStatusListener( status_listeners[i] );
      }
    }

    // Get the grid dimension
    int[] dimension = shape_scanner.computeGridDimensions( aStepSize, bounds, aAltitudeMatrixViewReference );

    // Initialize and fill the altitude matrix view.
    ReferencedAltitudeMatrix matrix_view = null;

    try {
      matrix_view = new ReferencedAltitudeMatrix( new ReferencedCoverageMatrix(
          new CoverageGrid( dimension[0], dimension[1], aAltitudeMatrixViewDescriptor.getSpecialValue( TLcdAltitudeInterpretation.UNKNOWN_ELEVATION ) ),
          aAltitudeMatrixViewReference ), aAltitudeMatrixViewDescriptor, aAltitudeProvider.getAltitudeMode() );

      ShapeAltitudeFunction function = new ShapeAltitudeFunction( matrix_view, aAltitudeProvider, aShape, aShapeReference );
      // The scanner must visit points in the order ShapeAltitudeFunction expects, running through
      // a whole column before moving to the next, because the function derives cell indices from
      // the visit count.
      shape_scanner.scanShape( aStepSize, bounds, aAltitudeMatrixViewReference, function );
    }
    catch ( WrappedOutOfBoundsException e ) {
      throw e.getOutOfBoundsException();
    }
    catch ( InterruptedException e1 ) {
      // Nothing to do.
    }
    finally {
      // This runs even when an exception is thrown or the scan is interrupted.
      if ( status_listeners != null ) {
        for ( int i = 0; i < status_listeners.length; i++ ) {
          shape_scanner.removeStatusListener( status_listeners[i] );
        }
      }
    }

    return matrix_view;
  }

  /**
   * Creates an elevation matrix view for the given shape. The matrix view contains details
   * about the altitude of each point on a grid.
   *
   * @param aShape A shape for which an elevation matrix view has to be created.
   * @param aShapeReference The shape reference. It should be an {@link com.luciad.model.ILcdModelReference}.
   * @param aAltitudeProvider The altitude provider from which to get elevations.
   * @param aRaster The raster used as the base for the grid of the generated altitude matrix view.
   * @param aRasterReference The reference of the raster. This is assumed to be the same as the
   * reference of the altitude matrix. If it is not, an IllegalArgumentException will be thrown.
   * @param aAltitudeMatrixViewDescriptor The altitude descriptor for the matrix view to retrieve.
   * @param aAltitudeMatrixViewReference The reference for the matrix view to retrieve.
   *
   * @return A matrix view containing the samples from the altitude provider.
   *
   * @throws TLcdOutOfBoundsException if the bounds of the <code>aShape</code>
   * could not be computed.
   * @throws TLcdNoBoundsException if the shape has no bounds.
   *
   * @see ILcdAltitudeMatrixView
   */
  public ILcdAltitudeMatrixView createAreaAltitudeMatrixView( ILcdShape aShape,
                                                              ILcdGeoReference aShapeReference,
                                                              ILcdAltitudeProvider aAltitudeProvider,
                                                              ILcdRaster aRaster,
                                                              ILcdGeoReference aRasterReference,
                                                              TLcdAltitudeDescriptor aAltitudeMatrixViewDescriptor,
                                                              ILcdGeoReference aAltitudeMatrixViewReference )
      throws TLcdOutOfBoundsException, TLcdNoBoundsException {

    // Check that the raster and the matrix view are in the same reference
    if ( aRasterReference != null && !aRasterReference.equals( aAltitudeMatrixViewReference ) ) {
      throw new IllegalArgumentException( "The raster and matrix references are required to be equal." ); //$NON-NLS-1$
    }

    // Try to obtain bounds in the view reference.
    ILcdBounds bounds = GeoReferenceProjector.projectBounds( aShape.getBounds(), aShapeReference, aAltitudeMatrixViewReference );

    // Initiate the shape scanner.
    ShapeRasterScanner shape_scanner = new ShapeRasterScanner( aRaster, aRasterReference );
    ILcdStatusListener[] status_listeners = fStatusEventSupport.getStatusListeners();
    if ( status_listeners != null ) {
      for ( int i = 0; i < status_listeners.length; i++ ) {
        shape_scanner.addStatusListener( status_listeners[i] );
      }
    }

    // Get the grid dimension
    int[] dimension = shape_scanner.getGridDimensions( bounds, aAltitudeMatrixViewReference );

    // Initialize and fill the altitude matrix view.
    ReferencedAltitudeMatrix matrix_view = null;

    try {
      matrix_view = new ReferencedAltitudeMatrix( new ReferencedCoverageMatrix(
          new CoverageGrid( dimension[0], dimension[1], aAltitudeMatrixViewDescriptor.getSpecialValue( TLcdAltitudeInterpretation.UNKNOWN_ELEVATION ) ),
          aAltitudeMatrixViewReference ), aAltitudeMatrixViewDescriptor, aAltitudeProvider.getAltitudeMode() );

      ShapeAltitudeFunction function = new ShapeAltitudeFunction( matrix_view, aAltitudeProvider, aShape, aShapeReference );
      // The same column-by-column visit order as in the step-size variant is required here,
      // because ShapeAltitudeFunction is shared between the two.
      shape_scanner.scan( bounds, aAltitudeMatrixViewReference, function );
    }
    catch ( WrappedOutOfBoundsException e ) {
      throw e.getOutOfBoundsException();
    }
    catch ( InterruptedException e1 ) {
      // Nothing to do.
    }
    finally {
      if ( status_listeners != null ) {
        for ( int i = 0; i < status_listeners.length; i++ ) {
          shape_scanner.removeStatusListener( status_listeners[i] );
        }
      }
    }

    return matrix_view;
  }

  private ILcdAltitudeMatrixView createCurveAltitudeMatrixView( ILcdCurve aCurve,
                                                                ILcdGeoReference aCurveReference,
                                                                ILcdAltitudeProvider aAltitudeProvider,
                                                                double aStepSize,
                                                                TLcdAltitudeDescriptor aAltitudeMatrixViewDescriptor,
                                                                ILcdGeoReference aAltitudeMatrixViewReference )
      throws TLcdOutOfBoundsException {
    // A start event is sent before sampling begins, and a final event in the finally block, so
    // listeners always get a closing event, even after an interrupt or a projection failure.
    fStatusEventSupport.fireStatusEvent( new TLcdStatusEvent( this, 1, "Scanning curve...", 0 ) ); //$NON-NLS-1$

    // The sample count is the 2D length divided by the step size, rounded up: a length of 95 with
    // a step of 10 gives 10 samples.
    int point_count = (int) Math.ceil( aCurve.getLength2D( 0, 1 ) / aStepSize );
    // Progress is reported about PROGRESS_STEPS times: 1000 samples give a status step of 20, and
    // fewer than 50 samples report on every sample.
    int status_step = Math.max( point_count / PROGRESS_STEPS, 1 );

    // Initialize a path altitude matrix view with the default value with default height.
    ReferencedAltitudeMatrix matrix_view = null;

    try {
      matrix_view = new ReferencedAltitudeMatrix( new ReferencedCoverageMatrix(
          new CoverageGrid( 1, point_count, aAltitudeMatrixViewDescriptor.getSpecialValue( TLcdAltitudeInterpretation.UNKNOWN_ELEVATION ) ),
          aAltitudeMatrixViewReference ), aAltitudeMatrixViewDescriptor, aAltitudeProvider.getAltitudeMode() );

      ILcdModelReference curve_reference = (ILcdModelReference) aCurveReference;
      ILcdModelReference matrix_view_reference = (ILcdModelReference) aAltitudeMatrixViewReference;

      ILcd3DEditablePoint curve_point = curve_reference.makeModelPoint().cloneAs3DEditablePoint();
      ILcd3DEditablePoint matrix_point = matrix_view_reference.makeModelPoint().cloneAs3DEditablePoint();

      // The samples are spaced evenly in curve parameter from 0 to 1, and both ends are included:
      // 10 samples give a spacing of 1/9.
      double step_size = point_count > 1 ? 1 / (double) ( point_count - 1 ) : 0;
      for ( int i = 0; i < point_count; i++ ) {
        aCurve.computePointSFCT( i * step_size, curve_point );
        // Each parameter point is projected to the matrix reference before the lookup, so the
        // provider always gets matrix coordinates.
        GeoReferenceProjector.transformPoint( curve_point, aCurveReference, aAltitudeMatrixViewReference, matrix_point );

        matrix_view.setAssociatedPointX( 0, i, matrix_point.getX() );
        matrix_view.setAssociatedPointY( 0, i, matrix_point.getY() );

        double altitude = aAltitudeProvider.retrieveAltitudeAt( matrix_point, aAltitudeMatrixViewReference );
        // A special provider value is mapped by its interpretation onto the matrix descriptor's
        // special value.
        if ( aAltitudeProvider.getAltitudeDescriptor().isSpecialValue( altitude ) ) {
          altitude = matrix_view.getAltitudeDescriptor().getSpecialValue( aAltitudeProvider.getAltitudeDescriptor().getSpecialValueInterpretation( altitude ) );
        }
        matrix_view.setValue( 0, i, altitude );
        // The interrupt flag is only checked on progress steps, so an interrupt can take up to one
        // status step of samples to take effect. When it does, the remaining cells keep
        // UNKNOWN_ELEVATION.
        if ( i % status_step == 0 ) {
          if ( fStatusEventSupport != null ) {
            // The fraction is i divided by status_step times PROGRESS_STEPS: with a status step of
            // 20, sample 500 reports 0.5.
            fStatusEventSupport.fireStatusEvent( new TLcdStatusEvent( this, 3, "Scanning curve...",
                                                                      i / ( (double) status_step * PROGRESS_STEPS ) ) );
          }

          if ( Thread.currentThread().isInterrupted() ) {
            throw new InterruptedException();
          }
        }
      }
    }
    catch ( InterruptedException e1 ) {
      // Nothing to do.
    }
    finally {
      fStatusEventSupport.fireStatusEvent( new TLcdStatusEvent( this, 2, "Done scanning curve!", 0 ) ); //$NON-NLS-1$
    }

    return matrix_view;
  }

  private ILcdAltitudeMatrixView createCompositeAltitudeMatrixView( ILcdCompositeCurve aCurve,
                                                                    ILcdGeoReference aCurveReference,
                                                                    ILcdAltitudeProvider aAltitudeProvider,
                                                                    double aStepSize,
                                                                    TLcdAltitudeDescriptor aAltitudeMatrixViewDescriptor,
                                                                    ILcdGeoReference aAltitudeMatrixViewReference )
      throws TLcdOutOfBoundsException {
    // Each part goes back through createPathAltitudeMatrixView, so a part that is itself composite
    // is expanded in turn.
    List<ILcdAltitudeMatrixView> matrices = new ArrayList<>();
    List<ILcdCurve> curves = aCurve.getCurves();
    for ( int i = 0; i < curves.size(); i++ ) {
      matrices.add( createPathAltitudeMatrixView( curves.get( i ), aCurveReference, aAltitudeProvider, aStepSize,
                                                  aAltitudeMatrixViewDescriptor, aAltitudeMatrixViewReference ) );
    }
    return new CompositeAltitudeMatrixView( matrices, aAltitudeMatrixViewReference, aAltitudeMatrixViewDescriptor,
                                            aAltitudeProvider.getAltitudeMode() );
  }

  /**
   * The reference must match the line type: geodetic, rhumb line and great circle lines need a
   * geodetic reference, and cartesian lines need a grid reference; a mismatch throws an
   * IllegalArgumentException. The great-circle scanner is given no reference at all.
   */
  private static Object[] createLineScanners( TLcdLineType aLineType, ILcdGeoReference aLineReference ) {
    Object segment_scanner;
    DistanceMeasure aDistanceCalculator;
    if ( aLineType == TLcdLineType.GEODETIC ) {
      segment_scanner = new TLcdGeodeticSegmentScanner();
      aDistanceCalculator = new GeodesicDistance();
      if ( aLineReference instanceof ILcdGeodeticReference ) {
        ( (TLcdGeodeticSegmentScanner) segment_scanner ).setGeodeticReference( (ILcdGeodeticReference) aLineReference );
      }
      else {
        throw new IllegalArgumentException( "The polyline reference should be a geodetic reference in case of a geodetic line type." ); //$NON-NLS-1$
      }
    }
    else if ( aLineType == TLcdLineType.RHUMBLINE ) {
      segment_scanner = new TLcdRhumblineSegmentScanner();
      aDistanceCalculator = new RhumbLineDistanceCalculator();
      if ( aLineReference instanceof ILcdGeodeticReference ) {
        ( (TLcdRhumblineSegmentScanner) segment_scanner ).setGeodeticReference( (ILcdGeodeticReference) aLineReference );
      }
      else {
        throw new IllegalArgumentException( "The polyline reference should be a geodetic reference in case of a rhumbline type." ); //$NON-NLS-1$
      }
    }
    else if ( aLineType == TLcdLineType.GREATCIRCLE ) {
      // The great-circle scanner stops short of a segment's end vertex, so that vertex is added:
      // InterpolatedPathFunction only moves on to the next segment on reaching it.
      segment_scanner = new SphericalSegmentScanner() {
        @Override
        public void scanSegment( double aStep, ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdOnPointFunction aFunction ) {
          super.scanSegment( aStep, aStartPoint, aEndPoint, aFunction );
          aFunction.applyOnPoint( aEndPoint );
        }
      };
      aDistanceCalculator = new SphericalDistance();
      if ( !( aLineReference instanceof ILcdGeodeticReference ) ) {
        throw new IllegalArgumentException( "The polyline reference should be a geodetic reference in case of a great circle line type." ); //$NON-NLS-1$
      }
    }
    else if ( aLineType == TLcdLineType.CARTESIAN ) {
      segment_scanner = new TLcdGridSegmentScanner();
      aDistanceCalculator = new GridDistance();
      if ( aLineReference instanceof ILcdGridReference ) {
        ( (TLcdGridSegmentScanner) segment_scanner ).setGridReference( (ILcdGridReference) aLineReference );
      }
      else {
        throw new IllegalArgumentException( "The polyline reference should be a grid reference in case of a cartesian line type." ); //$NON-NLS-1$
      }
    }
    else {
      // Any line type other than the four handled ones, null included, ends up here.
      throw new NullPointerException( "The line type cannot be null." ); //$NON-NLS-1$
    }
    return new Object[]{segment_scanner, aDistanceCalculator};
  }

  // Helper classes

  private static class PointCounter implements ILcdOnPointFunction {

    private int pointCount = 0;

    public PointCounter() {
    }

    public boolean applyOnPoint( ILcdPoint aPoint ) {
      pointCount++;
      return true;
    }

    public int getPointCount() {
      return pointCount;
    }
  }

  /**
   * This fills the one-row path matrix in visit order, so it expects exactly as many points as the
   * counting pass produced.
   */
  private static class PathAltitudeFunction implements ILcdOnPointFunction {

    private ReferencedAltitudeMatrix matrixView;
    private ILcdAltitudeProvider altitudeProvider;
    private ILcdGeoReference polylineReference;
    private int pointIndex = 0;
    private ILcd3DEditablePoint point;
    private ILcdGeoReference reference;

    public PathAltitudeFunction( ReferencedAltitudeMatrix aAltitudeMatrixView,
                                 ILcdAltitudeProvider aAltitudeProvider,
                                 ILcdGeoReference aPolylineReference ) {
      this.matrixView = aAltitudeMatrixView;
      this.altitudeProvider = aAltitudeProvider;
      this.polylineReference = aPolylineReference;
      reference = matrixView.getReference();
      // The reusable point is made from the matrix reference, which must therefore be an
      // ILcdModelReference.
      point = ( (ILcdModelReference) reference ).makeModelPoint().cloneAs3DEditablePoint();
    }

    public boolean applyOnPoint( ILcdPoint aPoint ) {
      try {
        GeoReferenceProjector.transformPoint( aPoint, polylineReference, reference, point );
      }
      catch ( TLcdOutOfBoundsException e1 ) {
        throw new WrappedOutOfBoundsException( e1 );
      }

      double altitude = altitudeProvider.retrieveAltitudeAt( point, reference );
      if ( altitudeProvider.getAltitudeDescriptor().isSpecialValue( altitude ) ) {
        // A special value is mapped by its interpretation onto the matrix descriptor's special
        // value, so the matrix only holds values that its own descriptor defines.
        altitude = matrixView.getAltitudeDescriptor().getSpecialValue( altitudeProvider.getAltitudeDescriptor().getSpecialValueInterpretation( altitude ) );
      }

      matrixView.setAssociatedPointX( 0, pointIndex, point.getX() );
      matrixView.setAssociatedPointY( 0, pointIndex, point.getY() );
      matrixView.setValue( 0, pointIndex, altitude );

      // Increment the point index.
      pointIndex++;

      return true;
    }
  }

  /**
   * This interpolates the z values along each polyline segment, keeping track of the current
   * segment and the distance already covered within it.
   */
  private static class InterpolatedPathFunction implements ILcdOnPointFunction {

    private ReferencedAltitudeMatrix matrixView;
    /**
     * The heights are calculated from the segment's start and end points, so this only makes sense
     * when the polyline's z values are set.
     */
    private PathAltitudeProvider altitudeCalculator = new LinearPathAltitudeProvider();
    private ILcdPolyline fPolyline;
    private ILcdGeoReference polylineReference;
    private DistanceMeasure distanceCalculator;
    private int pointIndex = 0;
    private int segmentIndex = 0;
    private ILcdPoint startPoint;
    private ILcdPoint endPoint;
    private double segmentLength;
    private ILcd3DEditablePoint point;
    private ILcdGeoReference reference;

    public InterpolatedPathFunction( ReferencedAltitudeMatrix aAltitudeMatrixView,
                                     ILcdPolyline aPolyline,
                                     ILcdGeoReference aPolylineReference,
                                     DistanceMeasure aDistanceCalculator ) {
      if ( aPolyline.getPointCount() < 2 ) {
        throw new IllegalArgumentException( "Polyline should at least contain two points iso " + aPolyline.getPointCount() ); //$NON-NLS-1$
      }
      this.matrixView = aAltitudeMatrixView;
      this.fPolyline = aPolyline;
      this.polylineReference = aPolylineReference;
      this.distanceCalculator = aDistanceCalculator;
      updateSegment();
      reference = matrixView.getReference();
      point = ( (ILcdModelReference) reference ).makeModelPoint().cloneAs3DEditablePoint();
    }

    public boolean applyOnPoint( ILcdPoint aPoint ) {
      try {
        GeoReferenceProjector.transformPoint( aPoint, polylineReference, reference, point );
      }
      catch ( TLcdOutOfBoundsException e ) {
        throw new WrappedOutOfBoundsException( e );
      }

      // The end of a segment is recognised by an exact match of x and y with the segment's end
      // vertex, so the scanner must emit each vertex with unchanged coordinates.
      boolean is_end_point = aPoint.getX() == endPoint.getX() && aPoint.getY() == endPoint.getY();
      // The distance within a segment is measured from its start vertex, because not every scanner
      // spaces its samples exactly one step apart. At the end vertex the measured segment length is
      // used.
      double distance = is_end_point ? segmentLength : distanceCalculator.measure( startPoint, aPoint, polylineReference );

      double altitude = altitudeCalculator.altitudeBetween( aPoint, polylineReference, segmentIndex, startPoint, endPoint, distance, segmentLength );
      if ( altitudeCalculator.getAltitudeDescriptor().isSpecialValue( altitude ) ) {
        altitude = matrixView.getAltitudeDescriptor().getSpecialValue( altitudeCalculator.getAltitudeDescriptor().getSpecialValueInterpretation( altitude ) );
      }

      matrixView.setAssociatedPointX( 0, pointIndex, point.getX() );
      matrixView.setAssociatedPointY( 0, pointIndex, point.getY() );
      matrixView.setValue( 0, pointIndex, altitude );

      // Increment the segment and point indices.
      if ( is_end_point ) {
        // Increment the segment index.
        segmentIndex++;
        // A polyline with n points has n - 1 segments; after the last one the segment is no longer
        // updated, so getPoint is never asked for index n.
        if ( segmentIndex != fPolyline.getPointCount() - 1 ) {
          updateSegment();
        }
      }
      // Increment the point index.
      pointIndex++;

      return true;
    }

    /**
     * This starts a segment and measures its length with the measure that matches
     * the line type.
     */
    private void updateSegment() {
      startPoint = fPolyline.getPoint( segmentIndex );
      endPoint = fPolyline.getPoint( segmentIndex + 1 );
      segmentLength = distanceCalculator.measure( startPoint, endPoint, polylineReference );
    }
  }

  /**
   * This stacks the part matrices vertically: each part adds its rows, and the widest part sets
   * the column count. Cells are passed on to the part matrix with the row shifted back by that
   * part's offset.
   */
  private static class CompositeAltitudeMatrixView implements ILcdAltitudeMatrixView {

    private List<ILcdAltitudeMatrixView> matrixViews;
    private ILcdGeoReference reference;
    private TLcdAltitudeDescriptor altitudeDescriptor;
    private TLcdCoverageAltitudeMode altitudeMode;

    private int columnCount = 0;
    private int rowCount = 0;

    private int[] rowOffsets = null;

    public CompositeAltitudeMatrixView( List<ILcdAltitudeMatrixView> aAltitudeMatrixViewList,
                                        ILcdGeoReference aAltitudeMatrixViewReference,
                                        TLcdAltitudeDescriptor aAltitudeDescriptor,
                                        TLcdCoverageAltitudeMode aAltitudeMode ) {
      matrixViews = aAltitudeMatrixViewList;
      reference = aAltitudeMatrixViewReference;
      altitudeDescriptor = aAltitudeDescriptor;
      altitudeMode = aAltitudeMode;

      // rowOffsets[i] is the first composite row of part i: parts with 1, 1 and 1 rows give the
      // offsets 0, 1 and 2 and a row count of 3.
      rowOffsets = new int[matrixViews.size()];
      for ( int i = 0; i < matrixViews.size(); i++ ) {
        rowOffsets[i] = rowCount;
        ILcdAltitudeMatrixView matrix_view = matrixViews.get( i );
        columnCount = Math.max( columnCount, matrix_view.getColumnCount() );
        rowCount += matrix_view.getRowCount();
      }
    }

    public int getRowCount() {
      return rowCount;
    }

    public int getColumnCount() {
      return columnCount;
    }

    public double getValue( int aColumnIndex, int aRowIndex ) {
      int index = findMatrixIndex( aColumnIndex, aRowIndex );
      return matrixViews.get( index ).getValue( aColumnIndex, aRowIndex - rowOffsets[index] );
    }

    public double retrieveAssociatedPointX( int aColumnIndex, int aRowIndex ) {
      int index = findMatrixIndex( aColumnIndex, aRowIndex );
      return matrixViews.get( index ).retrieveAssociatedPointX( aColumnIndex, aRowIndex - rowOffsets[index] );
    }

    public double retrieveAssociatedPointY( int aColumnIndex, int aRowIndex ) {
      int index = findMatrixIndex( aColumnIndex, aRowIndex );
      return matrixViews.get( index ).retrieveAssociatedPointY( aColumnIndex, aRowIndex - rowOffsets[index] );
    }

    public ILcdGeoReference getReference() {
      return reference;
    }

    public TLcdAltitudeDescriptor getAltitudeDescriptor() {
      return altitudeDescriptor;
    }

    public TLcdCoverageAltitudeMode getAltitudeMode() {
      return altitudeMode;
    }

    /**
     * The part is the one before the first offset that exceeds the row: with the offsets 0, 1 and
     * 2, row 1 maps to part 1. Rows at or past the last offset map to the last part while they are
     * below the row count.
     */
    private int findMatrixIndex( int aColumnIndex, int aRowIndex ) {
      for ( int i = 0; i < rowOffsets.length; i++ ) {
        if ( aRowIndex < rowOffsets[i] ) {
          return i - 1;
        }
      }

      if ( aRowIndex < rowCount ) {
        return rowOffsets.length - 1;
      }

      throw new IndexOutOfBoundsException( "Index out of bounds: " + aRowIndex + " should be less than " + rowCount );
    }
  }

  /**
   * For each grid point visited, this stores the provider's altitude if the point lies inside the
   * shape, and the OUTSIDE_SHAPE value otherwise.
   */
  private static class ShapeAltitudeFunction implements ILcdOnPointFunction {

    private ReferencedAltitudeMatrix matrixView;
    private ILcdAltitudeProvider altitudeProvider;
    private double outsideValue;
    private ILcdShape shape;
    private ILcdGeoReference shapeReference;
    private ILcd3DEditablePoint point;

    private int pointIndex = 0;

    public ShapeAltitudeFunction( ReferencedAltitudeMatrix aAltitudeMatrixView,
                                  ILcdAltitudeProvider aAltitudeProvider,
                                  ILcdShape aShape,
                                  ILcdGeoReference aShapeReference ) {
      this.matrixView = aAltitudeMatrixView;
      this.altitudeProvider = aAltitudeProvider;
      this.outsideValue = matrixView.getAltitudeDescriptor().getSpecialValue( TLcdAltitudeInterpretation.OUTSIDE_SHAPE );
      this.shape = aShape;
      this.shapeReference = aShapeReference;
      // The reusable point is made from the shape reference, because each grid point is projected
      // into the shape's reference for the containment test.
      point = ( (ILcdModelReference) shapeReference ).makeModelPoint().cloneAs3DEditablePoint();
    }

    public boolean applyOnPoint( ILcdPoint aPoint ) {
      try {
        GeoReferenceProjector.transformPoint( aPoint, matrixView.getReference(), shapeReference, point );
      }
      catch ( TLcdOutOfBoundsException e ) {
        throw new WrappedOutOfBoundsException( e );
      }

      // The cell follows from the visit count, filling one column at a time: with 4 rows, the
      // tenth point (index 9) goes to column 2, row 1.
      int col_index = pointIndex / matrixView.getRowCount();
      int row_index = pointIndex % matrixView.getRowCount();

      // The associated point is the grid point in matrix coordinates, not the projected copy.
      matrixView.setAssociatedPointX( col_index, row_index, aPoint.getX() );
      matrixView.setAssociatedPointY( col_index, row_index, aPoint.getY() );

      if ( shape.contains2D( point ) ) {
        // The altitude is asked for in matrix coordinates; the projected point is only used for
        // the containment test.
        double altitude = altitudeProvider.retrieveAltitudeAt( aPoint, matrixView.getReference() );
        if ( altitudeProvider.getAltitudeDescriptor().isSpecialValue( altitude ) ) {
          altitude = matrixView.getAltitudeDescriptor().getSpecialValue( altitudeProvider.getAltitudeDescriptor().getSpecialValueInterpretation( altitude ) );
        }
        matrixView.setValue( col_index, row_index, altitude );
      }
      else {
        matrixView.setValue( col_index, row_index, outsideValue );
      }

      pointIndex++;
      return true;
    }
  }

  /**
   * This carries the checked projection failure out of applyOnPoint, whose signature allows no
   * checked exception; the create methods catch it and throw the original exception again.
   */
  private static class WrappedOutOfBoundsException extends RuntimeException {

    private TLcdOutOfBoundsException outOfBoundsException;

    public WrappedOutOfBoundsException( TLcdOutOfBoundsException aOutOfBoundsException ) {
      outOfBoundsException = aOutOfBoundsException;
    }

    public TLcdOutOfBoundsException getOutOfBoundsException() {
      return outOfBoundsException;
    }
  }
}
