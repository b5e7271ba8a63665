/*
 * Runs line-of-sight calculations on an OpenCL device. The constructor picks double or single
 * precision once: double only if it was asked for, the device has cl_khr_fp64 and the kernel
 * compiles. That choice fixes the buffer element types, the byte layout of the parameter block and
 * whether a second, sampling kernel exists. calculate uploads elevation data, optional geoid
 * heights and a packed parameter block, launches the main kernel and writes the results back into
 * the LosInputData. In double precision, calculate does not launch the sampling kernel itself; it
 * reads back argument 0, which computeAssociatedPoints fills. dispose releases the kernels and the
 * context, and the instance is then unusable.
 */
package com.luciad.internal.tea.lightspeed.los;

import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.internal.view.lightspeed.resources.opencl.TLinCLContext;
import com.luciad.internal.view.lightspeed.resources.opencl.TLinCLKernel;
import com.luciad.internal.view.lightspeed.util.TLinBufferUtil;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.tea.TLcdAltitudeDescriptor;
import com.luciad.tea.TLcdAltitudeInterpretation;
import com.luciad.tea.TLcdCoverageAltitudeMode;
import com.luciad.tea.lightspeed.los.TLspLOSProperties;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

public class LineOfSightCalculator {

  private static ILcdLogger logger = TLcdLoggerFactory.getLogger(LineOfSightCalculator.class);

  /**
   * One OpenCL context per calculator; both kernels are built from it and dispose releases it.
   */
  private final TLinCLContext clContext = TLinCLContext.create(true);

  /**
   * Paired by index with specialValues; compileKernel turns each pair into a preprocessor define
   * for the kernel source, so both arrays must keep the same length and order.
   */
  private static final String[] specialValueNames = new String[]{
      "OUTSIDE_RASTER_BOUNDS",
      "OUTSIDE_SHAPE",
      "LOS_UNKNOWN_VALUE",
      "LOS_INVISIBLE_VALUE"
  };

  private static final double[] specialValues = new double[]{
      TLcdAltitudeDescriptor.getDefaultInstance().getSpecialValue(TLcdAltitudeInterpretation.OUTSIDE_RASTER_BOUNDS),
      TLcdAltitudeDescriptor.getDefaultInstance().getSpecialValue(TLcdAltitudeInterpretation.OUTSIDE_SHAPE),
      -32766d,
      -32767d
  };

  private static final String kernelFilePath = "com/luciad/tea/lightspeed/los/losSampleEuler.cl";
  private static final String sampleKernelName = "sampleLocations";
  /**
   * Byte size of the double parameter block: 13 doubles (104 bytes) plus 3 ints (12 bytes) = 116 =
   * 4 * 29, which matches the last int DoubleParams writes at offset 112. The float block is 13
   * floats (52 bytes) plus 3 ints = 64 = 4 * 16.
   */
  private static int doubleParamsSize = 4 * 29;
  private static int floatParamsSize = 4 * 16;

  private TLinCLKernel mainKernel;
  private TLinCLKernel sampleKernel;
  private final boolean doublePrecision;

  /**
   * 0, 1 or 2 for the three supported modes and -1 for any other value; it is written into the
   * kernel parameters as an int.
   */
  private int altitudeModeIndex;
  private TLcdCoverageAltitudeMode coverageAltitudeMode;

  /**
   * Reused by every createParams call and sized once for the chosen precision, so its size must
   * stay in step with the DoubleParams or FloatParams layout.
   */
  private ByteBuffer paramsBuffer;

