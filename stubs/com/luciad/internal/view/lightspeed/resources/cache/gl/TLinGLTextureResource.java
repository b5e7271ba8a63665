// Stand-in for the missing host type com.luciad.internal.view.lightspeed.resources.cache.gl.TLinGLTextureResource, written from this project's callers.
// plain stand-in: keeps the texture id, size and target; binds nothing
package com.luciad.internal.view.lightspeed.resources.cache.gl;

import com.luciad.view.lightspeed.services.glcache.ALspGLResource;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

public class TLinGLTextureResource extends ALspGLResource {
  private final int fTextureId;
  private final int fSizeInBytes;
  private final int fTarget;

  public TLinGLTextureResource(String aSourceString, int aTextureId, int aSizeInBytes, int aTarget) {
    super(aSourceString);
    fTextureId = aTextureId;
    fSizeInBytes = aSizeInBytes;
    fTarget = aTarget;
  }

  public void bind(ILcdGLDrawable aGLDrawable) {
  }

  public void unbind(ILcdGLDrawable aGLDrawable) {
  }
}
