// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.earth.EarthTilePainter, written from this project's callers.
// plain stand-in: keeps state, no rendering
package com.luciad.internal.view.lightspeed.painter.earth;

import com.luciad.earth.tileset.ALcdEarthTile;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.TLspOpenGLProfile;
import com.luciad.view.lightspeed.TLspPaintPass;
import com.luciad.view.lightspeed.TLspPaintProgress;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.util.List;

public abstract class EarthTilePainter {
  public TLspOpenGLProfile getRequiredOpenGLProfile() {
    return TLspOpenGLProfile.LIGHTSPEED_MINIMUM;
  }

  public TLspPaintProgress paintTiles(ILcdGLDrawable aGLDrawable, EarthVisualRepresentation aVrep, ILcdEarthTileSet aTileSet, List<ALcdEarthTile> aTiles, TLspPaintPass aPass, TLspContext aContext) {
    return TLspPaintProgress.COMPLETE;
  }
}