  /**
   * If double compilation throws for any reason, the kernel is compiled once more in single
   * precision. Only if that also fails is an UnsupportedOperationException thrown, with the second
   * failure as its cause.
   */
  public LineOfSightCalculator(String kernelFile, String kernelName, boolean tryToUseDoublePrecision) {

    // Double precision needs the fp64 extension; without it the double build is never attempted.
    boolean useDoublePrecision = tryToUseDoublePrecision && clContext.isExtensionAvailable("cl_khr_fp64");

    if (!useDoublePrecision && tryToUseDoublePrecision) {
      logger.warn("Double precision not available on OpenCL platform/device [" + clContext.getPlatformInfo().getName() + "; " + clContext.getDeviceInfo().getName() + "], using single precision for Line-Of-Sight.");
    }

    try {
      compileKernel(kernelFile, kernelName, useDoublePrecision);
    } catch (Exception e) {
      useDoublePrecision = false;
      try {
        compileKernel(kernelFile, kernelName, useDoublePrecision);
      } catch (Exception e2) {
        throw new UnsupportedOperationException("Could not compile OpenCL kernels." +
                                                " TLspLOSCalculator can not be initialized." +
                                                " This could either due to a lack of OpenCL capable devices or outdated drivers." +
                                                " Please check your drivers, and update them if necessary." +
                                                " To perform LOS calculations without hardware acceleration, please use the" +
                                                " TLcdLOSCoverageFactory class found in the com.luciad.tea package.", e2);
      }
    }

    // The sampling kernel exists only in double precision; in single precision
    // computeAssociatedPoints computes the points on the CPU instead.
    if (useDoublePrecision) {
      sampleKernel = clContext.build(kernelFilePath, sampleKernelName);
    }

    setCoverageAltitudeMode(TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID);

    // Assigned before doublePrecision, from the local flag, because compilation may have fallen
    // back to float after the first check.
    paramsBuffer = TLinBufferUtil.newDirectByteBufferOrNot(useDoublePrecision ? doubleParamsSize : floatParamsSize);

    doublePrecision = useDoublePrecision;

    setCoverageAltitudeMode(TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID);
  }

  /**
   * Builds the compiler options and assigns mainKernel as a side effect. In float mode they begin
   * "-D T=float", followed by " -D OUTSIDE_RASTER_BOUNDS=<value>" and the same for each of the
   * other names.
   */
  private void compileKernel(String kernelFile, String kernelName, boolean useDoublePrecision) {
    StringBuilder builder = new StringBuilder(useDoublePrecision ? "-D T=double -D USE_DOUBLE_PRECISION" : "-D T=float");
    for (int i = 0; i < specialValueNames.length; i++) {
      double v = specialValues[i];
      // Double.compare(NaN, v) is 0 only when v is NaN; Java would print "NaN", so the OpenCL C
      // macro NAN is written instead. Other values use Java's double text, such as "-32766.0".
      builder.append(" -D ").append(specialValueNames[i]).append("=").append(Double.compare(Double.NaN, v) == 0 ? "NAN" : v);
    }
    mainKernel = clContext.build(kernelFile, kernelName, builder.toString());
  }

  public boolean isDoublePrecision() {
    return doublePrecision;
  }

  /**
   * Derived from the index, so a mode stored with index -1 reads back here as ABOVE_ELLIPSOID.
   * calculate, however, passes on the stored mode object itself.
   */
  public TLcdCoverageAltitudeMode getCoverageAltitudeMode() {
    switch (altitudeModeIndex) {
    case 0:
      return TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID;
    case 1:
      return TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL;
    case 2:
      return TLcdCoverageAltitudeMode.ABOVE_GEOID;
    default:
      return TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID;
    }
  }

  /**
   * ABOVE_OBJECT is rejected before any state changes. Any other unrecognised value, including
   * null, is stored with index -1.
   */
  public void setCoverageAltitudeMode(TLcdCoverageAltitudeMode altitudeMode) {
    if (altitudeMode == TLcdCoverageAltitudeMode.ABOVE_OBJECT) {
      throw new UnsupportedOperationException("LOS calculator only supports the following altitude modes: ABOVE_ELLIPSOID, ABOVE_GROUND_LEVEL and ABOVE_GEOID");
    }
    coverageAltitudeMode = altitudeMode;
    if (altitudeMode == TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID) {
      this.altitudeModeIndex = 0;
    } else if (altitudeMode == TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL) {
      this.altitudeModeIndex = 1;
    } else if (altitudeMode == TLcdCoverageAltitudeMode.ABOVE_GEOID) {
      this.altitudeModeIndex = 2;
    } else {
      this.altitudeModeIndex = -1;
    }
  }

