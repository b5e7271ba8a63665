// Stand-in for the missing host type com.luciad.reference.ILcdGeodeticReference, written from this project's callers.
// Points are lon/lat in degrees with a height in metres above the datum's ellipsoid.
package com.luciad.reference;

public interface ILcdGeodeticReference extends ILcdGeoReference {
}
