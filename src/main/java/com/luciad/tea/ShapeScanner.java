package com.luciad.tea;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdShape;
import com.luciad.shape.shape2D.TLcdXYBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.ILcdOnPointFunction;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.TLcdStatusEventSupport;

/**
 * Scans a shape's bounds on a regular grid, spacing points by a step in meters, and reports its
 * progress to status listeners.
 */
class ShapeScanner {

  /**
   * Points are kept this far inside the bounds so that the edge samples fall within the bounds and
   * not exactly on their border.
   */
  private static final double EPSILON = 0.0000000001;

  private static final int STATUS_STEPS = 50;

  private TLcdStatusEventSupport fStatusEventSupport;

  public ShapeScanner() {
  }

  /**
   * Scans the bounds of a shape on a regular grid. This method will call the
   * <code>applyOnPoint</code> method on the given function object for every grid point
   * inside the bounds of the given shape.
   *
   * @param aStepSize the step size between neighbouring points
   * @param aShape             the shape to scan
   * @param aShapeReference                the shape reference
   * @param aOnPointFunction                  the function to apply on each of the grid points.
   * @return true.
   * @throws InterruptedException if the current thread has been interrupted.
   */
  public boolean scanShape( double aStepSize, ILcdShape aShape, ILcdGeoReference aShapeReference, ILcdOnPointFunction aOnPointFunction ) throws InterruptedException {

    // A single point is moved and reused for every sample, so the function must copy it if it
    // wants to keep it.
    ILcd3DEditablePoint shape_point = ( (ILcdModelReference) aShapeReference ).makeModelPoint().cloneAs3DEditablePoint();

    int[] dimension = computeGridDimensions( aStepSize, aShape, aShapeReference );
    int col_count = dimension[0];
    int row_count = dimension[1];

    // keep the grid points a small epsilon inside the bounds
    ILcdBounds bounds = aShape.getBounds();
    double fXStart = bounds.getLocation().getX() + EPSILON;
    double fYStart = bounds.getLocation().getY() + EPSILON;
    // computeGridDimensions returns at least 2 columns and 2 rows, so these divisions never divide
    // by zero. For example, a 100 m width with a 30 m step gives 3 + 2 = 5 columns and 4
    // intervals.
    double fXFactor = ( bounds.getWidth() - ( 2 * EPSILON ) ) / ( col_count - 1 );
    double fYFactor = ( bounds.getHeight() - ( 2 * EPSILON ) ) / ( row_count - 1 );

    if ( fStatusEventSupport != null ) {
      fStatusEventSupport.fireStatusEvent( new TLcdStatusEvent( this, 1, "Started scanning" , 0.0 ) );
    }

    try {
      // Status events and interrupt checks happen about STATUS_STEPS times per scan. For example,
      // 200 columns give a step of 4, so they occur on every fourth column.
      int status_step = Math.max( col_count / STATUS_STEPS, 1 );
      for ( int col = 0; col < col_count; col++ ) {
        for ( int row = 0; row < row_count; row++ ) {
          shape_point.move2D( fXStart + ( fXFactor * col ), fYStart + ( fYFactor * row ) );
          aOnPointFunction.applyOnPoint( shape_point );
        }
        if ( col % status_step == 0 ) {
          if ( fStatusEventSupport != null ) {
            // Progress is approximate: with 200 columns the last reported value is 196 / 200 =
            // 0.98.
            fStatusEventSupport.fireStatusEvent( new TLcdStatusEvent( this, 3, "Scanning...", col / ( status_step * (double) STATUS_STEPS ) ) );
          }
          if ( Thread.currentThread().isInterrupted() ) {
            throw new InterruptedException();
          }
        }
      }
    }
    finally {
      // The end event is fired even when the scan is interrupted or the function throws.
      if ( fStatusEventSupport != null ) {
        fStatusEventSupport.fireStatusEvent( new TLcdStatusEvent( this, 2, "Ended scanning" ) );
      }
    }
    return true;
  }

  /**
   * Removes the status listener from this class.
   *
   * @param aStatusListener the status listener that should be removed.
   */
  public void removeStatusListener( ILcdStatusListener aStatusListener ) {
    if ( fStatusEventSupport != null ) {
      fStatusEventSupport.removeStatusListener( aStatusListener );
    }
  }

  /**
   * Adds a status listener to this class. This scanner will notify the
   * status listeners when the scan starts, progresses and ends.
   *
   * @param aStatusListener the status listener.
   */
  public void addStatusListener( ILcdStatusListener aStatusListener ) {
    if ( fStatusEventSupport == null ) {
      fStatusEventSupport = new TLcdStatusEventSupport();
    }
    fStatusEventSupport.addStatusListener( aStatusListener );
  }

  /**
   * Compute the grid dimensions for a given step size, shape, and reference. The step size
   * is expressed in meters.
   *
   * @param aStepSize the step size of the grid to create.
   * @param aShape the given shape.
   * @param aShapeReference the shape reference.
   * @return an array containing the column count and the row count in the array.
   */
  int[] computeGridDimensions( double aStepSize, ILcdShape aShape, ILcdGeoReference aShapeReference ) {
    ILcdBounds bounds_in_meters = getBoundsInMeters( aShape, aShapeReference );
    // get the dimensions of the grid to be created inside the bounds of the shape
    int col_count = (int) ( bounds_in_meters.getWidth() / aStepSize ) + 2;
    int row_count = (int) ( bounds_in_meters.getHeight() / aStepSize ) + 2;
    return new int[] { col_count, row_count };
  }

  /**
   * Compute the bounds of a shape in meters, with the location of the returned
   * bounds at 0,0.
   *
   * @param aShape          the shape.
   * @param aShapeReference the shape reference.
   * @return the bounds.
   */
  private static ILcdBounds getBoundsInMeters( ILcdShape aShape, ILcdGeoReference aShapeReference ) {
    double bounds_width_in_meters = 0;
    double bounds_height_in_meters = 0;

    ILcdBounds bounds = aShape.getBounds();
    ILcdPoint location = bounds.getLocation();

    if ( aShapeReference instanceof ILcdGeodeticReference ) {
      ILcdEllipsoid ellipsoid = aShapeReference.getGeodeticDatum().getEllipsoid();
      bounds_height_in_meters = ellipsoid.geodesicDistance( location.getX(), location.getY(), location.getX(), location.getY() + bounds.getHeight() );
      double y;
      // Width is measured at the latitude nearest the equator, meaning 0 if the bounds cross it.
      // This gives the widest east-west extent and so the densest column count.
      if ( location.getY() <= 0 && location.getY() + bounds.getHeight() >= 0 ) {
        y = 0;
      }
      else {
        y = Math.min( Math.abs( location.getY() + bounds.getHeight() ), Math.abs( location.getY() ) );
      }

      // Half the width is measured and then doubled, which keeps each geodesic below 180 degrees
      // of longitude.
      bounds_width_in_meters = 2 * ( ellipsoid.geodesicDistance( location.getX(), y, location.getX() + bounds.getWidth() / 2, y ) );

    }
    else if ( aShapeReference instanceof ILcdGridReference ) {
      ILcdGridReference grid_reference = (ILcdGridReference) aShapeReference;
      double uom = grid_reference.getUnitOfMeasure();

      // For other reference types the size stays 0, which gives a 2 by 2 grid.
      bounds_width_in_meters = aShape.getBounds().getWidth() * uom;
      bounds_height_in_meters = aShape.getBounds().getHeight() * uom;
    }

    return new TLcdXYBounds( 0, 0, bounds_width_in_meters, bounds_height_in_meters );
  }

}
