/*
 * Prepares line-of-sight input data by moving the center point into the target reference with a
 * height above the ellipsoid, then filling a grid of terrain heights sampled from an altitude
 * provider. sample is the entry point: it checks that the grid has rows and columns, builds
 * converted properties with computeSampleProperties, stores them on the data, and then fillSamples
 * reads the sample locations that the calculator computes for that data. A geoid-height grid is
 * filled alongside the elevations only when the target datum has non-zero heights. The samplePoint
 * field is scratch state that each sample overwrites.
 */
package com.luciad.tea.lightspeed.los;

import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.internal.tea.lightspeed.los.LineOfSightCalculator;
import com.luciad.internal.tea.lightspeed.los.LosInputData;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.shape2D.TLcdXYPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.tea.ILcdAltitudeProvider;
import com.luciad.tea.TLcdCoverageAltitudeMode;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.nio.Buffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * Responsible to sample elevation data for
 * {@link com.luciad.internal.tea.lightspeed.los.LosInputData} objects.
 */
class LOSSampler {
  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger(LOSSampler.class.getName());

  /**
   * Scratch 2D point moved to each sample location; fillSamples replaces it with a fresh point on
   * every call.
   */
  private TLcdXYPoint samplePoint;
  /**
   * Calculator that turns a data object into its sample locations through computeAssociatedPoints.
   */
  private LineOfSightCalculator support;

  LOSSampler(LineOfSightCalculator aSupport) {
    support = aSupport;
    samplePoint = new TLcdXYPoint();
  }


  /**
   * Reads the data's current properties, so callers set the new ones first. Returns false, leaving
   * the data untouched, when the grid would be empty. Otherwise it replaces the properties with
   * target-reference ones, samples elevations and returns true. A center point that cannot be
   * converted becomes an IllegalArgumentException.
   */
  boolean sample(ILcdAltitudeProvider aAltitudeProvider,
                        ILcdGeoReference aTargetReference,
                        LosInputData aPreviousLOSData, LosInputData aSampledDataSFCT) {
    try {
      TLspLOSProperties sampleProperties = computeSampleProperties(aSampledDataSFCT.getProperties(), aAltitudeProvider, aTargetReference);
      if (sampleProperties == null) {
        return false;
      }
      aSampledDataSFCT.setProperties(sampleProperties);
      // Runs after setProperties so the sampling works from the converted center point rather than
      // the caller's original one.
      resample(aAltitudeProvider, aTargetReference, aPreviousLOSData, aSampledDataSFCT);
    } catch (TLcdOutOfBoundsException e) {
      throw new IllegalArgumentException("The center point cannot be converted to the target reference.");
    }
    return true;
  }

