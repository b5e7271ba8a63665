// Stand-in for the missing host type com.luciad.internal.lightspeed.view.resources.texture.ColorModelTexture, written from this project's callers.
// plain stand-in: keeps the colour model it would upload as a texture; binds nothing
package com.luciad.internal.lightspeed.view.resources.texture;

import com.luciad.view.lightspeed.services.glcache.ALspGLResource;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.awt.image.IndexColorModel;

public class ColorModelTexture extends ALspGLResource {
  private final IndexColorModel fColorModel;

  public ColorModelTexture(String aSourceString, IndexColorModel aColorModel) {
    super(aSourceString);
    fColorModel = aColorModel;
  }

  public void bind(ILcdGLDrawable aGLDrawable) {
  }

  public void unbind(ILcdGLDrawable aGLDrawable) {
  }
}
