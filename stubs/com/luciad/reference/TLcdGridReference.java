// Stand-in for a grid reference of the missing host, written for the project's ILcdGridReference code paths and
// for tests: a datum (WGS84 by default), a projection giving metres, and a unit of measure in metres per grid unit.
// Grid x/y = projection x/y / unit of measure; heights stay in metres.
package com.luciad.reference;

import com.luciad.geodesy.ILcdGeodeticDatum;
import com.luciad.geodesy.TLcdGeodeticDatum;
import com.luciad.projection.ILcdProjection;
import com.luciad.shape.shape3D.TLcdXYZPoint;

public class TLcdGridReference extends AbstractGeoReference implements ILcdGridReference {

  private final ILcdProjection fProjection;
  private final double fUnitOfMeasure;

  public TLcdGridReference(ILcdProjection aProjection) {
    this(new TLcdGeodeticDatum(), aProjection, 1.0);
  }

  public TLcdGridReference(ILcdGeodeticDatum aGeodeticDatum, ILcdProjection aProjection, double aUnitOfMeasure) {
    super(aGeodeticDatum);
    fProjection = aProjection;
    fUnitOfMeasure = aUnitOfMeasure;
  }

  @Override
  public ILcdProjection getProjection() {
    return fProjection;
  }

  @Override
  public double getUnitOfMeasure() {
    return fUnitOfMeasure;
  }

  @Override
  public int getCoordinateType() {
    return 0;
  }

  @Override
  public TLcdXYZPoint makeModelPoint() {
    return new TLcdXYZPoint();
  }

  @Override
  public boolean equals(Object aObject) {
    if (!(aObject instanceof TLcdGridReference)) {
      return false;
    }
    TLcdGridReference other = (TLcdGridReference) aObject;
    return fGeodeticDatum.equals(other.fGeodeticDatum) && fProjection.equals(other.fProjection) && fUnitOfMeasure == other.fUnitOfMeasure;
  }

  @Override
  public int hashCode() {
    return (fGeodeticDatum.hashCode() * 31 + fProjection.hashCode()) * 31 + Double.hashCode(fUnitOfMeasure);
  }
}
