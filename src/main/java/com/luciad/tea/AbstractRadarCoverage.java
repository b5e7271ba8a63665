package com.luciad.tea;

import com.luciad.internal.tea.GeoReferenceProjector;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.TLcdOutOfBoundsException;

/**
 * This class allows to compute one-sink, one-directional radar coverages.
 */
abstract class AbstractRadarCoverage implements ILcdLOSRadarPropagationFunction {

  /**
   * Quarter turn added to the arctangent of the slope so that beta is measured from the x axis
   * rather than from the z axis.
   */
  private static final double halfPi = Math.PI / 2;

  /**
   * Wrapped function; all getters except the altitude mode delegate to it, and it fills the
   * private LOS matrix for each azimuth.
   */
  private ILcdLOSRadarPropagationFunction propagationFunction;
  private ALcdTerrainElevationProvider terrainProvider;
  /**
   * Cached from the wrapped function's altitude mode so each azimuth can decide whether LOS values
   * need converting to heights above the ellipsoid.
   */
  private boolean isAboveEllipsoid;
  private boolean isAboveGroundLevel;
  private TLcdCoverageAltitudeMode altitudeMode;
  /**
   * Reused scratch point in the matrix reference; retrieveTerrainAltitude moves it in place, so it
   * is not safe to share across concurrent azimuth calls.
   */
  private ILcd3DEditablePoint modelPoint;
  private ILcdGeoReference modelReference;

  //Only used internally
  private ILcdLOSCoverageMatrix losMatrix;

  /**
   * <p>Constructs an <code>AbstractRadarCoverage</code> based on a radar propagation function.
   * </p>
   * @param aLOSRadarPropagationFunction
   *   an <code>ILcdLOSRadarPropagationFunction</code> to define the one directional function.
   *   It cannot use the ABOVE_OBJECT altitude mode.
   * @param aAltitudeMode
   *   a <code>TLcdCoverageAltitudeMode</code> which will define how the altitudes of the
   *   resulting coverage are expressed. The mode ABOVE_OBJECT is not accepted.
   */
  public AbstractRadarCoverage(ILcdLOSRadarPropagationFunction aLOSRadarPropagationFunction, TLcdCoverageAltitudeMode aAltitudeMode) {

    if (aLOSRadarPropagationFunction == null) {
      throw new NullPointerException("The radar propagation function cannot be null.");
    }

    // The wrapped function's output is converted by terrain height or ellipsoid only, so an
    // object-relative mode cannot be interpreted here.
    if (TLcdCoverageAltitudeMode.ABOVE_OBJECT.equals(aLOSRadarPropagationFunction.getAltitudeMode())) {
      throw new IllegalArgumentException("The radar propagation function cannot use the ABOVE_OBJECT altitude mode.");
    }

    if (TLcdCoverageAltitudeMode.ABOVE_OBJECT.equals(aAltitudeMode)) {
      throw new IllegalArgumentException("The specified altitude mode cannot be ABOVE_OBJECT.");
    }

    propagationFunction = aLOSRadarPropagationFunction;
    // Read once at construction; later changes to the wrapped function's provider are not seen by
    // this object.
    terrainProvider = aLOSRadarPropagationFunction.getTerrainElevationProvider();
    isAboveEllipsoid = TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID.equals(propagationFunction.getAltitudeMode());
    isAboveGroundLevel = TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL.equals(propagationFunction.getAltitudeMode());

    altitudeMode = aAltitudeMode;
  }

  ///////////////////////////
  //ILcdLOSRadarPropagationFunction implementation
  ///////////////////////////
  //
  // Lifecycle
  //

