package com.luciad.tea;

import com.luciad.shape.ILcdEditablePolarMatrixView;

/**
 * Interface which can be used to hold the results of a radar LOS calculation.
 * It serves as a temporary matrix which serves the needs of the propagation functions.
 * @see ILcdLOSRadarPropagationFunction
 */
public interface ILcdLOSCoverageMatrix extends ILcdEditablePolarMatrixView, ILcdLOSCoverage {

}
