// Stand-in for the missing host type com.luciad.internal.view.lightspeed.resources.cache.gl.TLinGLTextureResource, written from this project's callers.
// plain stand-in: binds nothing
package com.luciad.internal.view.lightspeed.resources.cache.gl;

import com.luciad.view.lightspeed.services.glcache.ALspGLResource;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

public class TLinGLTextureResource extends ALspGLResource {

  public TLinGLTextureResource(String aSourceString, int aTextureId, int aSizeInBytes, int aTarget) {
  }

  public void bind(ILcdGLDrawable aGLDrawable) {
  }

  public void unbind(ILcdGLDrawable aGLDrawable) {
  }
}
