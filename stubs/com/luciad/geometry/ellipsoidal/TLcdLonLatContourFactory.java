// Stand-in for the missing host type com.luciad.geometry.ellipsoidal.TLcdLonLatContourFactory, written from this project's callers.
// Makes a valued polygon of lon/lat points (x = lon, y = lat, height 0), valued with the level.
package com.luciad.geometry.ellipsoidal;

import com.luciad.geometry.cartesian.ILcdContourFactory;
import com.luciad.shape.ILcdValuedPolygon;
import com.luciad.shape.TLcdValuedPolygon;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.shape.shape3D.TLcdXYZPolygon;

public class TLcdLonLatContourFactory implements ILcdContourFactory {

  @Override
  public ILcdValuedPolygon createContour( double[] aXArray, double[] aYArray, int aNumberOfPoints, double aLevel ) {
    ILcd3DEditablePoint[] points = new ILcd3DEditablePoint[ aNumberOfPoints ];
    for ( int i = 0; i < aNumberOfPoints; i++ ) {
      points[ i ] = new TLcdLonLatHeightPoint( aXArray[ i ], aYArray[ i ], 0 );
    }
    return new TLcdValuedPolygon( new TLcdXYZPolygon( new TLcd3DEditablePointList( points, false ) ), aLevel );
  }
}
