// Stand-in for the missing host type com.luciad.view.lightspeed.util.opengl.glsl.TLspShaderProgram, written from this project's callers.
// plain stand-in: attaches, compiles, binds and uploads nothing
package com.luciad.view.lightspeed.util.opengl.glsl;

import com.luciad.view.lightspeed.services.glcache.ALspGLResource;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.nio.FloatBuffer;

public class TLspShaderProgram extends ALspGLResource {
  public void add(TLspShader aShader) {
  }

  public void attachShaders(ILcdGL aGL) {
  }

  public void link(ILcdGL aGL) {
  }

  public void bind(ILcdGLDrawable aGLDrawable) {
  }

  public void unbind(ILcdGLDrawable aGLDrawable) {
  }

  public void setUniformData(ILcdGL aGL, String aName, int aValue) {
  }

  public void setUniformData(ILcdGL aGL, String aName, int aValue1, int aValue2) {
  }

  public void setUniformData(ILcdGL aGL, String aName, float aValue) {
  }

  public void setUniformData(ILcdGL aGL, String aName, int aSize, FloatBuffer aValues) {
  }
}
