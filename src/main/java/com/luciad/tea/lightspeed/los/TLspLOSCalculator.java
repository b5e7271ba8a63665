package com.luciad.tea.lightspeed.los;

import com.luciad.internal.tea.lightspeed.los.LineOfSightCalculator;
import com.luciad.internal.tea.lightspeed.los.LosInputData;
import com.luciad.internal.view.lightspeed.resources.opencl.TLinCLContext;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.tea.ILcdAltitudeProvider;
import com.luciad.tea.ILcdLOSCoverageMatrix;
import com.luciad.tea.TLcdCoverageAltitudeMode;
import com.luciad.util.ILcdDisposable;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

/**
 * <p>The <code>TLspLOSCalculator</code> accelerates the computation of LOS coverage matrices thanks to OpenCL.
 * LOS calculations are accelerated by massively parallelizing the computation of points taken within the computation grid.</p>
 *
 * <p>The following example shows how to use the <code>TLspLOSCalculator</code> to calculate LOS matrices.</p>
 * <pre>
 *   TLspLOSCalculator calc = new TLspLOSCalculator();
 *
 *   TLspLOSProperties losProperties = new TLspLOSProperties();
 *   ILcdPoint initialPoint = new TLcdLonLatPoint(4.0, 50.0);
 *   losProperties.setCenterPoint(initialPoint);
 *   losProperties.setCenterPointReference(new TLcdGeodeticReference());
 *   ...
 *   ILcdAltitudeProvider provider = ...;
 *   ILcdGeoReference geoReference = modelReference;
 *
 *   //Compute the los coverage
 *   ILcdLOSCoverageMatrix losCoverageMatrix = calc.calculateLOS(losProperties, provider, geoReference);
 * </pre>
 *
 * @see com.luciad.tea.TLcdLOSCoverageFactory
 * @see com.luciad.tea.lightspeed.los.TLspLOSProperties
 */
public class TLspLOSCalculator implements ILcdDisposable {