  /**
   * Returns the interleaved (x, y) associated point of each sample cell. For example, 360 columns
   * by 100 rows gives 360 * 100 * 2 = 72,000 doubles.
   */
  public DoubleBuffer computeAssociatedPoints(LosInputData data) {
    //Compute associated points
    int size = data.getColumnCount() * data.getRowCount() * 2; // (x,y) pairs
    if (this.doublePrecision) {
      // Argument 0 is the output-only buffer; calculate later reads it back as the sample data.
      sampleKernel.createDoubleBufferArg(0, size, false);
      sampleKernel.setArgument(1, data.getCenterPoint().getX());
      sampleKernel.setArgument(2, data.getCenterPoint().getY());
      sampleKernel.setArgument(3, data.getRadiusStep());
      sampleKernel.setArgument(4, data.getAngleStart());
      sampleKernel.setArgument(5, data.getAngleStep());
      sampleKernel.setArgument(6, GeoReferenceProjector.computeLatitude(data.getCenterPoint(), data.getCenterPointReference()));
      sampleKernel.setArgument(7, data.getCenterPointReference().getGeodeticDatum().getEllipsoid().getA());
      sampleKernel.setArgument(8, data.getCenterPointReference().getGeodeticDatum().getEllipsoid().getE2());
      // A 2D launch with one work item per (column, row) cell.
      sampleKernel.launchND(2, new long[]{data.getColumnCount(), data.getRowCount()});

      return sampleKernel.getResultAsDoubleBuffer(0);
    } else {
      final DoubleBuffer doubleBuffer = TLinBufferUtil.newDoubleBuffer(size);
      // Row-major order: all columns of row 0, then all columns of row 1, and so on, each cell
      // putting x then y.
      for (int j = 0; j < data.getRowCount(); j++) {
        for (int i = 0; i < data.getColumnCount(); i++) {
          doubleBuffer.put(data.retrieveAssociatedPointX(i, j));
          doubleBuffer.put(data.retrieveAssociatedPointY(i, j));
        }
      }
      // The puts advance the position; rewinding makes readers start at the first x.
      doubleBuffer.rewind();
      return doubleBuffer;

    }
  }

  /**
   * Order: upload buffers, upload parameters, launch, then read back. targetReference is used
   * without a null check, to test whether its datum has geoid heights.
   */
  public void calculate(ILcdGeoReference targetReference, LosInputData inputData) {
    // Preconditions
    if (inputData == null) {
      throw new IllegalStateException("Cannot calculate LOS, input data is NULL!");
    }

    // 1) Upload input
    uploadInputBuffers(targetReference, inputData);
    uploadParams(targetReference, inputData.getProperties());

    // 2) Launch kernel
    int gws = inputData.getColumnCount();
    mainKernel.launchND(1, new long[]{gws});

    // 3) Get result and get associated samples
    if (doublePrecision) {
      // Result
      final DoubleBuffer losOutput = mainKernel.getResultAsDoubleBuffer(2);
      inputData.setData(losOutput);

      // Associated samples
      final DoubleBuffer sampleLocations = sampleKernel.getResultAsDoubleBuffer(0);
      inputData.setSampleData(sampleLocations);
    } else {
      final FloatBuffer losOutput = mainKernel.getResultAsFloatBuffer(2);
      inputData.setData(losOutput);
      // Single precision has no sampling kernel, so the sample data is cleared rather than left
      // from an earlier run.
      inputData.setSampleData(null);
    }
    inputData.setAltitudeMode(this.coverageAltitudeMode);
  }

