// Stand-in for the missing host type com.luciad.transformation.TLcdGeoReference2GeoReference, written from this project's callers.
// Real conversion between geodetic (lon/lat/height), geocentric (XYZ) and grid (projection / unit of measure)
// references, through lon/lat/height on the source datum and, for different datums, through geocentric XYZ.
// Bounds are converted by transforming a grid of sample points of the bounds (corners and edges included).
package com.luciad.transformation;

import com.luciad.geodesy.ILcdGeodeticDatum;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeocentricReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.TLcdOutOfBoundsException;

public class TLcdGeoReference2GeoReference implements ILcdModelModelTransformation {

  private static final int BOUNDS_SAMPLES = 16;

  private ILcdGeoReference fSourceReference;
  private ILcdGeoReference fDestinationReference;

  public TLcdGeoReference2GeoReference() {
  }

  public TLcdGeoReference2GeoReference(ILcdGeoReference aSourceReference, ILcdGeoReference aDestinationReference) {
    fSourceReference = aSourceReference;
    fDestinationReference = aDestinationReference;
  }

  @Override
  public void setSourceReference(ILcdModelReference aSourceReference) {
    fSourceReference = (ILcdGeoReference) aSourceReference;
  }

  @Override
  public void setDestinationReference(ILcdModelReference aDestinationReference) {
    fDestinationReference = (ILcdGeoReference) aDestinationReference;
  }

  // Whether both references are set and of a kind this transformation converts.
  public boolean isValid() {
    return isSupported(fSourceReference) && isSupported(fDestinationReference);
  }

  private static boolean isSupported(ILcdGeoReference aReference) {
    return aReference instanceof ILcdGeodeticReference || aReference instanceof ILcdGeocentricReference || aReference instanceof ILcdGridReference;
  }

  public ILcdModelReference getSourceReference() {
    return fSourceReference;
  }

  @Override
  public void sourcePoint2destinationSFCT(ILcdPoint aSourcePoint, ILcd3DEditablePoint aDestinationPointSFCT) throws TLcdOutOfBoundsException {
    convert(aSourcePoint, fSourceReference, fDestinationReference, aDestinationPointSFCT);
  }

  @Override
  public void destinationPoint2sourceSFCT(ILcdPoint aDestinationPoint, ILcd3DEditablePoint aSourcePointSFCT) throws TLcdOutOfBoundsException {
    convert(aDestinationPoint, fDestinationReference, fSourceReference, aSourcePointSFCT);
  }

  @Override
  public void sourceBounds2destinationSFCT(ILcdBounds aSourceBounds, ILcd3DEditableBounds aDestinationBoundsSFCT) throws TLcdNoBoundsException {
    convertBounds(aSourceBounds, fSourceReference, fDestinationReference, aDestinationBoundsSFCT);
  }

  @Override
  public void destinationBounds2sourceSFCT(ILcdBounds aDestinationBounds, ILcd3DEditableBounds aSourceBoundsSFCT) throws TLcdNoBoundsException {
    convertBounds(aDestinationBounds, fDestinationReference, fSourceReference, aSourceBoundsSFCT);
  }

  static void convert(ILcdPoint aPoint, ILcdGeoReference aFrom, ILcdGeoReference aTo, ILcd3DEditablePoint aPointSFCT) throws TLcdOutOfBoundsException {
    if (aFrom == null || aTo == null || aFrom.equals(aTo)) {
      aPointSFCT.move3D(aPoint.getX(), aPoint.getY(), aPoint.getZ());
      return;
    }
    TLcdXYZPoint llh = new TLcdXYZPoint();
    toLonLatHeight(aPoint, aFrom, llh);
    ILcdGeodeticDatum from_datum = aFrom.getGeodeticDatum();
    ILcdGeodeticDatum to_datum = aTo.getGeodeticDatum();
    if (!from_datum.equals2D(to_datum)) {
      TLcdXYZPoint xyz = new TLcdXYZPoint();
      from_datum.llh2geocSFCT(llh, xyz);
      to_datum.geoc2llhSFCT(xyz, llh);
    }
    fromLonLatHeight(llh, aTo, aPointSFCT);
  }