  @Override
  public void initialize(ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aMatrixReference) {
    if (aLOSCoverage == null) {
      throw new NullPointerException("The line-of-sight coverage cannot be null.");
    }

    if (aMatrixReference == null) {
      throw new NullPointerException("The matrix reference cannot be null.");
    }

    // The wrapped function must be initialized before its matrix is created, since
    // applyForAzimuthSFCT later fills that matrix rather than the caller's.
    propagationFunction.initialize(aLOSCoverage, aMatrixReference);
    losMatrix = propagationFunction.createLOSCoverageMatrix(aLOSCoverage, aMatrixReference);

    try {

      double center_point_elevation = terrainProvider.retrieveElevationAt(aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference());
      // An invalid elevation at the center rejects the whole coverage instead of producing a
      // partial result.
      if (!terrainProvider.isValidElevation(center_point_elevation)) {
        throw new IllegalArgumentException("Not a correct elevation value found for the computation point.");
      }

      //Try to convert the center point's altitude to the elevation provider.
      double center_point_height = TLinTeaElevationUtil.retrieveAltitude(
              aLOSCoverage.getCenterPointAltitude(),
              aLOSCoverage.getCenterPointAltitudeMode(), center_point_elevation, terrainProvider.getAltitudeMode(),
              aLOSCoverage.getCenterPoint(),
              aLOSCoverage.getCenterPointReference(), terrainProvider.getAltitudeMode()
      );

      //Check if the starting point is not below the terrain
      if (center_point_elevation > center_point_height) {
        throw new IllegalArgumentException("The computation point is located underneath the terrain.");
      }

      // Assumes the matrix reference is also an ILcdModelReference; any other reference fails here
      // with a ClassCastException.
      modelPoint = ((ILcdModelReference) aMatrixReference).makeModelPoint().cloneAs3DEditablePoint();
      modelReference = aMatrixReference;
      GeoReferenceProjector.transformPoint(aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference(), modelReference, modelPoint);

      //Retrieve the center point altitude above the ellipsoid,
      //because this altitude is needed for the next steps.
      double model_point_height = TLinTeaElevationUtil.retrieveAltitude(
              center_point_height, terrainProvider.getAltitudeMode(), aLOSCoverage.getCenterPoint(), aLOSCoverage.getCenterPointReference(),
              TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID, modelPoint, modelReference);

      // Subclasses receive the center point already transformed to the matrix reference and its
      // height above the ellipsoid.
      computeRadialCoverage(aLOSCoverage, modelPoint, modelReference, model_point_height, propagationFunction.getKFactor());
    } catch (TLcdOutOfBoundsException ex) {
      // Only an out-of-bounds transformation is reported this way; an invalid elevation or
      // underground point throws its own message.
      throw new IllegalArgumentException("The center point cannot be converted to the target reference.");
    }
  }

  /**
   * The wrapped function writes into the private LOS matrix, and only its outermost row is used to
   * derive the slope written to the caller's matrix.
   */
  @Override
  public void applyForAzimuthSFCT(double aAzimuth, ILcdLOSCoverageMatrix aLOSCoverageMatrixSFCT) {
    propagationFunction.applyForAzimuthSFCT(aAzimuth, losMatrix);

    //Retrieve the azimuth index in the SFCT matrix
    int azimuth_index = aLOSCoverageMatrixSFCT.getColumn(aAzimuth);

    //Retrieve the last initialized point on the current azimuth.
    int last_index = aLOSCoverageMatrixSFCT.getRowCount() - 1;
    // The column index comes from the caller's matrix, so both matrices must share the same column
    // layout and row count.
    double last_value = losMatrix.getValue(azimuth_index, last_index);

    //Special marker values in the LOS matrix leave the SFCT matrix untouched.
    if (last_value == INVISIBLE ||
        last_value == UNKNOWN) {
      return;
    }

    //We have to try to convert the LOS value to a value above the ellipsoid, while taking into consideration
    //the terrain altitude retrieved by the elevation provider
    if (!this.isAboveEllipsoid) {
      // Stays zero unless the wrapped function reports heights above ground level, in which case
      // the terrain under the last point is added back.
      double terrain_height = 0;
      if (this.isAboveGroundLevel) {
        terrain_height = retrieveTerrainAltitude(aLOSCoverageMatrixSFCT, azimuth_index, last_index);
      } else {
        modelPoint.move2D(aLOSCoverageMatrixSFCT.retrieveAssociatedPointX(azimuth_index, last_index),
                          aLOSCoverageMatrixSFCT.retrieveAssociatedPointY(azimuth_index, last_index)
        );
      }

      //Try to convert the LOS altitude in the matrix to altitude above ellipsoid
      last_value = TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid(
              last_value, propagationFunction.getAltitudeMode(),
              terrain_height, TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID,
              this.modelPoint, this.modelReference);
    }

    // Subclasses may return null for azimuths they do not cover; the caller's column is then left
    // as it was.
    AzimuthEntry entry = getAzimuthEntry(aAzimuth);
    if (entry == null) {
      return;//No entry is available for this azimuth.
    }
    boolean precalculatedValues = entry.radialAngles != null;

    // Radial steps expressed as angles on the scaled sphere, e.g. a 100 m step on an 8,500 km
    // radius gives about 1.18e-5 rad per step.
    double alphaTildeStep = entry.radiusStep / entry.scaledRadius;
    double alphaTilde = 0d;

    //Compute the projected position of the last point.
    double x = 0;//Projected x value of the last point.
    double z = 0;//Projected z value of the last point.

    // In OPTIMIZED_PERFORMANCE mode the entry holds tables; otherwise the angle is accumulated
    // step by step, which must match the table values.
    if (precalculatedValues) {
      x = (entry.scaledRadius + last_value) * entry.sinValues[last_index];
      z = (entry.scaledRadius + last_value) * entry.cosValues[last_index];
    } else {
      // Repeated addition, not multiplication, so the angle equals the accumulation used in the
      // radial loop below.
      for (int i = 0; i < last_index; i++) {
        alphaTilde += alphaTildeStep;
      }

      x = (entry.scaledRadius + last_value) * Math.sin(alphaTilde);
      z = (entry.scaledRadius + last_value) * Math.cos(alphaTilde);
    }

    //Beta is the angle between the x axis and the slope
    double beta = halfPi + Math.atan((z - entry.apexRadius) / x);
    // Law of sines: the line from the apex at angle beta reaches the point at angle alphaTilde on
    // a circle of radius z0_sin/sin(gamma).
    double z0_sin = entry.apexRadius * Math.sin(beta);

    // Reset so the loop restarts from the center; the previous accumulation only served the last
    // point.
    alphaTilde = 0;
    //The last point is not updated here.
    for (int radialCounter = 0; radialCounter < last_index; radialCounter++) {
      double terrain_height = retrieveTerrainAltitude(aLOSCoverageMatrixSFCT, azimuth_index, radialCounter);

      double gamma = 0;
      if (precalculatedValues) {
        // radialAngles holds PI minus alphaTilde, so both branches compute the same gamma.
        gamma = entry.radialAngles[radialCounter] - beta;
      } else {
        gamma = Math.PI - alphaTilde - beta;
      }

      // A negative gamma means the line never meets that radial, so the altitude is unbounded
      // before clamping to terrain.
      double altitude = (gamma < 0) ? Double.MAX_VALUE : z0_sin / Math.sin(gamma) - entry.scaledRadius;

      aLOSCoverageMatrixSFCT.setValue(azimuth_index, radialCounter,
                                      TLinTeaElevationUtil.retrieveAltitude(
                                              Math.max(altitude, terrain_height), TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID,
                                              terrain_height, TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID,
                                              this.modelPoint, this.modelReference,
                                              this.altitudeMode)
      );
      // Incremented after use so radial 0 is evaluated at angle zero.
      alphaTilde += alphaTildeStep;
    }
  }