  /**
   * Kernel argument slots: 0 is elevation input, 1 is geoid heights, 2 is the result (the same
   * capacity as elevation) and 3 is the parameters (set in uploadParams). The element type must
   * match the precision, or the casts throw ClassCastException.
   */
  private void uploadInputBuffers(ILcdGeoReference targetReference, LosInputData inputData) {
    if (doublePrecision) {
      DoubleBuffer elevationData = (DoubleBuffer) inputData.getElevationData(); // Input
      int capacity = elevationData.capacity();

      mainKernel.createDoubleBufferArg(0, capacity, true); // for elevation data
      if (targetReference.getGeodeticDatum().hasNonZeroHeights()) {
        mainKernel.createDoubleBufferArg(1, capacity, true); // for geoid heights
        mainKernel.fillBufferArg(1, (DoubleBuffer) inputData.getGeoidData());
      } else {
        // Slot 1 still needs a buffer even without geoid data; a one-element placeholder is bound,
        // and the hasGeoid flag of 0 in the parameters tells the kernel there is no geoid data.
        mainKernel.createDoubleBufferArg(1, 1, true); // dummy
      }
      mainKernel.createDoubleBufferArg(2, capacity, false); // for Result

      mainKernel.fillBufferArg(0, elevationData); // from inputData

    } else {
      final FloatBuffer floatData = (FloatBuffer) inputData.getElevationData();
      int capacity = floatData.capacity();

      mainKernel.createFloatBufferArg(0, capacity, true); // for elevation data
      if (targetReference.getGeodeticDatum().hasNonZeroHeights()) {
        mainKernel.createFloatBufferArg(1, capacity, true); // for geoid heights
        mainKernel.fillBufferArg(1, (FloatBuffer) inputData.getGeoidData());
      } else {
        mainKernel.createFloatBufferArg(1, 1, true); // dummy
      }
      mainKernel.createFloatBufferArg(2, capacity, false); // for Result

      mainKernel.fillBufferArg(0, floatData); // from inputData
    }
  }

  /**
   * Binds the packed parameter block as a read-only byte buffer in argument slot 3.
   */
  private void uploadParams(ILcdGeoReference targetReference, TLspLOSProperties props) {
    KernelParams kernelParams = createParams(targetReference, props);
    mainKernel.createByteBufferArg(3, kernelParams.getSize(), true);
    mainKernel.fillBufferArg(3, kernelParams.getBuffer());
  }

