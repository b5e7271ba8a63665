// Stand-in for the missing host type com.luciad.reference.ILcdGeocentricReference, written from this project's callers.
// Points are earth-centred, earth-fixed X, Y, Z in metres on the datum's ellipsoid.
package com.luciad.reference;

public interface ILcdGeocentricReference extends ILcdGeoReference {
}
