// Stand-in for the missing host type com.luciad.internal.lightspeed.view.resources.vertexarray.ProgramVertexArrayRenderer, written from this project's callers.
// plain stand-in: sets up and cleans up the GL states pushed on it; draws nothing
package com.luciad.internal.lightspeed.view.resources.vertexarray;

import com.luciad.view.lightspeed.ILspView;
import com.luciad.view.lightspeed.services.vertexarray.ILspMutableVertexArray;
import com.luciad.view.lightspeed.services.vertexarray.ILspVertexArrayRenderer;
import com.luciad.view.lightspeed.util.opengl.glsl.TLspShaderProgram;
import com.luciad.view.lightspeed.util.opengl.glstate.ILspGLState;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.util.ArrayDeque;
import java.util.Deque;

public class ProgramVertexArrayRenderer implements ILspVertexArrayRenderer {
  private final Deque<ILspGLState> fStates = new ArrayDeque<>();

  public void setShaderProgram(TLspShaderProgram aShaderProgram) {
  }

  @Override
  public void pushGLState(ILcdGLDrawable aGLDrawable, ILspGLState aState) {
    fStates.push(aState);
    aState.setUp(aGLDrawable);
  }

  @Override
  public void popGLState(ILcdGLDrawable aGLDrawable) {
    fStates.pop().cleanUp(aGLDrawable);
  }

  @Override
  public void submitVertexArray(ILcdGLDrawable aGLDrawable, ILspView aView, ILspMutableVertexArray aVertexArray) {
  }
}
