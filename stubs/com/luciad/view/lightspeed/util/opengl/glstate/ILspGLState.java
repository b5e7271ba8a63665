// Stand-in for the missing host type com.luciad.view.lightspeed.util.opengl.glstate.ILspGLState, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.lightspeed.util.opengl.glstate;

import com.luciad.view.opengl.binding.ILcdGLDrawable;

public interface ILspGLState {
  void setUp(ILcdGLDrawable aGLDrawable);

  void cleanUp(ILcdGLDrawable aGLDrawable);
}
