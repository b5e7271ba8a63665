// Stand-in for the missing host type com.luciad.internal.view.lightspeed.util.GroundPointUtil, written from this project's callers.
// gives the point at zero height below a world point, through the context's model-world transformation
package com.luciad.internal.view.lightspeed.util;

import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.transformation.ILcdModelXYZWorldTransformation;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.view.lightspeed.TLspContext;

public class GroundPointUtil {
  private GroundPointUtil() {
  }

  public static ILcdPoint getGroundPoint(TLspContext aContext, ILcdPoint aWorldPoint) {
    ILcdModelXYZWorldTransformation transformation = aContext.getModelXYZWorldTransformation();
    ILcd3DEditablePoint modelPoint = transformation.getModelReference().makeModelPoint().cloneAs3DEditablePoint();
    TLcdXYZPoint groundPoint = new TLcdXYZPoint();
    try {
      transformation.worldPoint2modelSFCT(aWorldPoint, modelPoint);
      modelPoint.move3D(modelPoint.getX(), modelPoint.getY(), 0.0);
      transformation.modelPoint2worldSFCT(modelPoint, groundPoint);
    } catch (TLcdOutOfBoundsException e) {
      groundPoint.move3D(aWorldPoint.getX(), aWorldPoint.getY(), aWorldPoint.getZ());
    }
    return groundPoint;
  }
}
