// Stand-in for the missing host type com.luciad.internal.view.lightspeed.painter.raster.TerrainRasterPainter, written from this project's callers.
// plain stand-in: a painter around a terrain visual-representation provider; it paints nothing
package com.luciad.internal.view.lightspeed.painter.raster;

import com.luciad.internal.view.lightspeed.painter.ALinPainter;
import com.luciad.internal.view.lightspeed.painter.earth.terrain.TLinEarthTerrainVisualRepresentationProvider;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.TLspOpenGLProfile;
import com.luciad.view.lightspeed.layer.TLspPaintRepresentation;
import com.luciad.view.lightspeed.layer.TLspPaintState;

public class TerrainRasterPainter extends ALinPainter {
  private final TLinEarthTerrainVisualRepresentationProvider fProvider;

  public TerrainRasterPainter(TLinEarthTerrainVisualRepresentationProvider aProvider) {
    fProvider = aProvider;
  }

  @Override
  public TLspOpenGLProfile getRequiredOpenGLProfile() {
    return fProvider.getTilePainter().getRequiredOpenGLProfile();
  }

  @Override
  protected VisualRepresentation createVisualRepresentation(TLspPaintState aPaintState, TLspContext aContext, TLspPaintRepresentation aPaintRepresentation) {
    return null;
  }
}
