// Stand-in for the missing host type com.luciad.earth.tileset.TLcdEarthTileFormat, written from this project's callers.
// The format of the data of a tile: the class of the data and a name; equal when both are equal.
package com.luciad.earth.tileset;

import java.util.Objects;

public class TLcdEarthTileFormat {

  private final Class<?> fFormatClass;
  private final String fName;

  public TLcdEarthTileFormat(Class<?> aFormatClass, String aName) {
    fFormatClass = aFormatClass;
    fName = aName;
  }

  @Override
  public boolean equals(Object aObject) {
    return aObject instanceof TLcdEarthTileFormat &&
           Objects.equals(fFormatClass, ((TLcdEarthTileFormat) aObject).fFormatClass) &&
           Objects.equals(fName, ((TLcdEarthTileFormat) aObject).fName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(fFormatClass, fName);
  }
}
