/*
 * Stores the radial parameters of a line-of-sight coverage exactly as given, and answers every
 * raster query by delegating to the raster last passed to setRaster. The two halves are
 * independent: the stored center, angles and radius are never checked against the raster's bounds
 * or tiles.
 */
package com.luciad.tea;

import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.ILcdTile;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;

/**
 * A line-of-sight coverage that holds the radial parameters it was computed with; its raster
 * members are handed on to the raster given by setRaster.
 */
class RadialCoverageBase implements ILcdLineOfSightCoverage {

  private final ILcdPoint fCenter;
  private final double fStartAngle;
  private final double fArcAngle;
  private final double fAngleStepsize;
  private final double fHeightAboveGround;
  private final double fMaxRadius;
  private final double fMinVerticalAngle;
  private final double fMaxVerticalAngle;
  /**
   * Null until setRaster is called; every raster method from getBounds down dereferences it, so
   * calling one earlier throws a NullPointerException.
   */
  private ILcdRaster fRaster;

  /**
   * Values are kept unchanged, with no range check or unit conversion, so the angles keep whatever
   * unit the caller used.
   */
  public RadialCoverageBase( ILcdPoint aCenter, double aStartAngle, double aArcAngle, double aAngleStepsize,
                             double aHeightAboveGround, double aMaxRadius, double aMinVerticalAngle, double aMaxVerticalAngle ) {
    fCenter = aCenter;
    fStartAngle = aStartAngle;
    fArcAngle = aArcAngle;
    fAngleStepsize = aAngleStepsize;
    fHeightAboveGround = aHeightAboveGround;
    fMaxRadius = aMaxRadius;
    fMinVerticalAngle = aMinVerticalAngle;
    fMaxVerticalAngle = aMaxVerticalAngle;
  }

  /**
   * May be called again; later raster queries then go to the new raster while the radial
   * parameters stay as constructed.
   */
  public void setRaster( ILcdRaster aRaster ) {
    fRaster = aRaster;
  }

  public ILcdPoint getCenter() {
    return fCenter;
  }

  public double getHeightAboveGround() {
    return fHeightAboveGround;
  }

  public double getStartAngle() {
    return fStartAngle;
  }

  public double getArcAngle() {
    return fArcAngle;
  }

  public double getAngleStepsize() {
    return fAngleStepsize;
  }

  public double getMaxRadius() {
    return fMaxRadius;
  }

  public double getMinVerticalAngle() {
    return fMinVerticalAngle;
  }

  public double getMaxVerticalAngle() {
    return fMaxVerticalAngle;
  }

  public ILcdBounds getBounds() {
    return fRaster.getBounds();
  }

  public int getTileRowCount() {
    return fRaster.getTileRowCount();
  }

  public int getTileColumnCount() {
    return fRaster.getTileColumnCount();
  }

  public double getTileWidth() {
    return fRaster.getTileWidth();
  }

  public double getTileHeight() {
    return fRaster.getTileHeight();
  }

  public ILcdTile retrieveTile( int aRow, int aColumn ) {
    return fRaster.retrieveTile( aRow, aColumn );
  }

  public double getPixelDensity() {
    return fRaster.getPixelDensity();
  }

  public int retrieveValue( double aX, double aY ) {
    return fRaster.retrieveValue( aX, aY );
  }

  /**
   * The cache is the delegate raster's own, so entries stored here are shared with every holder of
   * that raster and are no longer reached after setRaster switches to another one.
   */
  public void insertIntoCache( Object aKey, Object aObject ) {
    fRaster.insertIntoCache( aKey, aObject );
  }

  public Object getCachedObject( Object aKey ) {
    return fRaster.getCachedObject( aKey );
  }
}
