// Stand-in for the missing host type com.luciad.format.object3d.TLcd3DPrimitiveType, written from this project's callers.
package com.luciad.format.object3d;

public enum TLcd3DPrimitiveType {
  TRIANGLES,
  QUADS,
  TRIANGLE_FAN,
  TRIANGLE_STRIP
}
