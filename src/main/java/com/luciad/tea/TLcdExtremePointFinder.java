package com.luciad.tea;

import com.luciad.geometry.cartesian.TLcdCartesian;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.shape.ILcdMatrixView;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.TLcdStatusEventSupport;

import java.awt.Point;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

/**
 * Class that helps to identify peaks in a raster map, i.e. extreme points from a set of grid points with an associated scalar value. These are typically points in a DEM map with a maximum/minimum z value.
 * 
 * Important: this class is not thread-safe!
 */
public class TLcdExtremePointFinder {

  /**
   * Represents a type of extreme points to look for in a raster map.
   */
  public static final class Type {

    /**
     * Constant used to look for the highest points. This assumes that the Z value of the points returned by the
     * {@link ILcdMatrixView} is some height value (e.g. the point altitude).
     */
    public static final Type HIGHEST_POINTS = new Type( "Highest points" );
    /**
     * Constant used to look for the lowest points. This assumes that the Z value of the points returned by the
     * {@link ILcdMatrixView} is some height value (e.g. the point altitude).
     */
    public static final Type LOWEST_POINTS = new Type( "Lowest points" );

    private String fName;

    private Type( String aName ) {
      fName = aName;
    }

    @Override
    public String toString() {
      return fName;
    }
  }

  private ILcdReferencedMatrixView matrixView;

  // prototype point, cloned to create the resulting peak points
  private ILcdPoint modelPoint;

  private Object[] maximaCache;
  private Object[] minimaCache;

  private TLcdStatusEventSupport fStatusEventSupport = new TLcdStatusEventSupport();

  public TLcdExtremePointFinder() {
  }

  public TLcdExtremePointFinder( ILcdReferencedMatrixView aReferencedMatrixView ) {
    matrixView = aReferencedMatrixView;
    // The prototype point is taken from the reference's model point, which requires the reference
    // to also be an ILcdModelReference.
    modelPoint = aReferencedMatrixView != null ? ( (ILcdModelReference) aReferencedMatrixView.getReference() ).makeModelPoint() : null;
  }

