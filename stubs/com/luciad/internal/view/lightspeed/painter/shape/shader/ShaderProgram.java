// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.shape.shader.ShaderProgram, written from this project's callers.
// plain stand-in: a GL state that sets up and uploads nothing
package com.luciad.internal.view.lightspeed.painter.shape.shader;

import com.luciad.view.lightspeed.ILspView;
import com.luciad.view.lightspeed.util.opengl.glstate.ILspGLState;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

public class ShaderProgram implements ILspGLState {

  private ShaderProgram() {
  }

  public static ShaderProgram create(ILspView aView, ShaderBranch... aBranches) {
    return new ShaderProgram();
  }

  public void begin(ILcdGLDrawable aGLDrawable, boolean aFlag1, boolean aFlag2, boolean aFlag3) {
  }

  public void setUniformData(ILcdGL aGL, String aName, float aValue) {
  }

  public void setUniformData(ILcdGL aGL, String aName, float aValue1, float aValue2, float aValue3) {
  }

  @Override
  public void setUp(ILcdGLDrawable aGLDrawable) {
  }

  @Override
  public void cleanUp(ILcdGLDrawable aGLDrawable) {
  }

  public enum ShaderBranch {
    LIGHTING,
    FOG
  }
}
