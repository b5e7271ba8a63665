// Stand-in for the missing host type com.luciad.model.TLcdModelDescriptor, written from this project's callers.
// Holds the source name, type name and display name of a model.
package com.luciad.model;

public class TLcdModelDescriptor implements ILcdModelDescriptor {

  private final String fSourceName;
  private final String fTypeName;
  private final String fDisplayName;

  public TLcdModelDescriptor(String aSourceName, String aTypeName, String aDisplayName) {
    fSourceName = aSourceName;
    fTypeName = aTypeName;
    fDisplayName = aDisplayName;
  }

  @Override
  public String getTypeName() {
    return fTypeName;
  }
}
