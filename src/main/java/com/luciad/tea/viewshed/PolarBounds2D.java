package com.luciad.tea.viewshed;

import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ALcd2DEditableBounds;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.util.TLcdLonLatCoord;

/**
 * Represents a polar (i.e. curvilinear) area in polar coordinates.
 * This is a 2D rectangular area bounded by a minimum theta angle,
 * a minimum radius, a delta theta angle, and a delta radius.
 *
 *
 */
class PolarBounds2D extends ALcd2DEditableBounds implements ILcd2DEditableBounds {
  /**
   * Tolerance in degrees for the theta comparisons.
   */
  private static final double EPSILON = 1E-6;

  protected PolarPoint polarPoint;
  protected double thetaWidth;
  protected double radialHeight;

  /**
   * Creates a new PolarBounds2D.
   *
   * @param aTheta       theta origin
   * @param aRadius      radius origin
   * @param aDeltaTheta  theta width
   * @param aDeltaRadius radius height
   */
  public PolarBounds2D(double aTheta, double aRadius, double aDeltaTheta, double aDeltaRadius) {
    // The point must exist before setWidth, because setWidth may move it.
    polarPoint = new PolarPoint(aTheta, aRadius);
    setWidth(aDeltaTheta);
    setHeight(aDeltaRadius);
  }

  /**
   * Creates a new PolarBounds2D with default values.
   */
  public PolarBounds2D() {
    this(0.0, 0.0, 0.0, 0.0);
  }

  /**
   * Creates a PolarBounds2D with the given bounds, assuming the x and y values
   * represent theta and radius respectively.
   *
   * @param aBounds the bounds describing the <i>theta</i> and <i>radius</i> bounds
   */
  public PolarBounds2D(ILcdBounds aBounds) {
    this(aBounds.getLocation().getX(), aBounds.getLocation().getY(), aBounds.getWidth(), aBounds.getHeight());
  }

  /**
   * Creates a new PolarBounds2D.
   *
   * @param aPoint       the origin located polar point. X is assumed to be an angle theta in degrees and Y is assumed to be a distance.
   * @param aDeltaTheta  theta width
   * @param aDeltaRadius radius height
   */
  public PolarBounds2D(ILcdPoint aPoint, double aDeltaTheta, double aDeltaRadius) {
    this(aPoint.getX(), aPoint.getY(), aDeltaTheta, aDeltaRadius);
  }

  /**
   * Creates a new bounds, with the origin at the given point and width and height equal to 0.
   *
   * @param aPoint The origin located polar point. X is assumed to be an angle theta in degrees and Y is assumed to be a distance.
   */
  public PolarBounds2D(ILcdPoint aPoint) {
    this(aPoint, 0.0, 0.0);
  }

  /**
   * Returns the origin of this bounds.
   *
   * @return The origin of this bounds.
   */
  @Override
  public final ILcdPoint getLocation() {
    return polarPoint;
  }

  @Override
  public final double getWidth() {
    return thetaWidth;
  }

  public void setWidth(double aWidth) {
    // A negative width extends backwards. The origin shifts by it and the width flips, so theta 10
    // with width -30 becomes theta -20 with width 30.
    if (aWidth < 0) {
      polarPoint.translate2D(aWidth, 0);
      aWidth = -aWidth;
    }
    // full circles have discrete discribtions and can e.g. be (-180, 180), (0, 360), (90, 450)
    // therefore whe set them all equally to (-180, 360)
    if (aWidth > 360) {
      aWidth = 360.0;
      polarPoint.move2D(-180.0, polarPoint.getRadius());
    }

    thetaWidth = aWidth;
  }

  @Override
  public final double getHeight() {
    return radialHeight;
  }

  public void setHeight(double aHeight) {
    this.radialHeight = aHeight;
  }

  public void move2D(double aTheta, double aRadius) {
    polarPoint.move2D(aTheta, aRadius);
  }

