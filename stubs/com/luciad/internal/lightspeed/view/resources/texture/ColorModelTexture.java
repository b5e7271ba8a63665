// Stand-in for the missing host type com.luciad.internal.lightspeed.view.resources.texture.ColorModelTexture, written from this project's callers.
// plain stand-in: uploads no colour model texture, binds nothing
package com.luciad.internal.lightspeed.view.resources.texture;

import com.luciad.view.lightspeed.services.glcache.ALspGLResource;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.awt.image.IndexColorModel;

public class ColorModelTexture extends ALspGLResource {

  public ColorModelTexture(String aSourceString, IndexColorModel aColorModel) {
  }

  public void bind(ILcdGLDrawable aGLDrawable) {
  }

  public void unbind(ILcdGLDrawable aGLDrawable) {
  }
}
