// Stand-in for the missing host type com.luciad.earth.view.gxy.TLcdEarthGXYRasterPainter, written from this project's callers.
// plain stand-in: keeps state, no rendering. Holds the tileset it paints, its settings, and one tile
// context per tileset (created on paint) in which tiles can be kept.
package com.luciad.earth.view.gxy;

import com.luciad.earth.tileset.ALcdEarthTile;
import com.luciad.earth.tileset.ILcdEarthTileSet;
import com.luciad.earth.tileset.ILcdEarthTileSetCoverage;
import com.luciad.earth.tileset.TLcdEarthTileFormat;
import com.luciad.earth.view.util.TLcdEarthTileContext;
import com.luciad.format.raster.ILcdTile;
import com.luciad.internal.earth.util.TLinEarthTileSetUtil;
import com.luciad.view.gxy.ILcdGXYContext;
import com.luciad.view.gxy.ILcdGXYPainter;

import java.awt.Graphics;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TLcdEarthGXYRasterPainter implements ILcdGXYPainter {

  private ILcdEarthTileSet fTileSet;
  private double fQuality = 1.0;
  private Map<ILcdEarthTileSet, TLcdEarthTileContext> fTileContexts = new ConcurrentHashMap<>();
  private PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

  public TLcdEarthGXYRasterPainter() {
  }

  @Override
  public void setObject(Object aObject) {
    fTileSet = (ILcdEarthTileSet) aObject;
  }

  public ILcdEarthTileSet getTileSet() {
    return fTileSet;
  }

  public void setQuality(double aQuality) {
    double old = fQuality;
    fQuality = aQuality;
    firePropertyChangeEvent("quality", old, aQuality);
  }

  // Drops the tile contexts and the tiles kept in them.
  public void clearCache() {
    fTileContexts.clear();
  }

  protected void firePropertyChangeEvent(String aPropertyName, Object aOldValue, Object aNewValue) {
    fPropertyChangeSupport.firePropertyChange(aPropertyName, aOldValue, aNewValue);
  }

  // The tileset tiles are requested from, for the given base tileset; the base tileset itself here.
  protected ILcdEarthTileSet configureBaseTileSet(Object aDisplay, ILcdEarthTileSet aBaseTileSet) {
    return aBaseTileSet;
  }

  // The tile context of the given tileset, or null when it has not been painted yet.
  public TLcdEarthTileContext getTileContext(ILcdEarthTileSet aTileSet) {
    return fTileContexts.get(aTileSet);
  }

  protected boolean isValidCoverage(ILcdEarthTileSetCoverage aCoverage) {
    return true;
  }

  protected TLcdEarthTileFormat chooseTileFormat(ILcdEarthTileSet aTileSet, ILcdEarthTileSetCoverage aCoverage) {
    return TLinEarthTileSetUtil.IMAGE_FORMAT;
  }

  // The raster tile to draw for an earth tile: its data when that is a raster tile, else null.
  protected ILcdTile createRasterTile(ALcdEarthTile aTile) {
    Object data = aTile.getData();
    return data instanceof ILcdTile ? (ILcdTile) data : null;
  }

  // Draws nothing: configures the tileset for the view once and makes its tile context.
  @Override
  public void paint(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext) {
    ILcdEarthTileSet tileSet = fTileSet;
    if (tileSet != null && !fTileContexts.containsKey(tileSet)) {
      configureBaseTileSet(aGXYContext.getGXYView(), tileSet);
      fTileContexts.put(tileSet, new TLcdEarthTileContext());
    }
  }

  @Override
  public String getDisplayName() {
    return "Earth raster";
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener aListener) {
    fPropertyChangeSupport.addPropertyChangeListener(aListener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener aListener) {
    fPropertyChangeSupport.removePropertyChangeListener(aListener);
  }

  @Override
  public Object clone() {
    try {
      TLcdEarthGXYRasterPainter clone = (TLcdEarthGXYRasterPainter) super.clone();
      clone.fTileContexts = new ConcurrentHashMap<>();
      clone.fPropertyChangeSupport = new PropertyChangeSupport(clone);
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
