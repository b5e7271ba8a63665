// Stand-in for the missing host type com.luciad.geometry.cartesian.TLcdContourFactory, written from this project's callers.
// Makes a valued XY polygon (z = 0) of the first aNumberOfPoints coordinates, valued with the level.
package com.luciad.geometry.cartesian;

import com.luciad.shape.ILcdValuedPolygon;
import com.luciad.shape.TLcdValuedPolygon;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.shape.shape3D.TLcdXYZPolygon;

public class TLcdContourFactory implements ILcdContourFactory {

  @Override
  public ILcdValuedPolygon createContour( double[] aXArray, double[] aYArray, int aNumberOfPoints, double aLevel ) {
    ILcd3DEditablePoint[] points = new ILcd3DEditablePoint[ aNumberOfPoints ];
    for ( int i = 0; i < aNumberOfPoints; i++ ) {
      points[ i ] = new TLcdXYZPoint( aXArray[ i ], aYArray[ i ], 0 );
    }
    return new TLcdValuedPolygon( new TLcdXYZPolygon( new TLcd3DEditablePointList( points, false ) ), aLevel );
  }
}
