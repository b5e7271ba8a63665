// Stand-in for the missing host type com.luciad.reference.ILcdGeoReference, written from this project's callers.
// A reference tied to the earth through a geodetic datum; usable as model and as XY world reference.
// Coordinate types: 0 grid (projected x/y), 1 geodetic (lon/lat degrees, height metres), 2 geocentric (XYZ metres).
package com.luciad.reference;

import com.luciad.geodesy.ILcdGeodeticDatum;
import com.luciad.model.ILcdModelReference;
import com.luciad.view.ILcdXYWorldReference;

public interface ILcdGeoReference extends ILcdModelReference, ILcdXYWorldReference {

  ILcdGeodeticDatum getGeodeticDatum();

  int getCoordinateType();

  Object clone();
}
