// Stand-in for a geocentric reference of the missing host, written for the project's geocentric code paths
// (ILcdGeocentricReference callers) and for tests: earth-centred X, Y, Z in metres on the default (WGS84) datum.
package com.luciad.reference;

import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.shape.shape3D.TLcdXYZPoint;

public class TLcdGeocentricReference extends AbstractGeoReference implements ILcdGeocentricReference {

  public TLcdGeocentricReference() {
    super(new TLcdGeodeticDatum());
  }

  @Override
  public int getCoordinateType() {
    return 2;
  }

  @Override
  public TLcdXYZPoint makeModelPoint() {
    return new TLcdXYZPoint();
  }

  @Override
  public boolean equals(Object aObject) {
    return aObject instanceof TLcdGeocentricReference && fGeodeticDatum.equals(((TLcdGeocentricReference) aObject).fGeodeticDatum);
  }

  @Override
  public int hashCode() {
    return 7 + fGeodeticDatum.hashCode();
  }
}
