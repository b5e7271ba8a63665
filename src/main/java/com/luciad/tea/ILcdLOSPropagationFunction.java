package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

/**
 * This interface is used to perform the line of sight calculations.
 * An implementation of this interface contains the actual algorithm used to determine line of sight.
 * <p/>
 * Classes implementing this interface can be used as a propagation function for the LOS coverage calculation.
 * The algorithm has to be implemented in the {@link #applyForAzimuthSFCT applyForAzimuthSFCT} method,
 * which performs the calculation for the given azimuth angle.
 * <p/>
 * The {@link #initialize initialize} method must configure this propagation function for the
 * given line of sight coverage.
 */
public interface ILcdLOSPropagationFunction {

  /**
   * Returns a <code>ILcdLOSCoverageMatrix</code> object set to the given LOS coverage parameters.
   *
   * @param aLOSCoverage       input coverage
   * @param aPointGeoReference the geo reference of the coverage
   *
   * @return ILcdLOSCoverageMatrix the created LOSCoverageMatrix
   */
  public ILcdLOSCoverageMatrix createLOSCoverageMatrix( ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aPointGeoReference );

  /**
   * Initializes the propagation function with the given LOS coverage parameters.
   *
   * @param aLOSCoverage             input coverage
   * @param aLosCoverageGeoReference the geo reference of the coverage
   */
  public void initialize( ILcdLOSCoverage aLOSCoverage, ILcdGeoReference aLosCoverageGeoReference );

  /**
   * Performs the LOS propagation algorithm for the given azimuth angle.
   *
   * @param aAzimuthSFCT the azimuth angle.
   * @param aCoverage    the coverage matrix to fill in
   */
  public void applyForAzimuthSFCT( double aAzimuthSFCT, ILcdLOSCoverageMatrix aCoverage );
}
