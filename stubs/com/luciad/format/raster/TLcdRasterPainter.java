// Stand-in for the missing host type com.luciad.format.raster.TLcdRasterPainter, written from this project's callers.
// plain stand-in: keeps state, no rendering. Holds the raster object and the settings it is given.
package com.luciad.format.raster;

import com.luciad.view.gxy.ILcdGXYContext;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.ColorModel;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Stores the object and each setting exactly as given and returns it unchanged, so a caller can
 * read back what it set, but nothing here turns those settings into a picture.
 */
public class TLcdRasterPainter implements ILcdRasterPainter {

  private Object fObject;
  private double fStartResolutionFactor = 10.0;
  private double fStopResolutionFactor = 0.0;
  private boolean fForcePainting;
  private boolean fPaintOutline = true;
  private Color fOutlineColor = Color.white;
  private int fMaxNumberOfOutlineTiles = 256;
  private ColorModel fColorModel;
  private float fTransparency;
  private float fBrightness = 1f;
  private PropertyChangeSupport fPropertyChangeSupport = new PropertyChangeSupport(this);

  public TLcdRasterPainter() {
  }

  @Override
  public void setObject(Object aObject) {
    fObject = aObject;
  }

  public Object getObject() {
    return fObject;
  }

  @Override
  public void setStartResolutionFactor(double aStartResolutionFactor) {
    fStartResolutionFactor = aStartResolutionFactor;
  }

  @Override
  public double getStartResolutionFactor() {
    return fStartResolutionFactor;
  }

  @Override
  public void setStopResolutionFactor(double aStopResolutionFactor) {
    fStopResolutionFactor = aStopResolutionFactor;
  }

  @Override
  public double getStopResolutionFactor() {
    return fStopResolutionFactor;
  }

  @Override
  public void setForcePainting(boolean aForcePainting) {
    fForcePainting = aForcePainting;
  }

  @Override
  public boolean isForcePainting() {
    return fForcePainting;
  }

  @Override
  public void setPaintOutline(boolean aPaintOutline) {
    fPaintOutline = aPaintOutline;
  }

  @Override
  public boolean isPaintOutline() {
    return fPaintOutline;
  }

  @Override
  public void setOutlineColor(Color aOutlineColor) {
    fOutlineColor = aOutlineColor;
  }

  @Override
  public Color getOutlineColor() {
    return fOutlineColor;
  }

  @Override
  public void setMaxNumberOfOutlineTiles(int aMaxNumberOfOutlineTiles) {
    fMaxNumberOfOutlineTiles = aMaxNumberOfOutlineTiles;
  }

  @Override
  public int getMaxNumberOfOutlineTiles() {
    return fMaxNumberOfOutlineTiles;
  }

  @Override
  public void setMaxNoOfOutlineTiles(int aMaxNoOfOutlineTiles) {
    setMaxNumberOfOutlineTiles(aMaxNoOfOutlineTiles);
  }

  @Override
  public int getMaxNoOfOutlineTiles() {
    return getMaxNumberOfOutlineTiles();
  }

  @Override
  public void setColorModel(ColorModel aColorModel) {
    fColorModel = aColorModel;
  }

  @Override
  public ColorModel getColorModel() {
    return fColorModel;
  }

  @Override
  public void setTransparency(float aTransparency) {
    fTransparency = aTransparency;
  }

  @Override
  public float getTransparency() {
    return fTransparency;
  }

  @Override
  public void setBrightness(float aBrightness) {
    fBrightness = aBrightness;
  }

  @Override
  public float getBrightness() {
    return fBrightness;
  }

  /**
   * Draws nothing in this stub, for any mode or context, unlike the library's raster painter,
   * which paints the raster given through setObject into the view.
   */
  @Override
  public void paint(Graphics aGraphics, int aMode, ILcdGXYContext aGXYContext) {
  }

  @Override
  public String getDisplayName() {
    return "Raster";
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
      TLcdRasterPainter clone = (TLcdRasterPainter) super.clone();
      clone.fPropertyChangeSupport = new PropertyChangeSupport(clone);
      return clone;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
