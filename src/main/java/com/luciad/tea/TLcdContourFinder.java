package com.luciad.tea;

import com.luciad.shape.ILcdValuedPolygon;
import com.luciad.shape.TLcdValuedPolygon;
import com.luciad.util.ILcdFunction;

/**
 * <p>
 * A <b>TLcdContourFinder</b> instance calculates contour lines for a given data grid,
 * specified as an {@link ILcdMatrix}. The work is delegated to
 * <code>com.luciad.geometry.cartesian.TLcdContourFinder</code>; this class adapts the
 * matrix, the contour factory and the function that is applied on each contour.
 * </p>
 */
public class TLcdContourFinder {

  // Owned by this instance, so settings made through one instance apply to that instance only.
  private final com.luciad.geometry.cartesian.TLcdContourFinder contourFinder = new com.luciad.geometry.cartesian.TLcdContourFinder();

  /**
   * Returns the flag which indicates whether trace messages will be logged or not.
   *
   * @return <code>true</code> if trace is enabled; <code>false</code> otherwise.
   */

  public boolean isTraceOn() {
    // The flag is read from this instance's delegate, so it reflects the last setTraceOn call
    // made through this instance.
    return contourFinder.isTraceOn();
  }

  /**
   * Allows you to set the flag that controls whether trace messages will be logged or not.
   * This flag controls tracing for all class instances.
   *
   * @param aClassTraceOn <code>true</code> if trace is enabled; <code>false</code> otherwise.
   */
  public static void setClassTraceOn(boolean aClassTraceOn) {
    com.luciad.geometry.cartesian.TLcdContourFinder.setClassTraceOn(aClassTraceOn);
  }

  /**
   * Allows you to set the flag that controls whether trace messages will be logged or not.
   *
   * @param aTraceOn <code>true</code> if trace is enabled; <code>false</code> otherwise.
   */
  public void setTraceOn(boolean aTraceOn) {
    // This changes this instance's delegate, so the setting affects this instance only.
    contourFinder.setTraceOn(aTraceOn);
  }

  /**
   * Allows you to retrieve the flag that indicates whether timing messages will be logged or not.
   *
   * @return <code>true</code> if timing is enabled; <code>false</code> otherwise.
   */
  public boolean isTimingOn() {
    return contourFinder.isTimingOn();
  }

  /**
   * Allows you to set the flag that indicates whether timing messages will be logged or not.
   *
   * @param aTimingOn <code>true</code> if timing is enabled; <code>false</code> otherwise.
   */
  public void setTimingOn(boolean aTimingOn) {
    // Like the other setters, this writes to this instance's delegate and therefore changes timing
    // for this instance only.
    contourFinder.setTimingOn(aTimingOn);
  }

  /**
   * Returns the auto clear flag of this contour finder.
   *
   * @return <code>true</code> if autoClear is enabled; <code>false</code> otherwise.
   */
  public boolean isAutoClearOn() {
    return contourFinder.isAutoClearOn();
  }

  /**
   * Allows you to set the auto clear flag of this contour finder.
   *
   * @param aAutoClearOn <code>true</code> if autoClear is enabled; <code>false</code> otherwise.
   */
  public void setAutoClearOn(boolean aAutoClearOn) {
    contourFinder.setAutoClearOn(aAutoClearOn);
  }

  /**
   * Sets the optimized edges mode of this contour finder.
   *
   * @param aOptimizedEdges the new setting.
   */
  public void setOptimizedEdges(boolean aOptimizedEdges) {
    contourFinder.setOptimizedEdges(aOptimizedEdges);
  }

  /**
   * Returns whether optimized edges mode is on.
   *
   * @return <code>true</code> if optimized edges is enabled; <code>false</code> otherwise.
   */
  public boolean isOptimizedEdges() {
    return contourFinder.isOptimizedEdges();
  }

  /**
   * Sets whether edges are closed around lower values.
   *
   * @param aCloseEdgesAroundLower the new setting.
   */
  public void setCloseEdgesAroundLower(boolean aCloseEdgesAroundLower) {
    contourFinder.setCloseEdgesAroundLower(aCloseEdgesAroundLower);
  }

  /**
   * Returns <code>true</code> when close edges around lower is enabled, otherwise <code>false</code>.
   */
  public boolean isCloseEdgesAroundLower() {
    return contourFinder.isCloseEdgesAroundLower();
  }

  /**
   * Allows you to retrieve the progress of the contouring process.
   *
   * @return the progress of the contouring process.
   */
  public double getProgress() {
    return contourFinder.getProgress();
  }

  /**
   * Allows you to set the contour factory for this contour finder. The supplied contour factory
   * will be used to create the contours found by contour finder.
   *
   * @param aContourFactory an {@link ILcdContourFactory} instance.
   */
  public void setContourFactory(ILcdContourFactory aContourFactory) {
    // The factory is wrapped on every call and stored in this instance's delegate, so the last
    // factory set through this instance is the one it uses. Its contours are converted back to
    // valued polygons before the delegate sees them.
    contourFinder.setContourFactory(new ContourFactoryAdapter(aContourFactory));
  }