  /**
   * <p>Returns the altitude mode used when returning one directional
   * radar sink views.</p>
   * @return the altitude mode, which is never ABOVE_OBJECT.
   */
  @Override
  public TLcdCoverageAltitudeMode getAltitudeMode() {
    // Returns the mode given to the constructor, not the wrapped function's mode.
    return altitudeMode;
  }

  /**
   * <p>Returns the Earth representation mode used in the computation.</p>
   * @return the Earth representation mode used in the computation.
   */
  @Override
  public TLcdEarthRepresentationMode getEarthRepresentationMode() {
    return propagationFunction.getEarthRepresentationMode();
  }

  /**
   * <p>Returns the K factor used in the computation.</p>
   * @return the K factor of the model.
   */
  @Override
  public double getKFactor() {
    return propagationFunction.getKFactor();
  }

  /**
   * <p>Returns the maximum vertical angle used in the computation.</p>
   * @return the maximum vertical angle used in the computation.
   */
  @Override
  public double getMaxVerticalAngle() {
    return propagationFunction.getMaxVerticalAngle();
  }

  /**
   * <p>Returns the minimum vertical angle used in the computation.</p>
   * @return the minimum vertical angle used in the computation.
   */
  @Override
  public double getMinVerticalAngle() {
    return propagationFunction.getMinVerticalAngle();
  }

  /**
   * <p>Returns the maximum radar tilt angle used in the computation.</p>
   * @return the maximum radar tilt angle used in the computation.
   */
  @Override
  public double getMaxRadarTiltAngle() {
    return propagationFunction.getMaxRadarTiltAngle();
  }

  /**
   * <p>Returns the azimuth of the highest max radar tilt angle.</p>
   * @return the azimuth of the highest max radar tilt angle.
   */
  @Override
  public double getMaxRadarTiltAzimuth() {
    return propagationFunction.getMaxRadarTiltAzimuth();
  }

  /**
   * <p>Returns the <code>ALcdTerrainElevationProvider</code> object of the wrapped radar
   * propagation function, which is used to compute the ground elevation.</p>
   */
  @Override
  public ALcdTerrainElevationProvider getTerrainElevationProvider() {
    return propagationFunction.getTerrainElevationProvider();
  }

  ///////////////////////////
  //Subclasses must implement these methods
  ///////////////////////////
  //
  // Subclass contract
  //

  /**
   * <p>Should produce one directional coverage on the available geodetic set for the defined one-directional function.</p>
   * @param aLOSCoverage the line-of-sight coverage.
   * @param aCenterPoint the center point, in the center point reference.
   * @param aCenterPointReference the reference of the center point.
   * @param aCenterPointHeightAboveEllipsoid the altitude of the center point, expressed in ABOVE_ELLIPSOID altitude mode.
   * @param aKFactor the K factor of the propagation function.
   */
  abstract void computeRadialCoverage(ILcdLOSCoverage aLOSCoverage, ILcdPoint aCenterPoint, ILcdGeoReference aCenterPointReference, double aCenterPointHeightAboveEllipsoid, double aKFactor);
  /**
   * May return null when no entry exists for the azimuth; applyForAzimuthSFCT then skips that
   * column.
   */
  abstract AzimuthEntry getAzimuthEntry(double aAzimuth);

