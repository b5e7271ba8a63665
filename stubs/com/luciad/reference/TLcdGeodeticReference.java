// Stand-in for the missing host type com.luciad.reference.TLcdGeodeticReference, written from this project's callers.
// Geodetic reference on a datum (WGS84 by default); equal when the datums are equal.
package com.luciad.reference;

import com.luciad.geodesy.ILcdGeodeticDatum;
import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;

public class TLcdGeodeticReference extends AbstractGeoReference implements ILcdGeodeticReference {

  public TLcdGeodeticReference() {
    this(new TLcdGeodeticDatum());
  }

  public TLcdGeodeticReference(ILcdGeodeticDatum aGeodeticDatum) {
    super(aGeodeticDatum);
  }

  public void setGeodeticDatum(ILcdGeodeticDatum aGeodeticDatum) {
    fGeodeticDatum = aGeodeticDatum;
  }

  @Override
  public int getCoordinateType() {
    return 1;
  }

  @Override
  public TLcdLonLatHeightPoint makeModelPoint() {
    return new TLcdLonLatHeightPoint();
  }

  @Override
  public boolean equals(Object aObject) {
    return aObject instanceof TLcdGeodeticReference && fGeodeticDatum.equals(((TLcdGeodeticReference) aObject).fGeodeticDatum);
  }

  @Override
  public int hashCode() {
    return fGeodeticDatum.hashCode();
  }
}
