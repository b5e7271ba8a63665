// Stand-in for a geocentric reference of the missing host, written for the project's geocentric code paths
// (ILcdGeocentricReference callers) and for tests: earth-centred X, Y, Z in metres on a datum (WGS84 by default).
package com.luciad.reference;

import com.luciad.geodesy.ILcdGeodeticDatum;
import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.shape.shape3D.TLcdXYZPoint;

public class TLcdGeocentricReference extends AbstractGeoReference implements ILcdGeocentricReference {

  public TLcdGeocentricReference() {
    this(new TLcdGeodeticDatum());
  }

  public TLcdGeocentricReference(ILcdGeodeticDatum aGeodeticDatum) {
    super(aGeodeticDatum);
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
