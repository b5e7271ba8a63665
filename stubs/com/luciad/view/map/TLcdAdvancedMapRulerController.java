// Stand-in for the missing host type com.luciad.view.map.TLcdAdvancedMapRulerController, written from this project's callers.
// The ruler's host part: each single click on the view adds a point (view -> world through the view, world -> model
// through a model-to-world transformation into a geodetic reference on the default datum); a double click ends the
// measurement and the next click starts a new one. recalculateMeasureMents calls calculateDistance for every segment
// and keeps the segment distances and their total. Measuring modes: 0 geodetic, 1 rhumb line, 2 grid (the view's
// world reference must then be a grid reference, distances are in its units times its unit of measure).
package com.luciad.view.map;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.TLcdXYPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.TLcdDefaultModelXYWorldTransformation;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.view.ILcdXYWorldReference;
import com.luciad.view.gxy.ILcdGXYContext;
import com.luciad.view.gxy.ILcdGXYView;
import com.luciad.view.gxy.TLcdGXYContext;
import com.luciad.view.gxy.controller.ALcdGXYSmartController;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

public class TLcdAdvancedMapRulerController extends ALcdGXYSmartController {

  private final ILcdGeoReference fGeoReference = new TLcdGeodeticReference();
  private final TLcdDefaultModelXYWorldTransformation fModelXYWorldTransformation = new TLcdDefaultModelXYWorldTransformation();
  private final TLcdDefaultModelXYWorldTransformation fGridTransformation = new TLcdDefaultModelXYWorldTransformation();
  private final List<ILcdPoint> fModelPoints = new ArrayList<ILcdPoint>();
  private double fTotalDistance;
  private int fMeasuringMode;
  private boolean fFinished;

  public TLcdAdvancedMapRulerController() {
    fModelXYWorldTransformation.setModelReference(fGeoReference);
  }

  /**
   * This stub ignores the flag, whereas Luciad's ruler controller uses it to draw an
   * equal-distance curve.
   */
  public void setDrawEqualDistanceCurve(boolean aDrawEqualDistanceCurve) {
  }

  public void setMeasuringMode(int aMeasuringMode) {
    fMeasuringMode = aMeasuringMode;
    recalculateMeasureMents();
  }

  public double getTotalDistance() {
    return fTotalDistance;
  }

  protected double calculateDistance(ILcdPoint aStartPoint, ILcdPoint aEndPoint, ILcdGeoReference aGeoReference,
                                     int aMeasuringMode, ILcdGXYContext aGXYContext) {
    switch (aMeasuringMode) {
      case 0:
        return aGeoReference.getGeodeticDatum().getEllipsoid().geodesicDistance(aStartPoint, aEndPoint);
      case 1:
        return aGeoReference.getGeodeticDatum().getEllipsoid().rhumblineDistance(aStartPoint, aEndPoint);
      case 2: {
        ILcdXYWorldReference world_reference = aGXYContext == null || aGXYContext.getGXYView() == null ?
                                               null : aGXYContext.getGXYView().getXYWorldReference();
        if (!(world_reference instanceof ILcdGridReference)) {
          return Double.NaN;
        }
        fGridTransformation.setModelReference(aGeoReference);
        fGridTransformation.setXYWorldReference(world_reference);
        TLcdXYPoint start = new TLcdXYPoint();
        TLcdXYPoint end = new TLcdXYPoint();
        try {
          fGridTransformation.modelPoint2worldSFCT(aStartPoint, start);
          fGridTransformation.modelPoint2worldSFCT(aEndPoint, end);
        } catch (TLcdOutOfBoundsException e) {
          return Double.NaN;
        }
        return Math.hypot(end.getX() - start.getX(), end.getY() - start.getY()) *
               ((ILcdGridReference) world_reference).getUnitOfMeasure();
      }
      default:
        return Double.NaN;
    }
  }

  public void recalculateMeasureMents() {
    ILcdGXYView view = getGXYView();
    if (view != null) {
      fModelXYWorldTransformation.setXYWorldReference(view.getXYWorldReference());
    }
    ILcdGXYContext context = new TLcdGXYContext(view, fModelXYWorldTransformation);
    int count = Math.max(0, fModelPoints.size() - 1);
    double total = 0;
    for (int i = 0; i < count; i++) {
      total += calculateDistance(fModelPoints.get(i), fModelPoints.get(i + 1), fGeoReference, fMeasuringMode, context);
    }
    fTotalDistance = total;
  }

  public void mouseClicked(MouseEvent aEvent) {
    super.mouseClicked(aEvent);
    ILcdGXYView view = getGXYView();
    if (view == null) {
      return;
    }
    if (aEvent.getClickCount() >= 2) {
      fFinished = true;
      return;
    }
    if (fFinished) {
      fModelPoints.clear();
      fFinished = false;
    }
    TLcdXYPoint world_point = new TLcdXYPoint();
    TLcdXYZPoint model_point = new TLcdXYZPoint();
    view.getGXYViewXYWorldTransformation().viewAWTPoint2worldSFCT(aEvent.getPoint(), world_point);
    fModelXYWorldTransformation.setXYWorldReference(view.getXYWorldReference());
    try {
      fModelXYWorldTransformation.worldPoint2modelSFCT(world_point, model_point);
    } catch (TLcdOutOfBoundsException e) {
      return;
    }
    fModelPoints.add(model_point);
    recalculateMeasureMents();
    view.repaint();
  }

  /**
   * This stub draws only plain lines between the measured points, with no distance labels, unlike
   * Luciad's ruler controller, which also shows the measured distances on the map.
   */
  public void paint(Graphics aGraphics) {
    ILcdGXYView view = getGXYView();
    if (view == null || fModelPoints.size() < 2) {
      return;
    }
    fModelXYWorldTransformation.setXYWorldReference(view.getXYWorldReference());
    TLcdXYPoint world_point = new TLcdXYPoint();
    Point previous = null;
    for (ILcdPoint model_point : fModelPoints) {
      Point view_point = new Point();
      try {
        fModelXYWorldTransformation.modelPoint2worldSFCT(model_point, world_point);
      } catch (TLcdOutOfBoundsException e) {
        previous = null;
        continue;
      }
      view.getGXYViewXYWorldTransformation().worldPoint2viewAWTPointSFCT(world_point, view_point);
      if (previous != null) {
        aGraphics.drawLine(previous.x, previous.y, view_point.x, view_point.y);
      }
      previous = view_point;
    }
  }
}
