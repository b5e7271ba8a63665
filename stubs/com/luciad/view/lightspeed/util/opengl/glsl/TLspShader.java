// Stand-in for the missing host type com.luciad.view.lightspeed.util.opengl.glsl.TLspShader, written from this project's callers.
// plain stand-in: remembers the kind and source path of a shader, compiles nothing
package com.luciad.view.lightspeed.util.opengl.glsl;

import com.luciad.view.opengl.binding.ILcdGL;

import java.io.IOException;

public class TLspShader {
  private final boolean fVertexShader;
  private final String fSourcePath;

  private TLspShader(boolean aVertexShader, String aSourcePath) {
    fVertexShader = aVertexShader;
    fSourcePath = aSourcePath;
  }

  public static TLspShader createVertexShader(ILcdGL aGL, String aSourcePath) throws IOException {
    return new TLspShader(true, aSourcePath);
  }

  public static TLspShader createFragmentShader(ILcdGL aGL, String aSourcePath) throws IOException {
    return new TLspShader(false, aSourcePath);
  }
}
