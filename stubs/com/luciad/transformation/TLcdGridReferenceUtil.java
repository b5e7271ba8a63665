// Stand-in for the missing host type com.luciad.transformation.TLcdGridReferenceUtil, written from this project's callers.
// Converts grid points of a grid reference to lon/lat/height on its datum.
package com.luciad.transformation;

import com.luciad.reference.ILcdGridReference;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.util.TLcdOutOfBoundsException;

public class TLcdGridReferenceUtil {

  private ILcdGridReference fGridReference;

  public TLcdGridReferenceUtil() {
  }

  public void setGridReference(ILcdGridReference aGridReference) {
    fGridReference = aGridReference;
  }

  public void grid2lonlatSFCT(ILcdPoint aGridPoint, ILcd3DEditablePoint aLonLatPointSFCT) throws TLcdOutOfBoundsException {
    TLcdGeoReference2GeoReference.convert(aGridPoint, fGridReference, new TLcdGeodeticReference(fGridReference.getGeodeticDatum()), aLonLatPointSFCT);
  }
}
