package com.luciad.tea;

import com.luciad.format.raster.ILcdMultilevelRaster;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.internal.util.logging.TLinFilteredLogger;
import com.luciad.model.ILcdModel;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdXYPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

/**
 * <p>Implementation of the {@link ALcdModelBasedTerrainElevationProvider}. It uses the {@link ILcdRaster} data, contained in
 * {@link ILcdModel} instances to determine the elevation at a given location.
 * </p>
 *
 * <h4>Retrieval</h4>
 *
 * <p>
 * When the elevation is requested at a given location, a three step process is followed.
 * <ol>
 * <li>First this implementation computes the list of available {@link ILcdRaster} instances. This list
 * is sorted on the distance between raster resolution and a target resolution. The target resolution
 * is expressed by a target pixel density and a target pixel density reference.
 * </li>
 * <li>Second the list of {@link ILcdRaster} instances is consulted for the requested location. The first
 * {@link ILcdRaster} that has a valid raster value at that location will be selected. A raster is skipped
 * when one of the following occurs: <ul>
 * <li>The location cannot be transformed to the raster's reference</li>
 * <li>The location falls outside the raster's bounds</li>
 * <li>The raster value at that location is not valid</li>
 * </ul>
 * When no such {@link ILcdRaster} can be found, the unknown elevation is returned if some raster contained
 * the location, else the out-of-raster-bounds value.</li>
 * <li>Third the actual height is calculated from the selected raster value.
 * </li>
 * </ol>
 * </p>
 */
