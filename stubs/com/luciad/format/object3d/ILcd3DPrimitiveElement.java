// Stand-in for the missing host type com.luciad.format.object3d.ILcd3DPrimitiveElement, written from this project's callers.
package com.luciad.format.object3d;

public interface ILcd3DPrimitiveElement {

  int getVertexIndex();
}
