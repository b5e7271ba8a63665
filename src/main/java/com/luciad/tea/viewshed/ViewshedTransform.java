package com.luciad.tea.viewshed;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;

/**
 * Encapsulates coordinate transformations between world coordinate system and view (or camera) frame.
 */
interface ViewshedTransform {

  /**
   * Returns the viewer eye point.
   *
   * @return the point of view.
   */
  ILcdPoint getEyePoint();

  /**
   * Sets the eye point for this viewshed.
   *
   * @param aEyePoint the eye point as a generic ILcdPoint.
   */
  void setEyePoint(ILcdPoint aEyePoint);

  /**
   * Applies the planar projection to a given point
   * resulting in point in eye frame.
   *
   * @param aPoint    input point in world coordinates
   * @param aPointDCT output point in view frame
   */
  void projectToPlane(ILcdPoint aPoint, ILcd3DEditablePoint aPointDCT);

  /**
   * Transforms point to view frame.
   *
   * @param aPoint    input point in world coordinates
   * @param aPointDCT output point in view frame
   */
  void toEyeFrame(ILcdPoint aPoint, ILcd3DEditablePoint aPointDCT);

  /**
   * Creates a 3D editable point suitable for this particular transformation.
   *
   * @return a 3D editable point
   */
  ILcd3DEditablePoint createEditablePoint3D();

  /**
   * Creates a 3D editable bounds suitable for this particular transformation.
   *
   * @param aOriginPoint bounds origin
   *
   * @return a 3D editable bounds
   */
  ILcd3DEditableBounds createEditableBounds3D(ILcd3DEditablePoint aOriginPoint);

  /**
   * Creates a 2D editable point suitable for this particular transformation.
   *
   * @return a 2D editable point
   */
  ILcd2DEditablePoint createEditablePoint2D();

  /**
   * Creates a 2D editable bounds suitable for this particular transformation.
   *
   * @param aOriginPoint bounds origin
   *
   * @return a 2D editable bounds
   */
  ILcd2DEditableBounds createEditableBounds2D(ILcd2DEditablePoint aOriginPoint);
}