  @Override
  public boolean contains2D(double aTheta, double aRadius) {
    double radius = polarPoint.getRadius();
    double theta = polarPoint.getTheta();

    // The bounds are considered to be a line segment if the radial height is zero.
    if (radialHeight == 0.0) {
      return polarPoint.contains2D(aTheta, aRadius);
    }

    if (aRadius < radius) {
      return false;
    }

    // A query theta below the origin can still fall inside across the ±180 seam. Origin 170 with
    // width 30 ends at -160, so -170 passes because -170 <= 170 + 30 - 360.
    if (aTheta >= theta) { // [180,?]:[-180,...] -> we have no full circles at this point (special cases are already treated above)
      return (aTheta <= theta + thetaWidth + EPSILON);
    } else { // [-180,?]:[180,...]
      return (aTheta <= theta + thetaWidth - 360 + EPSILON);
    }
  }

  public boolean interacts2D(double aTheta, double aRadius, double aDeltaTheta, double aDeltaRadius) {
    double theta = polarPoint.getTheta();

    // when a is a line segment
    if (aDeltaRadius == 0.0) {
      return this.contains2D(aTheta, aRadius);
    }

    // A zero-height this is tested the other way round, by checking whether its origin lies in the
    // query bounds.
    if (this.radialHeight == 0.0) {
      return new PolarBounds2D(aTheta, aRadius, aDeltaTheta, aDeltaRadius).contains2D(
          polarPoint.getTheta(), polarPoint.getRadius());
    }

    // case A
    return !((aTheta > theta + thetaWidth + EPSILON) || (aTheta + aDeltaTheta < theta - EPSILON))
        // case B (where we sweep from 180 to -180)
        || !(aTheta > theta + thetaWidth + EPSILON - 360) || !(aTheta + aDeltaTheta < theta - EPSILON + 360);
  }

  public boolean contains2D(double aLon, double aLat, double aWidth, double aHeight) {
    // The bounds are considered to be a line segment if the radial height is zero.

    if (radialHeight == 0.0) {
      return polarPoint.contains2D(aLon, aLat, aWidth, aHeight);
    }

    if (polarPoint.getRadius() > aLat) {
      return false;
    }

    // the special case where this is a full circle (a is ALWAYS contained in this)
    if (thetaWidth >= 360) {
      return true;
    }

    // special care has to be taken for full circles, those are stored as: [-180, 360].

    // case A
    if (aLon >= polarPoint.getTheta() - EPSILON && aLon + aWidth <= polarPoint.getTheta() + thetaWidth + EPSILON) {
      return true;
    }
    // case B
    return (aLon + aWidth <= polarPoint.getTheta() - 360 + thetaWidth + EPSILON);
  }

