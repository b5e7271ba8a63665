package com.luciad.internal.tea;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class GeoReferenceProjectorTest {

  @Test
  public void pixelDistancesFollowRowsInLatitudeAndColumnsInLongitude() {
    TLcdGeodeticReference wgs84 = new TLcdGeodeticReference( new TLcdGeodeticDatum() );
    ILcdEllipsoid ellipsoid = wgs84.getGeodeticDatum().getEllipsoid();
    TLcdLonLatHeightPoint center = new TLcdLonLatHeightPoint( 10, 60, 0 );
    double[] distances = new double[ 2 ];
    // 1 x 1 degree bounds at 60 degrees north in 10 rows and 20 columns: 0.1 degree of latitude
    // per row, and 0.05 degree of longitude, half as long there, per column.
    GeoReferenceProjector.computePixelDistances( center, wgs84, wgs84, new TLcdLonLatBounds( 9.5, 59.5, 1, 1 ), 10, 20, distances );
    // distances[0] is the step between columns, along longitude, and distances[1] the step between
    // rows, along latitude. Both are in meters on the ellipsoid.
    assertEquals( ellipsoid.geodesicDistance( center, new TLcdLonLatHeightPoint( 10.05, 60, 0 ) ), distances[ 0 ], 1e-6 );
    assertEquals( ellipsoid.geodesicDistance( center, new TLcdLonLatHeightPoint( 10, 60.1, 0 ) ), distances[ 1 ], 1e-6 );
  }
}
