// Stand-in for the missing host type com.luciad.view.gxy.TLcdGXYView, written from this project's callers (the example's
// map view; the library itself only names ILcdGXYView).
// A Swing panel holding layers; its view-to-world transformation is real: a view point (x, y) maps to
// world (originX + (x - width/2) / scale, originY - (y - height/2) / scale), so the world origin sits at the
// view centre and world y grows upwards. The controller set on it receives the panel's mouse events.
// Layers are not rendered: painting only hands the graphics to the controller.
package com.luciad.view.gxy;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.view.ILcdLayer;
import com.luciad.view.ILcdLayeredListener;
import com.luciad.view.ILcdXYWorldReference;
import com.luciad.view.TLcdLayeredEvent;
import com.luciad.view.gxy.controller.ALcdGXYSmartController;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JPanel;

public class TLcdGXYView extends JPanel implements ILcdGXYView {

  private final Vector<ILcdLayer> fLayers = new Vector<ILcdLayer>();
  private final CopyOnWriteArrayList<ILcdLayeredListener> fLayeredListeners = new CopyOnWriteArrayList<ILcdLayeredListener>();
  private final ILcdXYWorldReference fXYWorldReference;
  private double fScale = 1;
  private double fWorldOriginX;
  private double fWorldOriginY;
  private ALcdGXYSmartController fController;
  private BufferedImage fImage;

  private final ILcdGXYViewXYWorldTransformation fTransformation = new ILcdGXYViewXYWorldTransformation() {
    public void viewAWTPoint2worldSFCT(Point aViewPoint, ILcd2DEditablePoint aWorldPointSFCT) {
      aWorldPointSFCT.move2D(fWorldOriginX + (aViewPoint.getX() - getWidth() / 2.0) / fScale,
                             fWorldOriginY - (aViewPoint.getY() - getHeight() / 2.0) / fScale);
    }

    public void worldPoint2viewAWTPointSFCT(ILcdPoint aWorldPoint, Point aViewPointSFCT) {
      aViewPointSFCT.setLocation((int) Math.round(getWidth() / 2.0 + (aWorldPoint.getX() - fWorldOriginX) * fScale),
                                 (int) Math.round(getHeight() / 2.0 - (aWorldPoint.getY() - fWorldOriginY) * fScale));
    }
  };

  public TLcdGXYView(ILcdXYWorldReference aXYWorldReference) {
    fXYWorldReference = aXYWorldReference;
  }

  public ILcdXYWorldReference getXYWorldReference() {
    return fXYWorldReference;
  }

  public double getScale() {
    return fScale;
  }

  public void setScale(double aScale) {
    fScale = aScale;
  }

  public void setWorldOrigin(double aX, double aY) {
    fWorldOriginX = aX;
    fWorldOriginY = aY;
  }

  public ILcdGXYViewXYWorldTransformation getGXYViewXYWorldTransformation() {
    return fTransformation;
  }

  /**
   * Unlike the Luciad view, whose image holds what the view has painted, this stub hands out a
   * blank ARGB buffer that nothing draws into. The buffer is only reallocated when the panel size
   * changes, and each side is at least 1 because BufferedImage rejects a zero width or height.
   */
  public Image getImage() {
    int width = Math.max(1, getWidth());
    int height = Math.max(1, getHeight());
    if (fImage == null || fImage.getWidth() != width || fImage.getHeight() != height) {
      fImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
    return fImage;
  }

  public void setGXYController(ALcdGXYSmartController aController) {
    if (fController != null) {
      removeMouseListener(fController);
      removeMouseMotionListener(fController);
      fController.terminateInteraction(this);
    }
    fController = aController;
    if (fController != null) {
      fController.startInteraction(this);
      addMouseListener(fController);
      addMouseMotionListener(fController);
    }
  }

  protected void paintComponent(Graphics aGraphics) {
    super.paintComponent(aGraphics);
    if (fController != null) {
      fController.paint(aGraphics);
    }
  }

  public Enumeration layers() {
    return fLayers.elements();
  }

  public int layerCount() {
    return fLayers.size();
  }

  public ILcdLayer getLayer(int aIndex) {
    return fLayers.get(aIndex);
  }

  public void addLayer(ILcdLayer aLayer) {
    fLayers.add(aLayer);
    fireLayeredEvent(3, aLayer);
  }

  public void removeLayer(ILcdLayer aLayer) {
    if (fLayers.remove(aLayer)) {
      fireLayeredEvent(5, aLayer);
    }
  }

  public void addLayeredListener(ILcdLayeredListener aListener) {
    fLayeredListeners.add(aListener);
  }

  public void removeLayeredListener(ILcdLayeredListener aListener) {
    fLayeredListeners.remove(aListener);
  }

  private void fireLayeredEvent(int aID, ILcdLayer aLayer) {
    TLcdLayeredEvent event = new TLcdLayeredEvent(this, aID, aLayer);
    for (ILcdLayeredListener listener : fLayeredListeners) {
      listener.layeredStateChanged(event);
    }
  }
}