  public void setTo2DIntersection(double aTheta, double aRadius, double aDeltaTheta, double aDeltaRadius) {

    // The query theta is normalized so it is on the same scale as the origin theta.
    aTheta = TLcdLonLatCoord.normalizeLon(aTheta);

    // interaction of x
    double x_min = polarPoint.getTheta();
    double y_min = polarPoint.getRadius();
    double x_maxA = x_min + thetaWidth;
    double x_maxB = aTheta + aDeltaTheta;
    double x_max = x_maxA < x_maxB ? x_maxA : x_maxB;
    double delta_x;

    // delta_x is the direct overlap. The karusell value is the overlap after shifting the query
    // end by -360, which covers ranges meeting across ±180.
    if (x_min < aTheta) {
      delta_x = x_max - aTheta;
      x_maxB -= 360;
      double delta_x_karusell = (x_maxA < x_maxB ? x_maxA : x_maxB) - x_min;

      if (delta_x < 0) {
        delta_x = delta_x_karusell;
      } else if (delta_x_karusell < 0) {
        x_min = aTheta;
      } else if (thetaWidth < aDeltaTheta) {
        // ambigious case!!!
        delta_x = thetaWidth;
      } else {
        x_min = aTheta;
        delta_x = aDeltaTheta;
      }
    } else {
      delta_x = x_max - x_min;
      x_maxA -= 360;
      double delta_x_karusell = (x_maxA < x_maxB ? x_maxA : x_maxB) - aTheta;

      if (delta_x < 0) {
        x_min = aTheta;
        delta_x = delta_x_karusell;
      } else if (!(delta_x_karusell < 0)) {
        // ambigious case!!!
        if (thetaWidth < aDeltaTheta) {
          delta_x = thetaWidth;
        } else {
          x_min = aTheta;
          delta_x = aDeltaTheta;
        }
      }
    }
    // interaction of y
    double y_maxA = y_min + radialHeight;
    double y_maxB = aRadius + aDeltaRadius;
    if (y_min < aRadius) {
      y_min = aRadius;
    }
    double delta_y = (y_maxA < y_maxB ? y_maxA : y_maxB) - y_min;

    // An empty intersection collapses to zero size at the computed origin.
    if (delta_x < 0 || delta_y < 0) {
      delta_x = 0;
      delta_y = 0;
    }
    // The origin is moved before setWidth, because setWidth may rebase it again.
    move2D(x_min, y_min);
    setWidth(delta_x);
    setHeight(delta_y);
  }

  public void setTo2DUnion(double aTheta, double aRadius, double aDeltaTheta, double aDeltaRadius) {

    aTheta = TLcdLonLatCoord.normalizeLon(aTheta);

    // interaction of x
    double x_min = polarPoint.getTheta();
    double y_min = polarPoint.getRadius();
    double x_maxA = x_min + thetaWidth;
    double x_maxB = aTheta + aDeltaTheta;
    double x_max = x_maxA > x_maxB ? x_maxA : x_maxB;
    double delta_x;

    // Two candidate spans are compared, the direct one and the one wrapping past ±180, and the
    // shorter is kept.
    if (x_min < aTheta) {
      delta_x = x_max - x_min;
      x_maxA += 360;
      double delta_x_karusell = (x_maxA > x_maxB ? x_maxA : x_maxB) - aTheta;
      if (delta_x_karusell < delta_x) {
        x_min = aTheta;
        delta_x = delta_x_karusell;
      }
    } else {
      delta_x = x_max - aTheta;
      x_maxB += 360;
      double delta_x_karusell = (x_maxA > x_maxB ? x_maxA : x_maxB) - x_min;
      if (delta_x_karusell < delta_x) {
        delta_x = delta_x_karusell;
      } else {
        x_min = aTheta;
      }
    }
    // full circles are stored as (-180, 360)
    if (delta_x >= 359.999999) {
      x_min = -180.0;
      delta_x = 360.0;
    }
    // interaction of y
    double y_maxA = y_min + radialHeight;
    double y_maxB = aRadius + aDeltaRadius;
    // The radial union runs from the lower start to the higher end, and any radial gap between the
    // two is included.
    if (y_min > aRadius) {
      y_min = aRadius;
    }
    double delta_y = (y_maxA > y_maxB ? y_maxA : y_maxB) - y_min;

    move2D(x_min, y_min);
    setWidth(delta_x);
    setHeight(delta_y);
  }


  // Implementations for the ILcd2DEditableBounds interface

  @Override
  public ILcd2DEditableBounds cloneAs2DEditableBounds() {
    return (ILcd2DEditableBounds) clone();
  }

  @Override
  public ILcd3DEditableBounds cloneAs3DEditableBounds() {
    return new PolarBounds3D(this);
  }

  @Override
  public Object clone() {
    PolarBounds2D bounds = (PolarBounds2D) super.clone();
    // super.clone copies fields shallowly, so the point is cloned to keep the copy from sharing
    // its origin.
    bounds.polarPoint = (PolarPoint) polarPoint.clone();
    return bounds;
  }

}
