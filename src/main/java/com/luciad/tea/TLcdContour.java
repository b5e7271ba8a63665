package com.luciad.tea;

import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.TLcdValuedPolygon;

/**
 * Represents a contour.
 */
public class TLcdContour extends TLcdValuedPolygon implements ILcdContour {

  /**
   * Constructs a new contour.
   */
  public TLcdContour() {
  }

  /**
   * Constructs a new contour with the given polygon and value.
   *
   * @param aPolygon the polygon that has this contour's value
   * @param aLevel   the level of this contour
   */
  public TLcdContour( ILcdPolygon aPolygon, double aLevel ) {
    super( aPolygon, aLevel );
  }

  @Override
  public double getLevel() {
    // The contour level is stored as the polygon value of TLcdValuedPolygon, so getLevel and
    // getPolygonValue always agree.
    return getPolygonValue();
  }

  public void setLevel( double aLevel ) {
    // Writes the same polygon value, so setPolygonValue and setLevel are interchangeable.
    setPolygonValue( aLevel );
  }
}