public class TLcdDensityBasedRasterElevationProvider
    extends ALcdModelBasedTerrainElevationProvider {

  private static ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLcdDensityBasedRasterElevationProvider.class.getName());

  private TLcdGeoReference2GeoReference referenceTransformer = new TLcdGeoReference2GeoReference();

  /**
   * This is the default target density. computePixelDensityFromDistanceDelta gives the value as 1
   * divided by the squared spacing in degrees, so 14400 corresponds to a spacing of 1/120 degree.
   */
  private double fPixelDensity = 14400;
  private ILcdGeoReference pixelDensityReference = new TLcdGeodeticReference(new TLcdGeodeticDatum());

  private TLcdGeoReference2GeoReference densityTransformer = new TLcdGeoReference2GeoReference();
  private ILcdRaster currentRaster = null;
  /**
   * The raster list is built lazily and dropped whenever the models, the density or the density
   * reference change, so it is never rebuilt after each of several successive changes.
   */
  private boolean rasterListBuilt = false;

  private List rasterEntries = new ArrayList();

  private TLcdXYPoint offsetXPoint = new TLcdXYPoint();
  private TLcdXYPoint offsetYPoint = new TLcdXYPoint();
  private TLcdXYPoint centerPoint = new TLcdXYPoint();

  private TLcdXYZPoint projectedOffsetXPoint = new TLcdXYZPoint();
  private TLcdXYZPoint projectedOffsetYPoint = new TLcdXYZPoint();
  private TLcdXYZPoint projectedCenterPoint = new TLcdXYZPoint();

  private ILcd3DEditablePoint scratchPoint = new TLcdXYZPoint();

  @Override
  public double retrieveElevationAt(ILcdPoint aModelPoint, ILcdGeoReference aModelPointReference) {
    // The flag is set only after a rebuild that returns normally. If the rebuild throws, it is
    // retried on the next query.
    if (!rasterListBuilt) {
      rebuildRasterList();
      rasterListBuilt = true;
    }

    // The source reference is set once per query. Inside the loop, only the destination changes,
    // once per raster.
    referenceTransformer.setSourceReference(aModelPointReference);
    boolean contained = false;

    for (int i = 0; i < rasterEntries.size(); i++) {
      RasterEntry helper = (RasterEntry) rasterEntries.get(i);
      ILcdRaster raster = helper.raster;
      ILcdGeoReference raster_reference = helper.rasterReference;
      // set raster reference as the destination reference of the ref transformer.
      // note that the source reference is fixed and represents the model point reference.
      referenceTransformer.setDestinationReference(raster_reference);
      // A raster whose reference cannot be reached is logged and skipped on every query rather
      // than being dropped from the list.
      if (referenceTransformer.isValid()) {
        try {
          // convert the model point to the raster reference. If the point cannot be transformed an exception will occur and
          // the raster will not be taken into account.
          referenceTransformer.sourcePoint2destinationSFCT(aModelPoint, scratchPoint);

          // if the model point is contained by the source raster.
          if (raster.getBounds().contains2D(scratchPoint)) {
            //  we found a raster that falls within bounds. Note this down. If no information is found
            //  this will be used to differentiate between unknownelevation and outofrasterelevation
            contained = true;

            // query elevation value
            int value = raster.retrieveValue(scratchPoint.getX(), scratchPoint.getY());
            // A raster that contains the point but has an invalid value does not end the search;
            // coarser or finer rasters further down the list are still tried.
            if (isValidRasterValue(value)) {
              // if it is a valid value, we return the approximated elevation
              return TLinTeaElevationUtil.retrieveAltitudeAboveGeoid(value, scratchPoint,
                                                                     raster_reference, aModelPoint, aModelPointReference);
            }
          }
        } catch (TLcdOutOfBoundsException np) {
          // silently ignore OOB exceptions
        }
      } else {
        // This message is logged again on every query for each such raster.
        sLogger.error("Can't transform from " + aModelPointReference.getClass().getName() + " to " + raster_reference.getClass().getName());
      }
    }

    // if we reach this point, no suitable raster could be found: either there was a raster
    // that fell within bounds, but the value was not valid, or no raster could be found
    // that contains the point.
    return contained ?
           getUnknownElevation() :
           getOutOfRasterBoundsValue();
  }

  @Override
  public void addModel(ILcdModel aModel) {
    super.addModel(aModel);
    // Adding or removing models invalidates the sorted raster list, so it is rebuilt on the next
    // elevation query.
    rasterListBuilt = false;
  }

  @Override
  public void removeModel(ILcdModel aModel) {
    super.removeModel(aModel);
    rasterListBuilt = false;
  }

  @Override
  public void removeAllModels() {
    super.removeAllModels();
    rasterListBuilt = false;
  }

  /**
   * Gets the pixel density reference used as the target pixel density reference.
   */
  public ILcdGeoReference getPixelDensityReference() {
    return pixelDensityReference;
  }

  /**
   * Sets the pixel density reference used as the target pixel density reference to the given reference.
   *
   * @param aPixelDensityReference the new pixel density reference.
   */
  public void setPixelDensityReference(ILcdGeoReference aPixelDensityReference) {
    pixelDensityReference = aPixelDensityReference;
    rasterListBuilt = false;
  }

  /**
   * Gets the pixel density value used as the target pixel density.
   */
  public double getPixelDensity() {
    return fPixelDensity;
  }

  /**
   * Sets the pixel density value used as the target pixel density to the given value.
   *
   * @param aPixelDensity the new pixel density value used.
   */
  public void setPixelDensity(double aPixelDensity) {
    fPixelDensity = aPixelDensity;
    rasterListBuilt = false;
  }

  /**
   * Returns the transformed pixel density for the current raster.
   */
  protected double transformPixelDensity(double aPixelDensity, ILcdGeoReference aSourceReference, ILcdGeoReference aDestinationReference) {
    // The density argument is ignored; the value is computed from currentRaster, which
    // createRasterEntry sets just before this call. Overrides that are called outside that window
    // see a null raster.
    return transformedPixelDensity(currentRaster, aSourceReference, aDestinationReference);
  }

  /**
   * Computes the pixel density as used by {@link #setPixelDensity} from a distance delta.
   *
   * @param aDistanceDelta distance in meters or degrees (latitude).
   * @param aMeters        if false then this distance is assumed to be in degrees, else it is assumed to represent meters.
   *
   * @return the pixel density
   */
  public static double computePixelDensityFromDistanceDelta(double aDistanceDelta, boolean aMeters) {
    double pixel_density;
    if (aMeters) {
      // convert to degrees.
      double distance_degrees = aDistanceDelta * EarthMath.DEGREES_PER_METER;
      // Density is pixels per square degree. For example, a 0.01 degree spacing gives 1 / 0.0001 =
      // 10000.
      pixel_density = 1. / (distance_degrees * distance_degrees);
    } else {
      pixel_density = 1. / (aDistanceDelta * aDistanceDelta);
    }

    return pixel_density;
  }

  @Deprecated
  public static boolean isClassTraceOn() {
    return sLogger.isTraceEnabled();
  }

  @Deprecated
  public static void setClassTraceOn(boolean aClassTraceOn) {
    sLogger = TLinFilteredLogger.setClassTraceOn(sLogger, aClassTraceOn);
  }

  /**
   * Rebuilds the internal raster list of the provider.
   */
  private void rebuildRasterList() {
    rasterEntries.clear();
    for (int index = 0; index < getModelCount(); index++) {
      ILcdModel model = getModel(index);
      ILcdModelReference model_reference = model.getModelReference();
      Enumeration elements = model.elements();
      while (elements.hasMoreElements()) {
        Object object = elements.nextElement();
        if (object instanceof ILcdMultilevelRaster) {
          ILcdMultilevelRaster multi_level_raster = (ILcdMultilevelRaster) object;
          for (int i = 0; i < multi_level_raster.getRasterCount(); i++) {
            ILcdRaster raster = multi_level_raster.getRaster(i);
            // Every level of a multilevel raster is added as its own entry, and all of them
            // compete on the density difference.
            rasterEntries.add(createRasterEntry(raster, (ILcdGeoReference) model_reference));
          }
        } else if (object instanceof ILcdRaster) {
          ILcdRaster raster = (ILcdRaster) object;
          rasterEntries.add(createRasterEntry(raster, (ILcdGeoReference) model_reference));
        }
      }
    }
    // order the rasters that we found based on the difference between the target resolution
    // (pixelDensity combined with pixelDensityReference) and the pixel density of the raster.
    // note that the rasterEntry.difference is compared when ordering.
    Collections.sort(rasterEntries, new Comparator<Object>() {
      @Override
      public int compare(Object o1, Object o2) {
        // Double.compare gives a total order even when the difference is NaN, which happens when a
        // transform fails and the density becomes -1. NaN entries sort last.
        return Double.compare(((RasterEntry) o1).difference, ((RasterEntry) o2).difference);
      }
    });
  }

  private double transformedPixelDensity(ILcdRaster aRaster, ILcdGeoReference aRasterReference, ILcdGeoReference aDestinationReference) {

    // When the references are equal, no transformation is needed and the raster density is used as
    // is.
    if (aRasterReference.equals(aDestinationReference)) {
      return aRaster.getPixelDensity();
    } else {
      // transform two offset points and the center of the raster, and compare the area spanned
      // by the transformed offsets with the original area
      ILcdBounds bounds = aRaster.getBounds();
      ILcdPoint point = bounds.getLocation();
      double center_x = point.getX() + bounds.getWidth() / 2.0;
      double center_y = point.getY() + bounds.getHeight() / 2.0;

      // Two offsets of 0.25 raster units from the center span a 0.25 × 0.25 square. Its
      // transformed area is the cross product of the two projected offset vectors.
      double delta = .25;
      offsetXPoint.move2D(center_x + delta, center_y);
      offsetYPoint.move2D(center_x, center_y + delta);
      centerPoint.move2D(center_x, center_y);

      try {
        densityTransformer.setSourceReference(aRasterReference);
        densityTransformer.setDestinationReference(aDestinationReference);
        densityTransformer.sourcePoint2destinationSFCT(offsetXPoint, projectedOffsetXPoint);
        densityTransformer.sourcePoint2destinationSFCT(offsetYPoint, projectedOffsetYPoint);
        densityTransformer.sourcePoint2destinationSFCT(centerPoint, projectedCenterPoint);

        double transformed_surface = Math.abs(
            (projectedOffsetXPoint.getX() - projectedCenterPoint.getX())
            * (projectedOffsetYPoint.getY() - projectedCenterPoint.getY())
            - (projectedOffsetXPoint.getY() - projectedCenterPoint.getY())
            * (projectedOffsetYPoint.getX() - projectedCenterPoint.getX())
        );

        // Density scales inversely with area. For example, if the square maps to twice the area,
        // the density is halved.
        return aRaster.getPixelDensity() * delta * delta / transformed_surface;
      } catch (TLcdOutOfBoundsException e) {
        // -1 marks a failed transform. Its log-ratio difference becomes NaN, which places the
        // raster at the end of the sorted list.
        return -1;
      }
    }
  }

  /**
   * Helper method to create a rasterentry instance.
   */
  private RasterEntry createRasterEntry(ILcdRaster aRaster, ILcdGeoReference aRasterReference) {
    // compute the difference between the target and the pixel density of the current raster;
    // the raster is made available to transformPixelDensity through currentRaster
    currentRaster = aRaster;
    // The density is measured in the target reference so that it can be compared with
    // fPixelDensity.
    double transformed_density = transformPixelDensity(aRaster.getPixelDensity(), aRasterReference, pixelDensityReference);
    // there is no longer an adapted raster.
    currentRaster = null;

    // Difference is calculated in log space, so that resolutions a given factor lower or higher than our target are "equidistant"
    double difference = Math.abs(Math.log(transformed_density / fPixelDensity));

    // For example, a raster with twice or half the target density gets the same difference, ln 2 ≈
    // 0.69.
    return new RasterEntry(aRaster, aRasterReference, difference);
  }

  /**
   * Holds a raster, its reference and the difference between its pixel density and the target pixel density.
   */
  private static class RasterEntry {
    private ILcdRaster raster;
    private ILcdGeoReference rasterReference;
    private double difference;

    /**
     * Creates a new instance.
     */
    public RasterEntry(ILcdRaster aRaster, ILcdGeoReference aRasterReference, double aDifference) {
      raster = aRaster;
      rasterReference = aRasterReference;
      difference = aDifference;
    }
  }
}
