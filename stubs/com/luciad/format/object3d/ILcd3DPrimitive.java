// Stand-in for the missing host type com.luciad.format.object3d.ILcd3DPrimitive, written from this project's callers.
package com.luciad.format.object3d;

public interface ILcd3DPrimitive {

  TLcd3DPrimitiveType getPrimitiveType();

  int getElementCount();

  ILcd3DPrimitiveElement getElement( int aIndex );
}
