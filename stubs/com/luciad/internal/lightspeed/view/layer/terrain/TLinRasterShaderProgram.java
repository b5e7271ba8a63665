// Stand-in for the missing host type com.luciad.internal.lightspeed.view.layer.terrain.TLinRasterShaderProgram, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.internal.lightspeed.view.layer.terrain;

import com.luciad.view.lightspeed.style.TLspRasterStyle;
import com.luciad.view.lightspeed.util.opengl.glsl.TLspShaderProgram;
import com.luciad.view.opengl.binding.ILcdGL;

public class TLinRasterShaderProgram {
  private TLinRasterShaderProgram() {
  }

  public static void setUpImageFilterShaderState(TLspShaderProgram aProgram, ILcdGL aGL, TLspRasterStyle aRasterStyle) {
  }
}
