// Part of the stand-ins for the missing host toolkit: shared code of TLcdGeocentricReference, TLcdGeodeticReference
// and TLcdGridReference.
package com.luciad.reference;

import com.luciad.geodesy.ILcdGeodeticDatum;

abstract class AbstractGeoReference implements ILcdGeoReference, Cloneable {

  ILcdGeodeticDatum fGeodeticDatum;

  AbstractGeoReference(ILcdGeodeticDatum aGeodeticDatum) {
    fGeodeticDatum = aGeodeticDatum;
  }

  @Override
  public ILcdGeodeticDatum getGeodeticDatum() {
    return fGeodeticDatum;
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