  /**
   * Returns a copy of the properties with the center point expressed in the target reference and
   * flagged ABOVE_ELLIPSOID; the input object is not modified. It throws IllegalArgumentException
   * when the terrain under the center is a special value or NaN, or when the center lies below
   * that terrain.
   */
  private TLspLOSProperties computeSampleProperties(TLspLOSProperties aProperties,
                                                    ILcdAltitudeProvider aAltitudeProvider,
                                                    ILcdGeoReference aTargetReference) throws TLcdOutOfBoundsException {
    if(!isValidGrid(aProperties)){
      return null;
    }
    double centerPointElevation = aAltitudeProvider.retrieveAltitudeAt(aProperties.getCenterPoint(), aProperties.getCenterPointReference());
    if (aAltitudeProvider.getAltitudeDescriptor().isSpecialValue(centerPointElevation) || Double.isNaN(centerPointElevation)) {
      throw new IllegalArgumentException("Not a correct elevation value found for the computation point." +
                                         " Elevation under the given LOS properties point (" + aProperties.getCenterPoint().getX() +
                                         ", " + aProperties.getCenterPoint().getY() + ") was :" + centerPointElevation +
                                         ", which is not valid to perform LOS calculations on. " +
                                         "Please check your LOS properties and your altitude provider.");
    }

    double centerPointAltitude = aProperties.getCenterPointAltitude();
    TLcdCoverageAltitudeMode centerPointAltitudeMode = aProperties.getCenterPointAltitudeMode();
    // Height of the center point in the provider's altitude mode, derived from its configured
    // altitude and mode together with the terrain elevation just read; it is compared against that
    // elevation below.
    double centerPointHeight =
        TLinTeaElevationUtil.retrieveAltitude(centerPointAltitude, centerPointAltitudeMode, centerPointElevation,
                                              aAltitudeProvider.getAltitudeMode(), aProperties.getCenterPoint(),
                                              aProperties.getCenterPointReference(), aAltitudeProvider.getAltitudeMode()
    );

    // Test if the calculation point is not below the terrain
    if (centerPointElevation > centerPointHeight) {
      throw new IllegalArgumentException("The computation point is located underneath the terrain: " + centerPointElevation + " > " +
                                         centerPointHeight);
    }

    // The target reference is cast to a model reference so it can create a point of its own type;
    // the 3D editable clone receives the converted position and, later, the height.
    ILcd3DEditablePoint targetPoint = ((ILcdModelReference)aTargetReference).makeModelPoint().cloneAs3DEditablePoint();
    positionCenterPoint(aProperties, aTargetReference, targetPoint);

    // Re-expresses the center height from the provider's mode as height above the ellipsoid at the
    // converted point, which matches the ABOVE_ELLIPSOID mode set on the copy below.
    double targetPointHeight = TLinTeaElevationUtil.retrieveAltitude(centerPointHeight, aAltitudeProvider.getAltitudeMode(),
                                                                     aProperties.getCenterPoint(), aProperties.getCenterPointReference(),
                                                                     TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID, targetPoint,
                                                                     aTargetReference);
    targetPoint.move3D(targetPoint.getX(), targetPoint.getY(), targetPointHeight);
    // The copy constructor clones the point and the reference, so changing the copy leaves the
    // caller's properties intact.
    TLspLOSProperties sampleProperties = new TLspLOSProperties(aProperties);
    sampleProperties.setCenterPoint(targetPoint);
    sampleProperties.setCenterPointReference(aTargetReference);
    sampleProperties.setCenterPointAltitudeMode(TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID);
    return sampleProperties;
  }

  /**
   * Columns are the truncated angleArc/angleStep and rows the truncated radius/radiusStep, and
   * both must be at least one. For example, 360/3 gives 120 columns and 10000/100 gives 100 rows,
   * so the grid passes; a radius of 50 with a step of 100 gives 0 rows and fails.
   */
  private boolean isValidGrid(TLspLOSProperties aProps) {
    int nbCols = (int) (aProps.getAngleArc() / aProps.getAngleStep());
    int nbRows = (int) (aProps.getRadius() / aProps.getRadiusStep());
    return nbCols > 0 && nbRows > 0;
  }

  /**
   * Writes the center point into the target point, transforming it only when the references
   * differ; equal references copy the coordinates directly. A failed transformation propagates as
   * TLcdOutOfBoundsException.
   */
  private static void positionCenterPoint(TLspLOSProperties aProperties, ILcdGeoReference aTargetReference,
                                          ILcd3DEditablePoint aTargetPointSFCT)
      throws TLcdOutOfBoundsException {
    if (!aProperties.getCenterPointReference().equals(aTargetReference)) {
      TLcdGeoReference2GeoReference transfo = new TLcdGeoReference2GeoReference();
      transfo.setSourceReference(aProperties.getCenterPointReference());
      transfo.setDestinationReference(aTargetReference);
      transfo.sourcePoint2destinationSFCT(aProperties.getCenterPoint(), aTargetPointSFCT);
    } else {
      aTargetPointSFCT.move3D(aProperties.getCenterPoint());
    }
  }

  private boolean canReuse(LosInputData aOldData, LosInputData aNewData) {
    if (aOldData == null) {
      return false;
    } else if (aOldData.getProperties() == null) {
      return false;
    } else if (aNewData.getElevationData() == null) {
      return false;
    } else if (aOldData.equals(aNewData)) {
      return true;
    } else {
      return aOldData.getAngleArc() == aNewData.getAngleArc()
             && aOldData.getAngleStart() == aNewData.getAngleStart()
             && aOldData.getAngleStep() == aNewData.getAngleStep()
             && aOldData.getCenterPoint().getX() == aNewData.getCenterPoint().getX()
             && aOldData.getCenterPoint().getY() == aNewData.getCenterPoint().getY()
             && aOldData.getCenterPointReference().equals(aNewData.getCenterPointReference())
             && aOldData.getRadiusMax() == aNewData.getRadiusMax()
             && aOldData.getRadiusStep() == aNewData.getRadiusStep();
    }
  }