  /**
   * Logger used only by updateLOSCalculationSFCT, which warns instead of throwing when a matrix
   * cannot be updated.
   */
  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLspLOSCalculator.class.getName());

  private static final String kernelSource = "com/luciad/tea/lightspeed/los/losRadarPropagationEuler.cl";
  private static final String kernelName = "losRadarPropagation";
  private LineOfSightCalculator support;
  private LOSSampler sampler;

  static {
    TLcdOutOfBoundsException.internal(new byte[]{-77, -15, 92});
  }

  /**
   * Create a TLspLOSCalculator. The OpenCL environment is initialized and the OpenCL kernel compiled.
   */
  public TLspLOSCalculator() {
    TLcdOutOfBoundsException.internal(new byte[]{-85, -3, 90, 90, -9, 115, 73, 27, -70, 72});
    // The constructor fails fast when OpenCL is unavailable, so no instance ever exists without
    // support and sampler.
    boolean openCLSupported = TLinCLContext.isOpenCLSupported();
    if (!openCLSupported) {
      throw new RuntimeException("OpenCL 1.0 (or higher) is not supported on this device. TLspLOSCalculator can not be initialized. "
                                 + "This could either due to a lack of OpenCL capable devices or outdated drivers. "
                                 + "Please check your drivers, and update them if necessary. "
                                 + "To perform LOS calculations without hardware acceleration, please use the TLcdLOSCoverageFactory class found in the com.luciad.tea package.");
    } else {
      // The sampler shares this support object, so the sample locations and the kernel computation
      // use the same OpenCL setup.
      support = new LineOfSightCalculator(kernelSource, kernelName, true);
      sampler = new LOSSampler(support);
    }
  }

  /**
   * Returns the <code>TLcdCoverageAltitudeMode</code> being used by this calculator to compute results.
   *
   * @return the <code>TLcdCoverageAltitudeMode</code> being used by this calculator to compute results
   */
  public TLcdCoverageAltitudeMode getCoverageAltitudeMode() {
    return support.getCoverageAltitudeMode();
  }

  /**
   * Sets the <code>TLcdCoverageAltitudeMode</code> which defines how to
   * deal with the altitude. This defines which reference is used as base for the altitudes in the LOS matrix.
   *
   * @param aAltitudeMode Used to reference input and computation data to the same reference.
   */
  public synchronized void setCoverageAltitudeMode(TLcdCoverageAltitudeMode aAltitudeMode) {
    support.setCoverageAltitudeMode(aAltitudeMode);
  }

  /**
   * This generates a LOS (Line-Of-Sight) coverage matrix using the given properties and altitude provider.
   * The coverage matrix's reference point will be expressed in the given target reference.
   *
   * @param aProperties An set of properties that define the matrix to be generated.
   * @param aAltitudeProvider A provider that will be used to generate altitude information
   * @param aTargetReference The reference of this matrix and its reference point.
   * @return A {@link com.luciad.tea.ILcdLOSCoverageMatrix LOS coverage matrix} computed by the calculator.
   */
  public synchronized ILcdLOSCoverageMatrix calculateLOS(TLspLOSProperties aProperties,
                                                         ILcdAltitudeProvider aAltitudeProvider,
                                                         ILcdGeoReference aTargetReference) {
    // The fresh data object is passed below both as previous data and as the data to fill. If
    // sampling reports an invalid grid, this object is returned without running the calculation.
    LosInputData losCoverageSFCT = createData(aProperties);
    boolean success = sampler.sample(aAltitudeProvider, aTargetReference, losCoverageSFCT, losCoverageSFCT);
    if (success) {
      support.calculate(aTargetReference, losCoverageSFCT);
    }
    return losCoverageSFCT;
  }

  /**
   * This updates an existing coverage matrix, created by this calculator, to reflect modified properties for its
   * computation and its reference point. The elevation data is sampled again and the matrix is recalculated.
   * If the matrix was not created by this calculator, or the properties are invalid, a warning is logged and
   * the matrix is not recalculated.
   *
   * @param aProperties New properties used to update the coverage matrix.
   * @param aAltitudeProvider The provider used to retrieve the altitude information.
   * @param aTargetReference The reference used by the provider to generate elevation information.
   * @param aLOSCoverageMatrixSFCT An LOS coverage matrix to update.
   */
  public synchronized void updateLOSCalculationSFCT(TLspLOSProperties aProperties,
                                                    ILcdAltitudeProvider aAltitudeProvider,
                                                    ILcdGeoReference aTargetReference,
                                                    ILcdLOSCoverageMatrix aLOSCoverageMatrixSFCT) {
    // A null matrix also fails this check and only logs the warning.
    if (!(aLOSCoverageMatrixSFCT instanceof LosInputData)) {
      sLogger.warn("Could not update given LOS coverage matrix because it was not created by this LOS calculator. No update"
                   + "performed.");
      return;
    }

    // Keeps the matrix's current properties in separate data before they are overwritten on the
    // next line, so the sampler receives both old and new state.
    LosInputData previousLOSData = createData(((LosInputData) aLOSCoverageMatrixSFCT).getProperties());
    ((LosInputData) aLOSCoverageMatrixSFCT).setProperties(aProperties);

    // Only an empty grid makes this return false. Bad elevation, a center point below the terrain
    // or a failed conversion throw, and the matrix then keeps the new properties without being
    // recalculated.
    boolean success = sampler.sample(aAltitudeProvider, aTargetReference, previousLOSData, (LosInputData) aLOSCoverageMatrixSFCT);
    if (success) {
      support.calculate(aTargetReference, (LosInputData) aLOSCoverageMatrixSFCT);
    } else {
      sLogger.warn("Could not update given LOS coverage matrix because the given properties were invalid. The given LOS Coverage Matrix will not be updated.");
    }
  }

  /**
   * If the given LOS coverage matrix implements {@link com.luciad.util.ILcdDisposable}, it will be disposed.
   *
   * @param aLOSCoverageMatrix the matrix to dispose
   */
  public synchronized void disposeLOSCalculation(ILcdLOSCoverageMatrix aLOSCoverageMatrix) {
    // Null and non-disposable matrices are ignored without any message.
    if (aLOSCoverageMatrix instanceof ILcdDisposable) {
      ((ILcdDisposable) aLOSCoverageMatrix).dispose();
    }
  }

  /**
   * Closes the OpenCL context associated with the LOS Calculator.
   */
  @Override
  public synchronized void dispose() {
    // Matrices created earlier are not disposed here; pass each one to disposeLOSCalculation.
    support.dispose();
  }

  // Private methods

  private LosInputData createData(TLspLOSProperties aProperties) {
    // The flag depends only on the precision the support reports, so every data object made by one
    // calculator gets the same setting.
    if (support.isDoublePrecision()) {
      return new LosInputData<>(aProperties, false);
    } else {
      return new LosInputData<>(aProperties, true);
    }
  }
}