  /**
   * <p>
   * Calculates the contours of the given data grid on a number of levels between the given
   * minimum and maximum level, and applies the given function on each contour. The contours
   * are created with the contour factory set by {@link #setContourFactory}.
   * </p>
   *
   * @param aFunction       a {@link ILcdFunction} instance that will be applied on the contours.
   * @param aMatrix         the {@link ILcdMatrix} instance that will be contoured.
   * @param aNumberOfLevels the number of levels.
   * @param aLogInterval    the flag indicating whether the interval should be logarithmic between the min and max value or linear.
   * @param aMaxLevel       the maximum level.
   * @param aMinLevel       the minimum level.
   *
   * @return the result of the delegate contour finder.
   */
  public int applyOnAllContours(ILcdFunction aFunction,
                                ILcdMatrix aMatrix,
                                int aNumberOfLevels,
                                boolean aLogInterval,
                                double aMaxLevel,
                                double aMinLevel) {

    // The function and matrix are wrapped on each call. Each instance has its own delegate, so
    // calls from different instances do not share a finder or its settings.
    return contourFinder.applyOnAllContours(new ContourFunctionAdapter(aFunction),
                                            new MatrixViewAdapter(aMatrix),
                                            aNumberOfLevels,
                                            aLogInterval,
                                            aMaxLevel,
                                            aMinLevel);
  }

  /**
   * <p>
   * Calculates the contours of the given data grid on the given levels, and applies the
   * given function on each contour. The contours are created with the contour factory set by
   * {@link #setContourFactory}.
   * </p>
   *
   * @param aFunction      a {@link ILcdFunction} instance that will be applied on the contours.
   * @param aMatrix        the {@link ILcdMatrix} instance that will be contoured.
   * @param aContourLevels the contour levels.
   *
   * @return the result of the delegate contour finder.
   */
  public int applyOnAllContours(ILcdFunction aFunction,
                                ILcdMatrix aMatrix,
                                double[] aContourLevels) {

    // The levels array is passed through without copying or checking here; its order and contents
    // are whatever the caller supplies.
    return contourFinder.applyOnAllContours(new ContourFunctionAdapter(aFunction),
                                            new MatrixViewAdapter(aMatrix),
                                            aContourLevels);
  }

  // Inner classes

  /**
   * Helper {@link ILcdFunction} that converts each {@link ILcdValuedPolygon} into a
   * {@link TLcdContour} and passes it on to the wrapped function.
   */
  private static class ContourFunctionAdapter implements ILcdFunction {

    private ILcdFunction function;

    /**
     * Creates a new instance.
     */
    public ContourFunctionAdapter(ILcdFunction aFunction) {
      function = aFunction;
    }

    /**
     * Converts the {@link Object} to a {@link TLcdContour}
     * and applies the original {@link ILcdFunction#applyOn}.
     *
     * @param aObject an {@link Object} instance.
     *
     * @return the result of the wrapped function, or <code>false</code> when the object is not
     *         an {@link ILcdValuedPolygon}.
     */
    @Override
    public boolean applyOn(Object aObject) throws IllegalArgumentException {
      boolean result = false;

      // Objects that are not valued polygons are skipped, and false is reported for them instead
      // of calling the wrapped function.
      if (aObject instanceof ILcdValuedPolygon) {
        ILcdValuedPolygon polygon = (ILcdValuedPolygon) aObject;
        // Only the projected polygon and its value are carried over into the contour; nothing else
        // from the polygon is passed on.
        TLcdContour contour = new TLcdContour(polygon.getProjectedPolygon(), polygon.getPolygonValue());
        result = function.applyOn(contour);
      }

      return result;
    }
  }

  /**
   * Helper contour factory that turns the {@link ILcdContour} created by an
   * {@link ILcdContourFactory} into an {@link ILcdValuedPolygon}.
   */
  private static class ContourFactoryAdapter implements com.luciad.geometry.cartesian.ILcdContourFactory {

    private ILcdContourFactory contourFactory;

    /**
     * Creates a new instance.
     */
    public ContourFactoryAdapter(ILcdContourFactory aContourFactory) {
      contourFactory = aContourFactory;
    }

    @Override
    public ILcdValuedPolygon createContour(double ax[], double ay[], int n, double level) {
      // The wrapped factory must not return null, because its result is dereferenced on the next
      // line.
      ILcdContour contour = contourFactory.createContour(ax, ay, n, level);
      // The level stored in the polygon comes from the created contour, not from the level
      // argument, so a factory can change the level.
      return new TLcdValuedPolygon(contour.getProjectedPolygon(), contour.getLevel());
    }
  }

}
