// Stand-in for the missing host type com.luciad.view.lightspeed.services.vertexarray.ILspVertexArrayRenderer, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.services.vertexarray;

import com.luciad.view.lightspeed.ILspView;
import com.luciad.view.lightspeed.util.opengl.glstate.ILspGLState;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

public interface ILspVertexArrayRenderer {
  void pushGLState(ILcdGLDrawable aGLDrawable, ILspGLState aState);

  void popGLState(ILcdGLDrawable aGLDrawable);

  void submitVertexArray(ILcdGLDrawable aGLDrawable, ILspView aView, ILspMutableVertexArray aVertexArray);
}