  /**
   * Fills the shared paramsBuffer through a typed view. Every setter uses an absolute put, so the
   * order of the calls does not matter. clear only resets position and limit so the whole block is
   * exposed; old bytes are overwritten field by field.
   */
  private KernelParams createParams(ILcdGeoReference targetReference, TLspLOSProperties props) {
    int stepsPerRadial = LosInputData.computeRowCount(props.getRadius(), props.getRadiusStep());
    if (doublePrecision) {
      DoubleParams params = new DoubleParams(paramsBuffer);
      paramsBuffer.clear();

      params.setMinVerticalAngle(props.getMinVerticalAngle());
      params.setMaxVerticalAngle(props.getMaxVerticalAngle());
      // A fixed radius is passed here, while the ellipsoid axis and eccentricity come separately
      // from the centre point's datum.
      params.setEarthRadius(6.3711E6d);
      params.setKFactor(props.getKFactor());
      params.setCenterPointAltitude(props.getCenterPointAltitude());

      params.setRadialStepCount(stepsPerRadial);
      params.setRadiusStep(props.getRadiusStep());
      params.setAzimuthStep(props.getAngleStep());
      params.setMaxRadius(props.getRadius());
      params.setMaxRadarTiltAngle(props.getMaxRadarTiltAngle());
      params.setMaxRadarTiltAzimuth(props.getMaxRadarTiltAzimuth());

      params.setAltitudeMode(altitudeModeIndex);

      params.setHasGeoid(targetReference.getGeodeticDatum().hasNonZeroHeights() ? 1 : 0);
      params.setEllipsoidA(props.getCenterPointReference().getGeodeticDatum().getEllipsoid().getA());
      params.setEllipsoidE2(props.getCenterPointReference().getGeodeticDatum().getEllipsoid().getE2());


      params.setLatitude(GeoReferenceProjector.computeLatitude(props.getCenterPoint(), props.getCenterPointReference()));

      return params;
    } else {
      FloatParams params = new FloatParams(paramsBuffer);
      paramsBuffer.clear();

      // Every double property is narrowed to float, so the values the kernel sees lose precision
      // compared with the double path.
      params.setMinVerticalAngle((float) props.getMinVerticalAngle());
      params.setMaxVerticalAngle((float) props.getMaxVerticalAngle());
      params.setEarthRadius(6.3711E6f);
      params.setKFactor((float) props.getKFactor());
      params.setCenterPointAltitude((float) props.getCenterPointAltitude());

      params.setRadialStepCount(stepsPerRadial);
      params.setRadiusStep((float) props.getRadiusStep());
      params.setAzimuthStep((float) props.getAngleStep());
      params.setMaxRadius((float) props.getRadius());
      params.setMaxRadarTiltAngle((float) props.getMaxRadarTiltAngle());
      params.setMaxRadarTiltAzimuth((float) props.getMaxRadarTiltAzimuth());

      params.setAltitudeMode(altitudeModeIndex);

      params.setHasGeoid(targetReference.getGeodeticDatum().hasNonZeroHeights() ? 1 : 0);
      params.setEllipsoidA((float) props.getCenterPointReference().getGeodeticDatum().getEllipsoid().getA());
      params.setEllipsoidE2((float) props.getCenterPointReference().getGeodeticDatum().getEllipsoid().getE2());

      params.setLatitude((float) GeoReferenceProjector.computeLatitude(props.getCenterPoint(), props.getCenterPointReference()));

      return params;
    }
  }


  /**
   * paramsBuffer is set to null, so a later calculate fails in createParams; the instance must not
   * be reused after dispose.
   */
  public void dispose() {
    if (doublePrecision && sampleKernel != null) {
      sampleKernel.dispose();
    }
    mainKernel.dispose();
    clContext.release();
    paramsBuffer = null;
  }

  /**
   * A typed view over the shared parameter buffer, giving the bytes to upload and how many of
   * them.
   */
  private interface KernelParams {

    ByteBuffer getBuffer();

    int getSize();
  }


  /**
   * Double layout: 13 doubles at 8-byte steps from offset 0 to 96, then 3 ints at 104, 108 and
   * 112, ending at byte 116 = doubleParamsSize. These offsets must match the struct the kernel
   * reads.
   */
  private static class DoubleParams implements KernelParams {

    /**
     * The calculator's paramsBuffer itself; each call wraps it again rather than allocating a new
     * buffer.
     */
    private ByteBuffer buffer;

    private DoubleParams(ByteBuffer buffer) {
      this.buffer = buffer;
    }

    @Override
    public int getSize() {
      return doubleParamsSize;
    }

    @Override
    public ByteBuffer getBuffer() {
      return buffer;
    }

    public void setMinVerticalAngle(double minVerticalAngle) {
      buffer.putDouble(0, minVerticalAngle);
    }

    public void setMaxVerticalAngle(double maxVerticalAngle) {
      buffer.putDouble(8, maxVerticalAngle);
    }

    public void setEarthRadius(double earthRadius) {
      buffer.putDouble(16, earthRadius);
    }

    public void setKFactor(double kFactor) {
      buffer.putDouble(24, kFactor);
    }

    public void setCenterPointAltitude(double heightAboveEllipsoid) {
      buffer.putDouble(32, heightAboveEllipsoid);
    }

    public void setRadiusStep(double radiusStep) {
      buffer.putDouble(40, radiusStep);
    }

    public void setAzimuthStep(double azimuthStep) {
      buffer.putDouble(48, azimuthStep);
    }

