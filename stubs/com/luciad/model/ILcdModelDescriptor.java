// Stand-in for the missing host type com.luciad.model.ILcdModelDescriptor, written from this project's callers.
package com.luciad.model;

public interface ILcdModelDescriptor {

  String getTypeName();
}