  /**
   * Remove as status listener.
   */
  public void removeStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.removeStatusListener( aStatusListener );
  }

  /**
   * Add as status listener.
   */
  public void addStatusListener( ILcdStatusListener aStatusListener ) {
    fStatusEventSupport.addStatusListener( aStatusListener );
  }

  /**
   * Fires the given status event.
   */
  private void fireStatusEvent( TLcdStatusEvent aStatusEvent ) {
    fStatusEventSupport.fireStatusEvent( aStatusEvent );
  }


  /**
   * Get the {@link ILcdReferencedMatrixView} used by this instance.
   * 
   * @return the {@link ILcdReferencedMatrixView} used by this instance, possibly <code>null</code>.
   */
  public ILcdReferencedMatrixView getReferencedMatrixView() {
    return matrixView;
  }

  /**
   * Set the {@link ILcdReferencedMatrixView} to use for this instance.
   * 
   * @param aReferencedMatrixView base map for the peaks.
   */
  public void setReferencedMatrixView( ILcdReferencedMatrixView aReferencedMatrixView ) {
    matrixView = aReferencedMatrixView;
    modelPoint = aReferencedMatrixView != null ? ( (ILcdModelReference) aReferencedMatrixView.getReference() ).makeModelPoint() : null;
    clearCache();
  }

  /**
   * Clear the cached computation results.
   * 
   * Call this when the matrix view changed its underlying values. The computed local extrema are cached for reuse.
   */
  public void clearCache() {
    this.maximaCache = null;
    this.minimaCache = null;
  }

  /**
   * Find a specific number of peaks.
   * 
   * @param aExtremePointMode the type of extreme points to return.
   * @param aRequestedPointCount the number of peaks to find.
   * @param aMinValueSeparation the minimum elevation of a peak first grid cell, compared to a neighbor. This neighbor and its neighbors,
   *        with values greater than this one (plus/minus the threshold), are merged into the peak. These values must be positive, or the
   *        special value POSITIVE_INFINITY for a disabled threshold.
   * @param aMinDistanceSeparation the minimum radial distance of a peak second grid cell, compared to a neighbor. This neighbor and its
   *        neighbors, with values greater than this one (plus/minus the threshold), are merged into the peak. These values must be
   *        positive, or use the special value POSITIVE_INFINITY for a disabled threshold.
   * @return A list of peak locations, as ILcdPoint. The point Z-values are the elevation of the peak.
   */
  public List findExtremePoints( Type aExtremePointMode,
                                 int aRequestedPointCount,
                                 double aMinValueSeparation,
                                 double aMinDistanceSeparation ) {
    if ( matrixView == null ) {
      throw new IllegalStateException( "A matrix view should be set to this instance before this method can be used." );
    }
    if ( aExtremePointMode == null ) {
      throw new IllegalArgumentException( "The extreme point mode cannot be null." );
    }
    DistanceMeasure aDistanceCalculator;
    // Geodetic references measure spherical distance and grid references measure grid distance.
    // Any other reference type is rejected before any work is done.
    if ( matrixView.getReference() instanceof ILcdGeodeticReference ) {
      aDistanceCalculator = new SphericalDistance();
    } else if ( matrixView.getReference() instanceof ILcdGridReference ) {
      aDistanceCalculator = new GridDistance();
    } else {
      throw new IllegalArgumentException( "Cannot determine the interpolation mode." );
    }

    return findPeaks(
            aExtremePointMode,
            aRequestedPointCount,
            aMinValueSeparation,
            aMinDistanceSeparation,
            new ReferencedDistance( matrixView, aDistanceCalculator )
    );
  }

  /**
   * Allows redefine what value should be excluded from peak searches, typically the <code>UNKNOWN_Z</code> value. Returns <code>true</code> if the given value should be ignored.
   */
  protected boolean isSpecialValue( double aValue ) {
    return isSentinelValue( aValue );
  }

  private static boolean isSentinelValue( double aValue ) {
    // A value counts as a sentinel when it is NaN or lies between -2147483647 and -2147483548
    // inclusive. This is a range of 100 integers just above Integer.MIN_VALUE. The static form
    // exists so NegatedMatrixView can keep sentinels un-negated, which means they are never
    // confused with real values after negation.
    return Double.isNaN( aValue ) || ( -0x7fffffff <= aValue && aValue <= -0x7fffff9c );
  }

  /**
   * Scans across the provided 2-dimensional map to identify local peak regions, i.e. a set of contiguous cells that have a common value.
   * Symmetrically, if the NegatedMatrixView values are passed, the local pits are obtained instead.
   */

  private EquivalenceClass[] findLocalMaxima( ILcdMatrixView MatrixView, String StatusMessage ) throws InterruptedException {
    Vector<LocalExtreme> local_maxima = new Vector<LocalExtreme>();

    int cols = MatrixView.getColumnCount();
    int rows = MatrixView.getRowCount();

    boolean[] localmax_row1 = new boolean[cols];
    boolean[] localmax_row2 = new boolean[cols];

    int[] equiv_cls = new int[cols * rows];
    for ( int i = 0; i < equiv_cls.length; i++ ) {
      equiv_cls[i] = i;
    }

    // Before the first swap, row 0 has had no neighbours compared, so every cell starts out as a
    // candidate maximum.
    for ( int col = 0; col < cols; col++ ) localmax_row2[col] = true;

    for ( int row = 0; row < rows - 1; row++ ) {
      // fire a status event (actually, the first half of the computation)
      fireStatusEvent( new TLcdStatusEvent( this, 3, StatusMessage, (double) row / rows / 2 ) );
      // throw an exception if the thread was interrupted
      if ( Thread.currentThread().isInterrupted() ) throw new InterruptedException();
      // The two flag rows are swapped. The row that was "below" becomes the current row, keeping
      // the flags neighbours already cleared on it, and the old current row is reused as the new
      // row below.
      boolean[] tmp_row = localmax_row1;
      localmax_row1 = localmax_row2;
      localmax_row2 = tmp_row;

      double P1 = MatrixView.getValue( 0, row );
      double P4 = MatrixView.getValue( 0, row + 1 );
      // NaN makes every comparison below false, so a single-column matrix never disqualifies or
      // merges on a missing right-hand neighbour.
      double P2 = cols == 1 ? Double.NaN : MatrixView.getValue( 1, row );
      double P5 = cols == 1 ? Double.NaN : MatrixView.getValue( 1, row + 1 );

      int row1_idx = row * cols;
      int row2_idx = row1_idx + cols;

      // The leading cells of the new row below are reset here. The inner loop resets each further
      // cell just before it is first compared.
      localmax_row2[0] = true;
      if ( cols != 1 ) localmax_row2[1] = true;

      if ( !isSpecialValue( P1 ) ) {

        // Only the larger cell of each compared pair keeps its flag. Equal cells are joined into
        // the same class instead, so a flat plateau stays a candidate as a whole.
        if ( P1 > P2 ) localmax_row1[1] = false;
        else
          if ( P1 < P2 ) localmax_row1[0] = false;
          else
            if ( P1 == P2 ) equiv_cls[row1_idx + 1] = equiv_cls[row1_idx];

        if ( P1 > P4 ) localmax_row2[0] = false;
        else
          if ( P1 < P4 ) localmax_row1[0] = false;
          else
            if ( P1 == P4 ) equiv_cls[row2_idx] = equiv_cls[row1_idx];

        if ( P1 > P5 ) localmax_row2[1] = false;
        else
          if ( P1 < P5 ) localmax_row1[0] = false;
          else
            if ( P1 == P5 ) equiv_cls[row2_idx + 1] = equiv_cls[row1_idx];

        if ( localmax_row1[0] ) local_maxima.add( new LocalExtreme( 0, row, P1 ) );
      }

      for ( int col = 1; col < cols - 1; col++ ) {
        P1 = P2;
        double P3 = P4;
        P4 = P5;
        P2 = MatrixView.getValue( col + 1, row );
        P5 = MatrixView.getValue( col + 1, row + 1 );

        localmax_row2[col + 1] = true;

        if ( !isSpecialValue( P1 ) ) {

          if ( P1 > P2 ) localmax_row1[col + 1] = false;
          else
            if ( P1 < P2 ) localmax_row1[col] = false;
            else
              if ( P1 == P2 ) equiv_cls[row1_idx + col + 1] = equiv_cls[row1_idx + col];

          // P3 is the cell diagonally below-left. Checking it here covers the down-left direction,
          // and cells above were already compared when the previous row was scanned.
          if ( P1 > P3 ) localmax_row2[col - 1] = false;
          else
            if ( P1 < P3 ) localmax_row1[col] = false;
            else
              if ( P1 == P3 ) equiv_cls[row2_idx + col - 1] = equiv_cls[row1_idx + col];

          if ( P1 > P4 ) localmax_row2[col] = false;
          else
            if ( P1 < P4 ) localmax_row1[col] = false;
            else
              if ( P1 == P4 ) equiv_cls[row2_idx + col] = equiv_cls[row1_idx + col];

          if ( P1 > P5 ) localmax_row2[col + 1] = false;
          else
            if ( P1 < P5 ) localmax_row1[col] = false;
            else
              if ( P1 == P5 ) equiv_cls[row2_idx + col + 1] = equiv_cls[row1_idx + col];

          if ( localmax_row1[col] ) local_maxima.add( new LocalExtreme( col, row, P1 ) );
        }
      }

      P1 = P2;
      double P3 = P4;
      P4 = P5;

      if ( !isSpecialValue( P1 ) ) {

        if ( P1 > P3 ) localmax_row2[cols - 2] = false;
        else
          if ( P1 < P3 ) localmax_row1[cols - 1] = false;
          else
            if ( P1 == P3 ) equiv_cls[row2_idx + cols - 2] = equiv_cls[row2_idx - 1];

        if ( P1 > P4 ) localmax_row2[cols - 1] = false;
        else
          if ( P1 < P4 ) localmax_row1[cols - 1] = false;
          else
            if ( P1 == P4 ) equiv_cls[row2_idx + cols - 1] = equiv_cls[row2_idx - 1];

        if ( localmax_row1[cols - 1] ) local_maxima.add( new LocalExtreme( cols - 1, row, P1 ) );
      }
    }

    // the last row has no row below it

    int row1_idx = ( rows - 1 ) * cols;

    double P1 = MatrixView.getValue( 0, rows - 1 );
    double P2 = cols == 1 ? Double.NaN : MatrixView.getValue( 1, rows - 1 );

    if ( !isSpecialValue( P1 ) ) {
      if ( P1 > P2 ) localmax_row2[1] = false;
      else
        if ( P1 < P2 ) localmax_row2[0] = false;
        else
          if ( P1 == P2 ) equiv_cls[row1_idx + 1] = equiv_cls[row1_idx];

      if ( localmax_row2[0] ) local_maxima.add( new LocalExtreme( 0, rows - 1, P1 ) );
    }

    for ( int col = 1; col < cols - 1; col++ ) {
      P1 = P2;
      P2 = MatrixView.getValue( col + 1, rows - 1 );

      if ( !isSpecialValue( P1 ) ) {

        if ( P1 > P2 ) localmax_row2[col + 1] = false;
        else
          if ( P1 < P2 ) localmax_row2[col] = false;
          else
            if ( P1 == P2 ) equiv_cls[row1_idx + col + 1] = equiv_cls[row1_idx + col];

        if ( localmax_row2[col] ) local_maxima.add( new LocalExtreme( col, rows - 1, P1 ) );
      }
    }
    // After the loop, P2 holds the last cell of the bottom row. For a single-column matrix it is
    // the NaN set above, which isSpecialValue skips, so the cell at (0, rows - 1) is not added
    // twice.
    if ( !isSpecialValue( P2 ) && localmax_row2[cols - 1] ) {
      local_maxima.add( new LocalExtreme( cols - 1, rows - 1, P2 ) );
    }

    // We now have the local maxima and the equivalence classes. We now must collect equivalent maxima
    // into their respective equivalence classes. To provide a sorted order for the equivalence classes, 
    // first merge all equivalence classes.

    for ( int i = 0; i < equiv_cls.length; i++ ) {
      // The divisor is at least 1, so status events fire at most about 25 times. An empty matrix
      // is never reached here, because the getValue calls above already need at least one cell.
      if ( i % ( equiv_cls.length / Math.min( 25, equiv_cls.length ) ) == 0 ) {
        fireStatusEvent( new TLcdStatusEvent( this, 3, StatusMessage, 0.5 + (double) i / equiv_cls.length / 4 ) );
        // throw an exception if the thread was interrupted
        if ( Thread.currentThread().isInterrupted() ) throw new InterruptedException();
      }
      // Single pass of pointer jumping: each cell takes the class of its current representative.
      // Equalities only ever point from a cell to one scanned earlier in row-major order, so a
      // representative index is always lower and has already been resolved in this loop. A chain
      // such as 7 -> 5 -> 2 -> 2 ends with cell 7 holding 2.
      equiv_cls[i] = equiv_cls[equiv_cls[i]];
    }

    // collect equivalent local maxima into their respective equivalence class

    Map<Integer, EquivalenceClass> equiv_class_map = new Hashtable<Integer, EquivalenceClass>();
    for ( int i = 0; i < local_maxima.size(); i++ ) {
      // A matrix with no non-special values leaves local_maxima empty, so this loop body never
      // runs and the divisor 0 is never evaluated.
      if ( i % ( local_maxima.size() / Math.min( 25, local_maxima.size() ) ) == 0 ) {
        fireStatusEvent( new TLcdStatusEvent( this, 3, StatusMessage, 0.75 + (double) i / local_maxima.size() / 4 ) );
        // throw an exception if the thread was interrupted
        if ( Thread.currentThread().isInterrupted() ) throw new InterruptedException();
      }
      LocalExtreme candidate = local_maxima.get( i );
      int equiv_class_index = equiv_cls[candidate.fRow * cols + candidate.fCol];
      EquivalenceClass equiv_class = equiv_class_map.get( equiv_class_index );
      if ( equiv_class == null ) {
        // The first maximum found in a class becomes its leader. Every member of a class has the
        // same value, so the leader's height stands for the whole class when sorting.
        equiv_class_map.put( equiv_class_index, equiv_class = new EquivalenceClass( candidate ) );
      }
      equiv_class.add( candidate );
    }

    // To collect the highest local maximum, sort the equivalence classes of all maxima, descending.

    EquivalenceClass[] sorted_maxima = equiv_class_map.values().toArray( new EquivalenceClass[equiv_class_map.values().size()] );
    // EquivalenceClass orders by leader height, descending, so index 0 holds the highest plateau.
    Arrays.sort( sorted_maxima );

    return sorted_maxima;
  }

  private List findPeaks( Type aExtremePointMode,
                          int aRequestedPointCount,
                          double aMinValueSeparation,
                          double aMinPixelSeparation,
                          DistanceComputer aDistanceComputer ) {
    // Zero is accepted here, but markNeighbor treats it as no suppression at all.
    if ( aMinValueSeparation < 0 || Double.isNaN( aMinValueSeparation ) ) {
      throw new IllegalArgumentException( "The separation height should be positive or positive infinity." );
    }
    if ( aMinPixelSeparation < 0 || Double.isNaN( aMinPixelSeparation ) ) {
      throw new IllegalArgumentException( "The separation distance should be positive or positive infinity." );
    }

    List<ILcdPoint> peaks = new ArrayList<ILcdPoint>();

    if ( aExtremePointMode == Type.HIGHEST_POINTS ) {
      findHighestPeaks( aRequestedPointCount, aMinValueSeparation, aMinPixelSeparation, aDistanceComputer, peaks );
    } else if ( aExtremePointMode == Type.LOWEST_POINTS ) {
      findLowestPeaks( aRequestedPointCount, aMinValueSeparation, aMinPixelSeparation, aDistanceComputer, peaks );
    }

    return peaks;
  }

  /**
   * Compute and collect the highest peak elevations as a list of ILcdPoint, a Z value that represents their elevation.
   */
  private void findHighestPeaks( int aRequestedPointCount,
                                 double aMinHeightSeparation,
                                 double aMinDistanceSeparation,
                                 DistanceComputer aDistanceComputer,
                                 List<ILcdPoint> aPeakListSFCT ) {
    try {

      ILcdMatrixView matrix_view = matrixView;
      // this array is sorted in descending order
      if ( maximaCache == null ) {

        // Fire a status event
        fireStatusEvent( new TLcdStatusEvent( this, 1, "Computing local maxima...", 0 ) );
        try {
          maximaCache = findLocalMaxima( matrix_view, "Computing local maxima..." );
        } finally {
          // Fire a status event to indicate the end of the computation
          fireStatusEvent( new TLcdStatusEvent( this, 2, "Done computing local maxima.", 0 ) );
        }
      }

      // Fire a status event
      fireStatusEvent( new TLcdStatusEvent( this, 1, "Finding highest peaks...", 0 ) );
      try {
        collectPeaks(
                matrix_view,
                maximaCache,
                new HighestPointFactory(),
                aRequestedPointCount,
                aMinHeightSeparation,
                aMinDistanceSeparation,
                aDistanceComputer,
                aPeakListSFCT
        );
      } finally {
        // Fire a status event to indicate the end of the computation
        fireStatusEvent( new TLcdStatusEvent( this, 2, "Done highest peaks.", 0 ) );
      }

    } catch ( InterruptedException e1 ) {
    }
  }

  /**
   * Compute and collect the lowest peak elevations as a list of ILcdPoint, a Z value that represents their elevation.
   */
  private void findLowestPeaks( int aRequestedPointCount,
                                double aMinHeightSeparation,
                                double aMinDistanceSeparation,
                                DistanceComputer aDistanceComputer,
                                List<ILcdPoint> aPeakListSFCT ) {
    try {

      // Minima are found as maxima of the negated values, so one algorithm serves both modes.
      ILcdMatrixView matrix_view = new NegatedMatrixView( matrixView );
      // this array is sorted in descending order
      if ( minimaCache == null ) {
        // Fire a status event
        fireStatusEvent( new TLcdStatusEvent( this, 1, "Computing local minima...", 0 ) );
        try {
          minimaCache = findLocalMaxima( matrix_view, "Computing local minima..." );
        } finally {
          // Fire a status event to indicate the end of the computation
          fireStatusEvent( new TLcdStatusEvent( this, 2, "Done computing local minima.", 0 ) );
        }
      }

      // Fire a status event
      fireStatusEvent( new TLcdStatusEvent( this, 1, "Finding lowest peaks...", 0 ) );
      try {
        collectPeaks(
                matrix_view,
                minimaCache,
                new LowestPointFactory(),
                aRequestedPointCount,
                aMinHeightSeparation,
                aMinDistanceSeparation,
                aDistanceComputer,
                aPeakListSFCT
        );
      } finally {
        // Fire a status event to indicate the end of the computation
        fireStatusEvent( new TLcdStatusEvent( this, 2, "Done lowest peaks.", 0 ) );
      }

    } catch ( InterruptedException e1 ) {
    }
  }

  /**
   * Scans the provided sorted equivalence classes of peaks and progressively marks the disqualified matrix to allow only peaks that respect
   * the height and distance separation thresholds.
   */
  private static void collectPeaks( ILcdMatrixView MatrixView,
                                    Object[] sortedPeaks,
                                    PointFactory pointFactory,
                                    int RequestedPeakCount,
                                    double MinHeightSeparation,
                                    double MinDistanceSeparation,
                                    DistanceComputer DistanceCalculator,
                                    List<ILcdPoint> PeakListSFCT ) throws InterruptedException {

    // Informational note: the boolean disqualified is true if this place in the matrix
    // has been encountered closer to a higher peak than MinHeightSeparation
    // or a peak of equal height, but at a distance less than MinDistanceSeparation.

    // Hint to fasten the peak search: retain the last equivalence class index

    int sorted_peak_index = 0;
    // This index is kept between outer iterations. Earlier members of the current class were
    // already taken or disqualified, so the scan resumes where it stopped instead of starting
    // over.
    int equiv_class_index = 0;

    int cols = MatrixView.getColumnCount();
    int rows = MatrixView.getRowCount();
    // The array is indexed [col][row], matching how markNeighbor and the candidate checks address
    // it.
    boolean[][] disqualified = new boolean[cols][rows];

    // A requested count of zero or less returns an empty list. The loop also ends early when every
    // candidate has been used or disqualified.
    while ( PeakListSFCT.size() < RequestedPeakCount ) {

      LocalExtreme peak = null;

      while ( peak == null && sorted_peak_index < sortedPeaks.length ) {

        EquivalenceClass equiv_class = (EquivalenceClass) sortedPeaks[sorted_peak_index];
        while ( peak == null && equiv_class_index < equiv_class.peaks.size() ) {
          LocalExtreme candidate_peak = equiv_class.peaks.get( equiv_class_index++ );
          if ( !disqualified[candidate_peak.fCol][candidate_peak.fRow] ) {
            peak = candidate_peak;
          }
        }

        if ( peak == null ) {
          sorted_peak_index++;
          equiv_class_index = 0;
        }
      }

      if ( peak == null ) break;

      // throw an exception if the thread was interrupted
      if ( Thread.currentThread().isInterrupted() ) throw new InterruptedException();

      PeakListSFCT.add( pointFactory.createPoint(
              MatrixView.retrieveAssociatedPointX( peak.fCol, peak.fRow ),
              MatrixView.retrieveAssociatedPointY( peak.fCol, peak.fRow ),
              peak.fHeight
      ) );

      // This is a flood fill from the accepted peak over its 8 neighbours. It disqualifies every
      // connected cell that is within both thresholds, so lower candidates in the same region
      // cannot be reported.
      Point pct = new Point( peak.fCol, peak.fRow );
      Stack<Point> open_list = new Stack<Point>();
      open_list.push( pct );

      while ( !open_list.empty() ) {
        pct = open_list.pop();

        int x, y;

        if ( pct.x > 0 ) {
          x = pct.x - 1;
          if ( pct.y > 0 ) {
            y = pct.y - 1;
            markNeighbor(
                    x,
                    y,
                    MatrixView,
                    peak,
                    MinHeightSeparation,
                    MinDistanceSeparation,
                    DistanceCalculator,
                    disqualified,
                    open_list
            );
          }

          y = pct.y;
          markNeighbor(
                  x,
                  y,
                  MatrixView,
                  peak,
                  MinHeightSeparation,
                  MinDistanceSeparation,
                  DistanceCalculator,
                  disqualified,
                  open_list
          );

          if ( pct.y + 1 < rows ) {
            y = pct.y + 1;
            markNeighbor(
                    x,
                    y,
                    MatrixView,
                    peak,
                    MinHeightSeparation,
                    MinDistanceSeparation,
                    DistanceCalculator,
                    disqualified,
                    open_list
            );
          }
        }

        x = pct.x;
        if ( pct.y > 0 ) {
          y = pct.y - 1;
          markNeighbor(
                  x,
                  y,
                  MatrixView,
                  peak,
                  MinHeightSeparation,
                  MinDistanceSeparation,
                  DistanceCalculator,
                  disqualified,
                  open_list
          );
        }

        if ( pct.y + 1 < rows ) {
          y = pct.y + 1;
          markNeighbor(
                  x,
                  y,
                  MatrixView,
                  peak,
                  MinHeightSeparation,
                  MinDistanceSeparation,
                  DistanceCalculator,
                  disqualified,
                  open_list
          );
        }

        if ( pct.x < cols - 1 ) {
          x = pct.x + 1;
          if ( pct.y > 0 ) {
            y = pct.y - 1;
            markNeighbor(
                    x,
                    y,
                    MatrixView,
                    peak,
                    MinHeightSeparation,
                    MinDistanceSeparation,
                    DistanceCalculator,
                    disqualified,
                    open_list
            );
          }

          y = pct.y;
          markNeighbor(
                  x,
                  y,
                  MatrixView,
                  peak,
                  MinHeightSeparation,
                  MinDistanceSeparation,
                  DistanceCalculator,
                  disqualified,
                  open_list
          );

          if ( pct.y + 1 < rows ) {
            y = pct.y + 1;
            markNeighbor(
                    x,
                    y,
                    MatrixView,
                    peak,
                    MinHeightSeparation,
                    MinDistanceSeparation,
                    DistanceCalculator,
                    disqualified,
                    open_list
            );
          }
        }
      }
    }
    return;
  }

  /**
   * Marks the given point disqualified with the peak, if the two thresholds are met in the given point. At the same time, puts this point on the open_list stack.
   */
  private static void markNeighbor( int aX,
                                    int aY,
                                    ILcdMatrixView aMatrixView,
                                    LocalExtreme aPeak,
                                    double aMinHeightSeparation,
                                    double aMinDistanceSeparation,
                                    DistanceComputer aDistanceComputer,
                                    boolean[][] aDisqualifiedMatrix,
                                    Stack<Point> aOpenStack ) {
    if ( !aDisqualifiedMatrix[aX][aY] ) {
      // A zero threshold in either parameter turns off suppression. Every local maximum can then
      // be reported, including members of the same plateau. The peak cell itself is not marked
      // beforehand, but it passes both tests and gets marked by its neighbours.
      if ( aMinHeightSeparation != 0.0 && aMinDistanceSeparation != 0.0 &&
           isWithinHeightSeparation( aX, aY, aMatrixView, aPeak, aMinHeightSeparation ) &&
           isWithinDistanceSeparation( aX, aY, aMatrixView, aPeak, aMinDistanceSeparation, aDistanceComputer ) ) {
        // The cell is marked before it is pushed, so each cell enters the stack at most once per
        // peak and the fill always terminates.
        aDisqualifiedMatrix[aX][aY] = true;
        aOpenStack.push( new Point( aX, aY ) );
      }
    }
  }

  /**
   * Return whether the given cell is within the height separation threshold.
   */
  private static boolean isWithinHeightSeparation( int aX,
                                                   int aY,
                                                   ILcdMatrixView aMatrixView,
                                                   LocalExtreme aPeak,
                                                   double aMinHeightSeparation ) {
    // An infinite threshold accepts every cell without reading its value. Otherwise a cell at 95
    // near a peak at 100 is within a threshold of 10, because |100 - 95| = 5 < 10.
    return Double.isInfinite( aMinHeightSeparation ) || Math.abs( aPeak.fHeight - aMatrixView.getValue( aX, aY ) ) < aMinHeightSeparation;
  }

  /**
   * Return whether the given cell is within the distance separation threshold to the given peak.
   */
  private static boolean isWithinDistanceSeparation( int aX,
                                                     int aY,
                                                     ILcdMatrixView aMatrixView,
                                                     LocalExtreme aPeak,
                                                     double aMinDistanceSeparation,
                                                     DistanceComputer aDistanceComputer ) {
    return Double.isInfinite( aMinDistanceSeparation ) || aDistanceComputer.distance( aMatrixView, aX, aY, aPeak ) < aMinDistanceSeparation;
  }

  /**
   * Simple class that represents a local extreme.
   */

  private static class LocalExtreme implements Comparable {
    int fCol;
    int fRow;
    double fHeight;

    public LocalExtreme( int aCol, int aRow, double aHeight ) {
      fCol = aCol;
      fRow = aRow;
      fHeight = aHeight;
    }

    public int compareTo( Object aObject ) {
      // The arguments are reversed so that sorting puts larger heights first.
      return Double.compare( ( (LocalExtreme) aObject ).fHeight, fHeight );
    }
  }

  /**
   * Simple class that represents an equivalence class of peaks, with a class leader.
   */

  private static class EquivalenceClass implements Comparable {
    AbstractList<LocalExtreme> peaks = new ArrayList<LocalExtreme>();
    LocalExtreme leader;

    public EquivalenceClass( LocalExtreme aClassLeader ) {
      leader = aClassLeader;
    }

    public int compareTo( Object aObject ) {
      return leader.compareTo( ( (EquivalenceClass) aObject ).leader );
    }

    public void add( LocalExtreme aLocalExtreme ) {
      peaks.add( aLocalExtreme );
    }
  }

  
  private interface DistanceComputer {
    double distance( ILcdMatrixView aMatrixView, int aX, int aY, LocalExtreme aPeak );
  }

  private static class CartesianDistance implements DistanceComputer {
    public double distance( ILcdMatrixView aMatrixView, int aX, int aY, LocalExtreme aPeak ) {
      return TLcdCartesian.distance2D( aX, aY, aPeak.fCol, aPeak.fRow );
    }
  }

  private static class ReferencedDistance implements DistanceComputer {

    private DistanceMeasure calculator;
    private ILcdGeoReference reference;
    private ILcd2DEditablePoint cellPoint;
    private ILcd2DEditablePoint peakPoint;

    public ReferencedDistance( ILcdReferencedMatrixView aReferencedMatrixView, DistanceMeasure aDistanceCalculator ) {
      this.calculator = aDistanceCalculator;
      this.reference = aReferencedMatrixView.getReference();
      // Both points are created once and moved on each call, so one instance is not usable from
      // several threads at a time.
      cellPoint = ( (ILcdModelReference) reference ).makeModelPoint().cloneAs2DEditablePoint();
      peakPoint = cellPoint.cloneAs2DEditablePoint();
    }

    public double distance( ILcdMatrixView aMatrixView, int aX, int aY, LocalExtreme aPeak ) {
      cellPoint.move2D( aMatrixView.retrieveAssociatedPointX( aX, aY ), aMatrixView.retrieveAssociatedPointY( aX, aY ) );
      peakPoint.move2D( aMatrixView.retrieveAssociatedPointX( aPeak.fCol, aPeak.fRow ), aMatrixView.retrieveAssociatedPointY( aPeak.fCol, aPeak.fRow ) );
      return this.calculator.measure( cellPoint, peakPoint, reference );
    }
  }


  private static class NegatedMatrixView implements ILcdMatrixView {
    private ILcdMatrixView matrixView;

    public NegatedMatrixView( ILcdMatrixView aMatrixView ) {
      matrixView = aMatrixView;
    }

    public int getColumnCount() {
      return matrixView.getColumnCount();
    }

    public int getRowCount() {
      return matrixView.getRowCount();
    }

    public double getValue( int aX, int aY ) {
      double matrix_value = matrixView.getValue( aX, aY );
      // Sentinels pass through unchanged so isSpecialValue still recognizes them in the negated
      // view. Otherwise a sentinel such as -2147483647 would become a huge positive value and show
      // up as the deepest pit.
      return isSentinelValue( matrix_value ) ? matrix_value : -matrix_value;
    }

    public double retrieveAssociatedPointX( int aX, int aY ) {
      return matrixView.retrieveAssociatedPointX( aX, aY );
    }

    public double retrieveAssociatedPointY( int aX, int aY ) {
      return matrixView.retrieveAssociatedPointY( aX, aY );
    }
  }

  
  private interface PointFactory {
    /**
     * The result of createPoint is a clone of modelPoint, which requires a matrix view to have
     * been set.
     */
    ILcdPoint createPoint( double aX, double aY, double aZ );
  }

  private class HighestPointFactory implements PointFactory {
    public ILcdPoint createPoint( double aX, double aY, double aZ ) {
      ILcd3DEditablePoint point = modelPoint.cloneAs3DEditablePoint();
      point.move3D( aX, aY, aZ );
      return point;
    }
  }

  private class LowestPointFactory implements PointFactory {
    public ILcdPoint createPoint( double aX, double aY, double aZ ) {
      ILcd3DEditablePoint point = modelPoint.cloneAs3DEditablePoint();
      // Values come from the NegatedMatrixView, so the Z value is negated back to the true
      // elevation. A cell holding 120 is seen as -120 and reported again as 120.
      point.move3D( aX, aY, -aZ );
      return point;
    }
  }
  

}
