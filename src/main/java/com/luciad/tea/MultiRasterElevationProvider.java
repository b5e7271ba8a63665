package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPoint;

/**
 * This elevation provider enables users to specify an array of rasters.
 * When the elevation needs to be determined in a point, the rasters that contain
 * the point are queried in order and the first valid value is returned.
 */
class MultiRasterElevationProvider extends ALcdRasterTerrainElevationProvider {

  private ILcdRaster[] rasters;

  /**
   * Constructs a new MultiRasterElevationProvider.
   * @param aRasters the rasters used by this class.
   */
  public MultiRasterElevationProvider( ILcdRaster[] aRasters ) {
    setRasters( aRasters );
  }

  /**
   * Sets the multiple rasters used by this class.
   * @param aRasters the rasters used by this class.
   */
  public void setRasters( ILcdRaster[] aRasters ) {
    // An empty array is accepted; every lookup then returns the out of raster bounds value and a
    // pixel density of 0.
    if ( aRasters == null ) {
      throw new IllegalArgumentException( "The raster array cannot be null." );
    }
    // The array is stored by reference, so later changes to its elements by the caller change the
    // lookup order.
    rasters = aRasters;
  }

  /**
   * Returns the number of rasters used by this class.
   * @return the number of rasters used by this class.
   */
  public double getRasterCount() {
    return rasters.length;
  }

  /**
   * Returns the raster with the given index.
   * @param aIndex the index.
   * @return the raster with the given index.
   */
  public ILcdRaster getRaster( int aIndex ) {
    return rasters[ aIndex ];
  }

  /**
   * Returns the elevation of the given point.
   * @param aModelPoint the model point for which the elevation is retrieved.
   * @param aModelPointReference the model point's reference.
   * @return the first valid raster value at the given point. If a raster contains
   * the point but has no valid value there, the unknown elevation is returned;
   * if no raster contains the point, the out of raster bounds value is returned.
   */
  @Override
  public double retrieveElevationAt( ILcdPoint aModelPoint, ILcdGeoReference aModelPointReference ) {
    // The result stays the out of raster bounds value only when no raster contains the point; a
    // raster that contains the point but has no valid value switches it to the unknown elevation.
    double elevation = getOutOfRasterBoundsValue();
    for ( int raster_index = 0; raster_index < getRasterCount(); raster_index++ ) {
      ILcdRaster raster = getRaster( raster_index );
      if ( raster.getBounds().contains2D( aModelPoint ) ) {
        // The raster value is an int, so the returned elevation is always a whole number.
        int value = raster.retrieveValue( aModelPoint.getX(), aModelPoint.getY() );
        if ( isValidRasterValue( value ) ) {
          return value;
        }
        elevation = getUnknownElevation();
      }
    }
    return elevation;
  }

  /**
   * The first raster in array order that contains the point decides the density, whether or not
   * its value there is valid.
   */
  double getPixelDensityAt( ILcdPoint aModelPoint, ILcdGeoReference aReference ) {
    for ( int raster_index = 0; raster_index < getRasterCount(); raster_index++ ) {
      ILcdRaster raster = getRaster( raster_index );
      if ( raster.getBounds().contains2D( aModelPoint ) ) {
        return raster.getPixelDensity();
      }
    }
    return 0 ;
  }
}
