// Stand-in for the missing host type com.luciad.view.lightspeed.util.opengl.glsl.TLspShader, written from this project's callers.
// plain stand-in: reads and compiles nothing
package com.luciad.view.lightspeed.util.opengl.glsl;

import com.luciad.view.opengl.binding.ILcdGL;

import java.io.IOException;

public class TLspShader {

  private TLspShader() {
  }

  public static TLspShader createVertexShader(ILcdGL aGL, String aSourcePath) throws IOException {
    return new TLspShader();
  }

  public static TLspShader createFragmentShader(ILcdGL aGL, String aSourcePath) throws IOException {
    return new TLspShader();
  }
}