    public void setMaxRadius(double maxRadius) {
      buffer.putDouble(56, maxRadius);
    }

    public void setMaxRadarTiltAngle(double maxRadarTiltAngle) {
      buffer.putDouble(64, maxRadarTiltAngle);
    }

    public void setMaxRadarTiltAzimuth(double maxRadarTiltAzimuth) {
      buffer.putDouble(72, maxRadarTiltAzimuth);
    }

    public void setEllipsoidA(double ellipsoidA) {
      buffer.putDouble(80, ellipsoidA);
    }

    public void setEllipsoidE2(double ellipsoidE2) {
      buffer.putDouble(88, ellipsoidE2);
    }

    public void setLatitude(double latitude) {
      buffer.putDouble(96, latitude);
    }

    /**
     * The first int slot follows the 13 doubles: 13 * 8 = 104.
     */
    public void setAltitudeMode(int altitudeMode) {
      buffer.putInt(104, altitudeMode);
    }

    public void setRadialStepCount(int radialStepCount) {
      buffer.putInt(108, radialStepCount);
    }

    public void setHasGeoid(int hasGeoid) {
      // 1 when the target datum has non-zero geoid heights, otherwise 0; it pairs with the real or
      // placeholder buffer in slot 1.
      buffer.putInt(112, hasGeoid);
    }

  }

  /**
   * Float layout: 13 floats at 4-byte steps from offset 0 to 48, then 3 ints at 52, 56 and 60,
   * ending at byte 64 = floatParamsSize.
   */
  private static class FloatParams implements KernelParams {

    private ByteBuffer buffer;

    private FloatParams(ByteBuffer buffer) {
      this.buffer = buffer;
    }

    @Override
    public int getSize() {
      return floatParamsSize;
    }

    @Override
    public ByteBuffer getBuffer() {
      return buffer;
    }

    public void setMinVerticalAngle(float minVerticalAngle) {
      buffer.putFloat(0, minVerticalAngle);
    }

    public void setMaxVerticalAngle(float maxVerticalAngle) {
      buffer.putFloat(4, maxVerticalAngle);
    }

    public void setEarthRadius(float earthRadius) {
      buffer.putFloat(8, earthRadius);
    }

    public void setKFactor(float kFactor) {
      buffer.putFloat(12, kFactor);
    }

    public void setCenterPointAltitude(float heightAboveEllipsoid) {
      buffer.putFloat(16, heightAboveEllipsoid);
    }

    public void setRadiusStep(float radiusStep) {
      buffer.putFloat(20, radiusStep);
    }

    public void setAzimuthStep(float azimuthStep) {
      buffer.putFloat(24, azimuthStep);
    }

    public void setMaxRadius(float maxRadius) {
      buffer.putFloat(28, maxRadius);
    }

    public void setMaxRadarTiltAngle(float maxRadarTiltAngle) {
      buffer.putFloat(32, maxRadarTiltAngle);
    }

    public void setMaxRadarTiltAzimuth(float maxRadarTiltAzimuth) {
      buffer.putFloat(36, maxRadarTiltAzimuth);
    }

    public void setEllipsoidA(float ellipsoidA) {
      buffer.putFloat(40, ellipsoidA);
    }

    public void setEllipsoidE2(float ellipsoidE2) {
      buffer.putFloat(44, ellipsoidE2);
    }

    public void setLatitude(float latitude) {
      buffer.putFloat(48, latitude);
    }

    /**
     * The first int slot follows the 13 floats: 13 * 4 = 52.
     */
    public void setAltitudeMode(int altitudeMode) {
      buffer.putInt(52, altitudeMode);
    }

    public void setRadialStepCount(int radialStepCount) {
      buffer.putInt(56, radialStepCount);
    }

    public void setHasGeoid(int hasGeoid) {
      // The same flag as in DoubleParams; it selects whether the kernel uses slot 1 as geoid
      // heights or ignores the placeholder.
      buffer.putInt(60, hasGeoid);
    }

  }
}