  private static void toLonLatHeight(ILcdPoint aPoint, ILcdGeoReference aReference, ILcd3DEditablePoint aLonLatHeightSFCT) throws TLcdOutOfBoundsException {
    if (Double.isNaN(aPoint.getX()) || Double.isNaN(aPoint.getY())) {
      throw new TLcdOutOfBoundsException("Point has no valid coordinates");
    }
    if (aReference instanceof ILcdGeodeticReference) {
      if (Math.abs(aPoint.getY()) > 90.0 + 1e-9) {
        throw new TLcdOutOfBoundsException("Latitude out of range: " + aPoint.getY());
      }
      aLonLatHeightSFCT.move3D(aPoint.getX(), aPoint.getY(), aPoint.getZ());
    } else if (aReference instanceof ILcdGeocentricReference) {
      aReference.getGeodeticDatum().geoc2llhSFCT(aPoint, aLonLatHeightSFCT);
    } else if (aReference instanceof ILcdGridReference) {
      ILcdGridReference grid = (ILcdGridReference) aReference;
      double uom = grid.getUnitOfMeasure();
      TLcdXYZPoint world = new TLcdXYZPoint(aPoint.getX() * uom, aPoint.getY() * uom, 0);
      grid.getProjection().world2lonlatOnEllipsoidSFCT(world, grid.getGeodeticDatum().getEllipsoid(), aLonLatHeightSFCT);
      aLonLatHeightSFCT.move3D(aLonLatHeightSFCT.getX(), aLonLatHeightSFCT.getY(), aPoint.getZ());
    } else {
      throw new IllegalArgumentException("Unsupported reference: " + aReference);
    }
  }

  private static void fromLonLatHeight(ILcdPoint aLonLatHeight, ILcdGeoReference aReference, ILcd3DEditablePoint aPointSFCT) throws TLcdOutOfBoundsException {
    if (aReference instanceof ILcdGeodeticReference) {
      aPointSFCT.move3D(aLonLatHeight.getX(), aLonLatHeight.getY(), aLonLatHeight.getZ());
    } else if (aReference instanceof ILcdGeocentricReference) {
      aReference.getGeodeticDatum().llh2geocSFCT(aLonLatHeight, aPointSFCT);
    } else if (aReference instanceof ILcdGridReference) {
      ILcdGridReference grid = (ILcdGridReference) aReference;
      double uom = grid.getUnitOfMeasure();
      TLcdXYZPoint world = new TLcdXYZPoint();
      grid.getProjection().lonlatheight2worldOnEllipsoidSFCT(aLonLatHeight, grid.getGeodeticDatum().getEllipsoid(), world);
      aPointSFCT.move3D(world.getX() / uom, world.getY() / uom, aLonLatHeight.getZ());
    } else {
      throw new IllegalArgumentException("Unsupported reference: " + aReference);
    }
  }

  // Converts sample points spread over the bounds (bottom and top) and keeps the bounds of the results.
  static void convertBounds(ILcdBounds aBounds, ILcdGeoReference aFrom, ILcdGeoReference aTo, ILcd3DEditableBounds aBoundsSFCT) throws TLcdNoBoundsException {
    ILcdPoint location = aBounds.getLocation();
    double x0 = location.getX(), y0 = location.getY(), z0 = location.getZ();
    double width = aBounds.getWidth(), height = aBounds.getHeight(), depth = aBounds.getDepth();
    double[] min = {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
    double[] max = {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
    TLcdXYZPoint source = new TLcdXYZPoint();
    TLcdXYZPoint target = new TLcdXYZPoint();
    for (int k = 0; k < 2; k++) {
      for (int i = 0; i <= BOUNDS_SAMPLES; i++) {
        for (int j = 0; j <= BOUNDS_SAMPLES; j++) {
          source.move3D(x0 + width * i / BOUNDS_SAMPLES, y0 + height * j / BOUNDS_SAMPLES, z0 + depth * k);
          try {
            convert(source, aFrom, aTo, target);
          } catch (TLcdOutOfBoundsException e) {
            continue;
          }
          double[] values = {target.getX(), target.getY(), target.getZ()};
          for (int c = 0; c < 3; c++) {
            min[c] = Math.min(min[c], values[c]);
            max[c] = Math.max(max[c], values[c]);
          }
        }
      }
    }
    if (min[0] > max[0]) {
      throw new TLcdNoBoundsException("The bounds are outside the domain of the destination reference");
    }
    aBoundsSFCT.move3D(min[0], min[1], min[2]);
    aBoundsSFCT.setWidth(max[0] - min[0]);
    aBoundsSFCT.setHeight(max[1] - min[1]);
    aBoundsSFCT.setDepth(max[2] - min[2]);
  }
}
