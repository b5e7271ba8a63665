package com.luciad.tea;

import com.luciad.reference.ILcdGeoReference;

/**
 * This interface is an extension of the <code>ILcdPoint2PointIntervisibility</code> interface. It contains
 * two new methods, <code>getFromPointGeoReference</code> and <code>getToPointGeoReference</code>, which return the
 * geo reference which is used for the points. The method <code>getTerrainElevationProvider</code> returns the
 * terrain elevation provider which belongs to the results.
 * @see ILcdPoint2PointIntervisibility ILcdPoint2PointIntervisibility
 */
public interface ILcdExtendedPoint2PointIntervisibility extends ILcdPoint2PointIntervisibility {

  /**
   * Returns the reference for the first point of the intervisibility object. Or, in other words: returns the reference
   * in which the result of getFromPoint can be interpreted.
   *
   * @return the <code>ILcdGeoReference</code> instance for the first point
   *
   * @see #getFromPoint
   */
  public ILcdGeoReference getFromPointGeoReference();

  /**
   * Returns the reference for the second point of the intervisibility object. Or, in other words: returns the reference
   * in which the result of getToPoint can be interpreted.
   *
   * @return the <code>ILcdGeoReference</code> instance for the second point
   *
   * @see #getToPoint
   */
  public ILcdGeoReference getToPointGeoReference();

  /**
   * Returns the terrain elevation provider which was used for this <code>ILcdPoint2PointIntervisibility</code>
   * instance.
   *
   * @return a terrain elevation provider
   */
  public ALcdTerrainElevationProvider getTerrainElevationProvider();
}
