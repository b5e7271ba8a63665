// Stand-in for the missing host type com.luciad.view.opengl.binding.ILcdGL, written from this project's callers.
// plain stand-in: only the GL entry points and constants this project calls (standard OpenGL values)
package com.luciad.view.opengl.binding;

import java.nio.Buffer;
import java.nio.IntBuffer;

public interface ILcdGL {
  int GL_LEQUAL = 0x0203;
  int GL_GEQUAL = 0x0206;
  int GL_ALPHA_TEST = 0x0BC0;
  int GL_ALPHA_TEST_FUNC = 0x0BC1;
  int GL_ALPHA_TEST_REF = 0x0BC2;
  int GL_TEXTURE0 = 0x84C0;
  int GL_TEXTURE1 = 0x84C1;

  boolean glIsEnabled(int aCapability);

  void glEnable(int aCapability);

  void glDisable(int aCapability);

  void glGetIntegerv(int aName, int[] aValuesSFCT);

  void glGetFloatv(int aName, float[] aValuesSFCT);

  void glAlphaFunc(int aFunction, float aReference);

  void glActiveTexture(int aTexture);

  void glGenTextures(int aCount, IntBuffer aTexturesSFCT);

  void glTexParameteri(int aTarget, int aName, int aValue);

  void glTexImage1D(int aTarget, int aLevel, int aInternalFormat, int aWidth, int aBorder, int aFormat, int aType, Buffer aPixels);
}