  private void resample(ILcdAltitudeProvider aAltitudeProvider, ILcdGeoReference aTargetReference, LosInputData aPreviousLOSData,
                        LosInputData aDataSFCT) {
    fillSamples(aAltitudeProvider, aTargetReference, aDataSFCT);
  }

  /**
   * Allocates grids of rows × columns values, float or double according to the data's flag, plus a
   * geoid grid of the same size when the datum has heights. Locations arrive as (x, y) pairs, rows
   * outer and columns inner, and each value is stored at the index columnMajorIndex gives for that
   * cell.
   */
  private void fillSamples(ILcdAltitudeProvider aAltitudeProvider, ILcdGeoReference aTargetReference, LosInputData aDataSFCT) {
    samplePoint = new TLcdXYPoint();
    DoubleBuffer sampleLocations = support.computeAssociatedPoints(aDataSFCT);
    // Rewinding makes reading start at the first pair whatever position the calculator left the
    // buffer at.
    sampleLocations.rewind();

    boolean sampleGeoid = aTargetReference.getGeodeticDatum().hasNonZeroHeights();
    Buffer elevationBuffer = null, geoidBuffer = null;
    if (aDataSFCT.isUseFloatData()) {
      elevationBuffer = FloatBuffer.allocate(aDataSFCT.getRowCount() * aDataSFCT.getColumnCount());
      if (sampleGeoid) {
        geoidBuffer = FloatBuffer.allocate(aDataSFCT.getRowCount() * aDataSFCT.getColumnCount());
      }
    } else {
      elevationBuffer = DoubleBuffer.allocate(aDataSFCT.getRowCount() * aDataSFCT.getColumnCount());
      if (sampleGeoid) {
        geoidBuffer = DoubleBuffer.allocate(aDataSFCT.getRowCount() * aDataSFCT.getColumnCount());
      }
    }

    // Each cell consumes exactly two doubles, so the location buffer must hold at least 2 × rows ×
    // columns values; for 100 rows and 120 columns that is 24000 reads.
    for (int j = 0; j < aDataSFCT.getRowCount(); j++) {
      for (int i = 0; i < aDataSFCT.getColumnCount(); i++) {
        if (j == 0) {
          // The first row is sampled at the center point itself; its computed locations are skipped
          samplePoint.move2D(aDataSFCT.getCenterPoint());
          // Both values of the pair are still read so that later rows stay aligned with their own
          // locations.
          sampleLocations.get();
          sampleLocations.get();
        } else {
          samplePoint.move2D(sampleLocations.get(), sampleLocations.get());
        }
        double tempHeight = aAltitudeProvider.retrieveAltitudeAt(samplePoint, aTargetReference);
        // The provider's altitude, re-expressed as height above the ellipsoid at the sample
        // location.
        tempHeight = TLinTeaElevationUtil.retrieveAltitudeAboveEllipsoid(tempHeight, aAltitudeProvider.getAltitudeMode(), 0, null, samplePoint, aTargetReference);

        // Switch based on the buffer type instead of the specified "useFloatData"
        if(elevationBuffer instanceof FloatBuffer){
          ((FloatBuffer)elevationBuffer).put(aDataSFCT.columnMajorIndex(i, j), (float)tempHeight);
          if (sampleGeoid) {
            ((FloatBuffer)geoidBuffer).put(aDataSFCT.columnMajorIndex(i, j),
                                           (float)aTargetReference.getGeodeticDatum().getHeight(samplePoint.getX(), samplePoint.getY()));
          }
        } else {
          ((DoubleBuffer)elevationBuffer).put(aDataSFCT.columnMajorIndex(i, j), tempHeight);
          if (sampleGeoid) {
            ((DoubleBuffer)geoidBuffer).put(aDataSFCT.columnMajorIndex(i, j),
                                            aTargetReference.getGeodeticDatum().getHeight(samplePoint.getX(), samplePoint.getY()));
          }
        }
      }
    }
    // The data takes the new elevation buffer; when no geoid is sampled, any geoid data it already
    // held is left unchanged.
    aDataSFCT.setElevationData(elevationBuffer);
    if (sampleGeoid) {
      aDataSFCT.setGeoidData(geoidBuffer);
    }
  }
}
