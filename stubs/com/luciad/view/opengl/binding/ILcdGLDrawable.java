// Stand-in for the missing host type com.luciad.view.opengl.binding.ILcdGLDrawable, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.view.opengl.binding;

public interface ILcdGLDrawable {
  ILcdGL getGL();
}
