// Stand-in for the missing host type com.luciad.model.TLcdModelDescriptor, written from this project's callers.
// Holds the type name of a model (nothing reads its source or display name back).
package com.luciad.model;

public class TLcdModelDescriptor implements ILcdModelDescriptor {

  private final String fTypeName;

  public TLcdModelDescriptor(String aSourceName, String aTypeName, String aDisplayName) {
    // This stub drops the source and display names; the library's TLcdModelDescriptor keeps both
    // and returns them from getSourceName and getDisplayName.
    fTypeName = aTypeName;
  }

  @Override
  public String getTypeName() {
    return fTypeName;
  }
}
