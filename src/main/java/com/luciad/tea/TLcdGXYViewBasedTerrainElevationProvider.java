package com.luciad.tea;

import com.luciad.view.gxy.ILcdGXYView;

/**
 * View-based terrain elevation provider for an {@code ILcdGXYView}: the elevation models of the
 * view's layers are added to the wrapped {@code ALcdModelBasedTerrainElevationProvider}, as
 * {@link TLcdViewBasedTerrainElevationProvider} does for any layered view.
 */
public class TLcdGXYViewBasedTerrainElevationProvider extends TLcdViewBasedTerrainElevationProvider<ILcdGXYView> {

  /**
   * Creates a new instance without a view.
   * @param aTerrainElevationProvider the terrain elevation provider to which elevation models will be added
   */
  public TLcdGXYViewBasedTerrainElevationProvider(ALcdModelBasedTerrainElevationProvider aTerrainElevationProvider) {
    super(aTerrainElevationProvider);
  }

  /**
   * Sets the view whose elevation models are used, see {@link #setView}.
   * @param aGXYView the new view, may be {@code null}
   */
  public void setGXYView(ILcdGXYView aGXYView) {
    // Same as setView. The type parameter fixes the view type to ILcdGXYView, so no cast is
    // needed.
    setView(aGXYView);
  }

  /**
   * @return the view from which the elevation models are taken
   */
  public ILcdGXYView getGXYView() {
    // Returns the view last given to setView or setGXYView.
    return getView();
  }
}
