// Stand-in for the missing host type com.luciad.contour.TLcdLonLatComplexPolygonContourBuilder, written from this project's callers.
// As the XY builder, with lon/lat points (x = lon, y = lat, height 0).
package com.luciad.contour;

import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.util.ILcdFunction;

public class TLcdLonLatComplexPolygonContourBuilder extends TLcdXYComplexPolygonContourBuilder {

  public TLcdLonLatComplexPolygonContourBuilder( ILcdFunction aFunction ) {
    super( aFunction );
  }

  @Override
  ILcd3DEditablePoint createPoint( double aX, double aY ) {
    return new TLcdLonLatHeightPoint( aX, aY, 0 );
  }
}
