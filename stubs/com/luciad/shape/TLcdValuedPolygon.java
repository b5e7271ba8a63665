// Stand-in for the missing host type com.luciad.shape.TLcdValuedPolygon, written from this project's callers.
// A polygon paired with a value; the polygon part is delegated to the wrapped polygon.
package com.luciad.shape;

public class TLcdValuedPolygon implements ILcdValuedPolygon {
  private ILcdPolygon fPolygon;
  private double fValue;

  public TLcdValuedPolygon() {
  }

  public TLcdValuedPolygon(ILcdPolygon aPolygon, double aValue) {
    fPolygon = aPolygon;
    fValue = aValue;
  }

  public double getPolygonValue() {
    return fValue;
  }

  public void setPolygonValue(double aValue) {
    fValue = aValue;
  }

  public ILcdPolygon getProjectedPolygon() {
    return fPolygon;
  }

  public int getPointCount() {
    return fPolygon.getPointCount();
  }

  public ILcdPoint getPoint(int aIndex) {
    return fPolygon.getPoint(aIndex);
  }

  public int getOrientation() {
    return fPolygon.getOrientation();
  }

  public boolean contains2D(double aX, double aY) {
    return fPolygon.contains2D(aX, aY);
  }

  public ILcdBounds getBounds() {
    return fPolygon.getBounds();
  }
}