  /**
   * <p>This method can be used to create an azimuth entry with all the sines and cosines of the
   * radial angles, and to store a few extra parameters.</p>
   * @param aEarthRadius the radius of the Earth.
   * @param aKFactor K factor to scale the Earth radius.
   * @param aHeightAboveEllipsoid the height of the center point above the ellipsoid.
   * @param aRadiusMax the maximum radius.
   * @param aRadiusStep the radius step.
   * @param aLOSOption the options whose memory mode decides whether values are precalculated.
   * @return the new azimuth entry.
   */
  AzimuthEntry createAzimuthEntry(double aEarthRadius, double aKFactor, double aHeightAboveEllipsoid, double aRadiusMax, double aRadiusStep,
                                  TLcdLOSOptions aLOSOption) {

    // Compute the radius step count.
    int radius_step_count = (int)Math.ceil(aRadiusMax / aRadiusStep) + 1;

    // The ceil plus one keeps a sample at both ends, e.g. max 1000 and step 300 give 5 entries at
    // 0, 300, 600, 900 and 1200.
    AzimuthEntry map_entry = new AzimuthEntry();
    // The K factor enlarges the Earth radius so refraction is modelled as straight rays over a
    // larger sphere.
    map_entry.scaledRadius = aEarthRadius * aKFactor;
    map_entry.apexRadius = map_entry.scaledRadius + aHeightAboveEllipsoid;
    map_entry.radiusStep = aRadiusStep;

    //Based on the memory mode, the sine and cosine values are calculated for
    //the radius steps, and stored in the entry.
    if (aLOSOption.getMemoryMode() == TLcdLOSOptions.MemoryMode.OPTIMIZED_PERFORMANCE) {

      // Arrays are only filled in OPTIMIZED_PERFORMANCE mode; otherwise they stay null, which
      // callers use to choose the on-the-fly path.
      map_entry.radialAngles = new double[radius_step_count];
      map_entry.sinValues = new double[radius_step_count];
      map_entry.cosValues = new double[radius_step_count];

      double alpha_tilde_step = aRadiusStep / map_entry.scaledRadius;
      double alpha_tilde = 0;

      for (int radial_index = 0; radial_index < radius_step_count; radial_index++) {
        // Stored as PI minus the angle so gamma is obtained by subtracting beta directly.
        map_entry.radialAngles[radial_index] = Math.PI - alpha_tilde;
        map_entry.sinValues[radial_index] = Math.sin(alpha_tilde);
        map_entry.cosValues[radial_index] = Math.cos(alpha_tilde);

        alpha_tilde = alpha_tilde + alpha_tilde_step;
      }
    }

    return map_entry;
  }

  /**
   * <p>POJO to hold all the necessary values on a given azimuth.</p>
   */
  static class AzimuthEntry {

    /** scaledRadius Radius, multiplied with the K value. */
    double scaledRadius;

    /** apexRadius Apex of the slope of a straight radius above the scaledRadius. */
    double apexRadius;

    /** Step size on a particular azimuth to compute the radius. */
    double radiusStep;

    /**
     * Null unless precalculated; when present all three arrays have radius_step_count entries
     * indexed by radial.
     */
    double[] radialAngles;
    double[] sinValues; //Precalculated sine values of the alpha_tilde angles
    double[] cosValues; //Precalculated cosine values of the alpha_tilde angles
  }

  /**
   * <p>This private method will return the terrain altitude at a point of the matrix.</p>
   * @param aLOSCoverageMatrix the matrix in which the encoded values are stored.
   * @param aAzimuthIndex the index of the azimuth.
   * @param aRadiusIndex the index of the considered model point on the azimuth.
   * @return the altitude above ellipsoid, retrieved from the elevation provider, of the given target point.
   */
  private double retrieveTerrainAltitude(ILcdLOSCoverageMatrix aLOSCoverageMatrix, int aAzimuthIndex, int aRadiusIndex) {
    // Overwrites the shared model point's x and y; its z stays whatever it was and is not used for
    // the lookup.
    modelPoint.move2D(aLOSCoverageMatrix.retrieveAssociatedPointX(aAzimuthIndex, aRadiusIndex),
                      aLOSCoverageMatrix.retrieveAssociatedPointY(aAzimuthIndex, aRadiusIndex)
    );

    return TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid(
            this.terrainProvider, modelPoint, this.modelReference);
  }
}
