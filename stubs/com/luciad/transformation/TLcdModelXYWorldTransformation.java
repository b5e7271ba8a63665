// Stand-in for the missing host type com.luciad.transformation.TLcdModelXYWorldTransformation, written from this project's callers.
// Model to XY world through TLcdGeoReference2GeoReference when both references are geo references
// (world x/y = the world reference's own coordinates: lon/lat or grid x/y); otherwise the identity.
package com.luciad.transformation;

import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZBounds;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.view.ILcdXYWorldReference;

public class TLcdModelXYWorldTransformation implements ILcdModelXYWorldTransformation {

  private ILcdModelReference fModelReference;
  private ILcdXYWorldReference fXYWorldReference;

  public TLcdModelXYWorldTransformation() {
  }

  @Override
  public void setModelReference(ILcdModelReference aModelReference) {
    fModelReference = aModelReference;
  }

  @Override
  public void setXYWorldReference(ILcdXYWorldReference aXYWorldReference) {
    fXYWorldReference = aXYWorldReference;
  }

  private ILcdGeoReference geoModel() {
    return fModelReference instanceof ILcdGeoReference && fXYWorldReference instanceof ILcdGeoReference ? (ILcdGeoReference) fModelReference : null;
  }

  private ILcdGeoReference geoWorld() {
    return geoModel() != null ? (ILcdGeoReference) fXYWorldReference : null;
  }

  @Override
  public void modelPoint2worldSFCT(ILcdPoint aModelPoint, ILcd2DEditablePoint aWorldPointSFCT) throws TLcdOutOfBoundsException {
    TLcdXYZPoint world = new TLcdXYZPoint();
    TLcdGeoReference2GeoReference.convert(aModelPoint, geoModel(), geoWorld(), world);
    aWorldPointSFCT.move2D(world.getX(), world.getY());
  }

  @Override
  public void worldPoint2modelSFCT(ILcdPoint aWorldPoint, ILcd3DEditablePoint aModelPointSFCT) throws TLcdOutOfBoundsException {
    TLcdGeoReference2GeoReference.convert(aWorldPoint, geoWorld(), geoModel(), aModelPointSFCT);
  }

  @Override
  public void modelBounds2worldSFCT(ILcdBounds aModelBounds, ILcd2DEditableBounds aWorldBoundsSFCT) throws TLcdNoBoundsException {
    TLcdXYZBounds world = new TLcdXYZBounds();
    TLcdGeoReference2GeoReference.convertBounds(aModelBounds, geoModel(), geoWorld(), world);
    aWorldBoundsSFCT.move2D(world.getLocation().getX(), world.getLocation().getY());
    aWorldBoundsSFCT.setWidth(world.getWidth());
    aWorldBoundsSFCT.setHeight(world.getHeight());
  }
}
