package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.internal.tea.TLinTeaElevationUtil;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.util.TLcdOutOfBoundsException;

/**
 * Retrieves an elevation value from an ILcdRaster that has a specific reference. The preferred reference is set in
 * the constructor. Calls to the retrieveElevationAt method of this class should be made with the same reference as in
 * the constructor, for optimal performance.
 */
class ReferencedRasterElevationProvider extends MultiRasterElevationProvider {

  private ILcdGeoReference preferredReference;
  private ILcd3DEditablePoint destinationPoint;
  private ILcdGeoReference lastReference;

  private TLcdGeoReference2GeoReference referenceConverter;

  /**
   * Constructs a new ReferencedRasterElevationProvider.
   * @param aRasters the rasters used by this class.
   * @param aRastersReference the common reference of the rasters.
   */
  public ReferencedRasterElevationProvider( ILcdRaster[] aRasters, ILcdModelReference aRastersReference ) {
    // The superclass constructor rejects a null array before any reference setup takes place.
    super ( aRasters );
    referenceConverter = new TLcdGeoReference2GeoReference();
    // The cast requires the model reference to also be an ILcdGeoReference; otherwise construction
    // throws ClassCastException.
    this.preferredReference = (ILcdGeoReference) aRastersReference;
    // A single point is reused for every conversion, so a returned raster point is overwritten by
    // the next call and instances must not be shared across threads.
    destinationPoint = aRastersReference.makeModelPoint ().cloneAs3DEditablePoint ();
    referenceConverter.setDestinationReference( preferredReference );
  }

  /**
   * Returns the altitude of the given point, based on the raster value at that point.
   * @param aModelPoint the model point for which the elevation is retrieved.
   * @param aModelPointReference the model point's reference.
   * @return the altitude of the given point, or the out of raster bounds value
   * if the point could not be converted to the raster reference.
   */
  @Override
  public double retrieveElevationAt( ILcdPoint aModelPoint, ILcdGeoReference aModelPointReference ) {
    try {
      ILcdPoint raster_point = toRasterPoint( aModelPoint, aModelPointReference );
      double raster_value = super.retrieveElevationAt( raster_point, preferredReference );
      // The raw raster value is corrected into an altitude above the geoid for the caller's point
      // and reference.
      return TLinTeaElevationUtil.retrieveAltitudeAboveGeoid( raster_value, raster_point, preferredReference, aModelPoint, aModelPointReference );
    } catch ( TLcdOutOfBoundsException aException ) {
      return getOutOfRasterBoundsValue();
    }
  }

  /**
   * Returns the preferred reference of the raster. This is the common reference of the rasters.
   * @return the preferred reference of the raster.
   */
  @Override
  public ILcdGeoReference getPreferredReference() {
    return preferredReference;
  }

  @Override
  double getPixelDensityAt( ILcdPoint aModelPoint, ILcdGeoReference aModelPointReference ) {
    try {
      ILcdPoint raster_point = toRasterPoint( aModelPoint, aModelPointReference );
      return super.getPixelDensityAt( raster_point, preferredReference );
    } catch ( TLcdOutOfBoundsException aException ) {
      return 0;
    }
  }

  /**
   * Converts a given point to a raster point.
   * @param aModelPoint the model point.
   * @param aModelPointReference the model point's reference.
   * @return a raster point.
   * @throws TLcdOutOfBoundsException if the modelpoint could not be converted to the raster point.
   */
  private ILcdPoint toRasterPoint( ILcdPoint aModelPoint, ILcdGeoReference aModelPointReference ) throws TLcdOutOfBoundsException {
    // The identity checks are a fast path: the caller's reference or the last reference found
    // equal to the preferred one needs no conversion.
    if ( preferredReference != aModelPointReference && lastReference != aModelPointReference ) {
      // The converter keeps its last source reference, so repeated calls with the same reference
      // skip setSourceReference.
      if ( referenceConverter.getSourceReference() == aModelPointReference ) {
        referenceConverter.sourcePoint2destinationSFCT( aModelPoint, destinationPoint );
        return destinationPoint;
      }
      else if ( preferredReference.equals( aModelPointReference ) ) {
        // A reference equal to the preferred one, though not the same object, is remembered so
        // that later calls take the identity fast path.
        lastReference = aModelPointReference;
        return aModelPoint;
      }
      else {
        // lastReference is cleared because the converter's source now describes a reference that
        // differs from the preferred one.
        lastReference = null;
        referenceConverter.setSourceReference( aModelPointReference );
        referenceConverter.sourcePoint2destinationSFCT( aModelPoint, destinationPoint );
        return destinationPoint;
      }
    }
    else {
      return aModelPoint;
    }
  }
}
