package com.luciad.internal.tea;

import com.luciad.geodesy.ILcdEllipsoid;
import com.luciad.geodesy.ILcdGeodeticDatum;
import com.luciad.model.ILcdModelReference;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGeodeticReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.shape.ILcdArc;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdMatrixView;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape2D.ILcd2DEditablePoint;
import com.luciad.shape.shape2D.TLcdLonLatArc;
import com.luciad.shape.shape2D.TLcdXYArc;
import com.luciad.shape.shape3D.ILcd3DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightBounds;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.shape.shape3D.TLcdXYZBounds;
import com.luciad.tea.ILcdLOSCoverageMatrix;
import com.luciad.transformation.TLcdGeoReference2GeoReference;
import com.luciad.transformation.TLcdGridReferenceUtil;
import com.luciad.util.TLcdNoBoundsException;
import com.luciad.util.TLcdOutOfBoundsException;

/**
 * Utility class used to project points, bounds and complete coverage matrices or compute bounds from a center point and radius ranges.
 */
public class GeoReferenceProjector {

  /**
   * One shared converter that every method reconfigures, which is why those methods are
   * synchronized.
   */
  private static TLcdGeoReference2GeoReference geoReferenceConverter = new TLcdGeoReference2GeoReference();

  private GeoReferenceProjector() {
  }

  /**
   * Projects the source point into the target geo reference and copies the result into the
   * temporary target point.
   *
   * @param aSourcePoint          the source point.
   * @param aSourcePointReference the source geo reference.
   * @param aTargetPointReference the referenced point into which the result will be projected.
   * @param aTargetPointSFCT      the output target point.
   * @throws com.luciad.util.TLcdOutOfBoundsException
   *          when the source point is not within the domain of the destination geo reference.
   */
  public static synchronized void transformPoint(ILcdPoint aSourcePoint,
                                                 ILcdGeoReference aSourcePointReference,
                                                 ILcdGeoReference aTargetPointReference,
                                                 ILcd3DEditablePoint aTargetPointSFCT) throws TLcdOutOfBoundsException {
    // With equal references the point is copied as it is, so the converter is not reconfigured.
    if (!aTargetPointReference.equals(aSourcePointReference)) {
      geoReferenceConverter.setSourceReference((ILcdModelReference) aSourcePointReference);
      geoReferenceConverter.setDestinationReference((ILcdModelReference) aTargetPointReference);
      geoReferenceConverter.sourcePoint2destinationSFCT(aSourcePoint, aTargetPointSFCT);
    } else {
      aTargetPointSFCT.move3D(aSourcePoint);
    }
  }

  /**
   * Projects the source bounds into the target geo reference and copies the result into the
   * temporary target bounds.
   *
   * @param aSourceBounds          the source bounds.
   * @param aSourceBoundsReference the source geo reference.
   * @param aTargetBoundsReference the referenced bounds into which the result will be projected.
   * @param aTargetBoundsSFCT      the output target bounds.
   * @throws com.luciad.util.TLcdNoBoundsException
   *          when the source bounds are not within the domain of the destination geo reference.
   */
  public static synchronized void transformBounds(ILcdBounds aSourceBounds,
                                                  ILcdGeoReference aSourceBoundsReference,
                                                  ILcdGeoReference aTargetBoundsReference,
                                                  ILcd3DEditableBounds aTargetBoundsSFCT) throws TLcdNoBoundsException {
    if (!aTargetBoundsReference.equals(aSourceBoundsReference)) {
      geoReferenceConverter.setSourceReference(aSourceBoundsReference);
      geoReferenceConverter.setDestinationReference(aTargetBoundsReference);
      geoReferenceConverter.sourceBounds2destinationSFCT(aSourceBounds, aTargetBoundsSFCT);
    } else {
      // With equal references the bounds are copied field by field into the caller's object.
      aTargetBoundsSFCT.move3D(aSourceBounds.getLocation());
      aTargetBoundsSFCT.setWidth(aSourceBounds.getWidth());
      aTargetBoundsSFCT.setHeight(aSourceBounds.getHeight());
      aTargetBoundsSFCT.setDepth(aSourceBounds.getDepth());
    }
  }

  /**
   * Projects a source point into the target geo reference.
   *
   * @param aSourcePoint          the source point.
   * @param aSourcePointReference the source geo reference.
   * @param aTargetPointReference the referenced point into which the result will be projected.
   * @return the resulting projected point.
   * @throws com.luciad.util.TLcdOutOfBoundsException
   *          when the source point is not within the domain of the destination geo reference.
   */
  public static synchronized ILcdPoint projectPoint(ILcdPoint aSourcePoint,
                                                    ILcdGeoReference aSourcePointReference,
                                                    ILcdGeoReference aTargetPointReference) throws TLcdOutOfBoundsException {
    if (!aTargetPointReference.equals(aSourcePointReference)) {
      // The result is a new point of the target's model point type; with equal references the
      // source instance itself is returned, not a copy.
      ILcd3DEditablePoint target_point = ((ILcdModelReference) aTargetPointReference).makeModelPoint().cloneAs3DEditablePoint();
      geoReferenceConverter.setSourceReference((ILcdModelReference) aSourcePointReference);
      geoReferenceConverter.setDestinationReference((ILcdModelReference) aTargetPointReference);
      geoReferenceConverter.sourcePoint2destinationSFCT(aSourcePoint, target_point);
      return target_point;
    } else {
      // The caller receives the same object it passed in, so changing the result changes the
      // source too.
      return aSourcePoint;
    }
  }

  /**
   * Projects the source bounds into the target geo reference.
   *
   * @param aSourceBounds          the source bounds.
   * @param aSourceBoundsReference the source geo reference.
   * @param aTargetBoundsReference the referenced bounds into which the result will be projected.
   * @return the resulting projected bounds.
   * @throws com.luciad.util.TLcdNoBoundsException
   *          when the source bounds are not within the domain of the destination geo reference.
   */
  @SuppressWarnings("RedundantThrows")
  public static synchronized ILcdBounds projectBounds(ILcdBounds aSourceBounds,
                                                      ILcdGeoReference aSourceBoundsReference,
                                                      ILcdGeoReference aTargetBoundsReference) throws TLcdNoBoundsException {
    if (!aTargetBoundsReference.equals(aSourceBoundsReference)) {
      // The target model point's bounds only give a bounds instance of the right type; their
      // values are overwritten by the conversion.
      ILcd3DEditableBounds bounds = ((ILcdModelReference) aTargetBoundsReference).makeModelPoint().getBounds().cloneAs3DEditableBounds();
      geoReferenceConverter.setSourceReference(aSourceBoundsReference);
      geoReferenceConverter.setDestinationReference(aTargetBoundsReference);
      geoReferenceConverter.sourceBounds2destinationSFCT(aSourceBounds, bounds);
      return bounds;
    } else {
      return aSourceBounds;
    }
  }

  /**
   * Projects a complete matrix into the target geo reference.
   *
   * @param aLOSCoverageMatrix the source matrix to project. Its internal values are preserved.
   * @param aTargetReference   the referenced coverage into which the result will be projected.
   * @return the projected coverage matrix.
   */
  public static synchronized ILcdMatrixView projectCoverageMatrix(ILcdLOSCoverageMatrix aLOSCoverageMatrix,
                                                                  ILcdGeoReference aTargetReference) {
    ILcdGeoReference source_reference = aLOSCoverageMatrix.getCenterPointReference();
    if (!aTargetReference.equals(source_reference)) {
      // A new grid with the same column and row count holds the projected positions; the cell
      // values are copied unchanged.
      ReferencedCoverageMatrix matrix = new ReferencedCoverageMatrix(new CoverageGrid(
          aLOSCoverageMatrix.getColumnCount(), aLOSCoverageMatrix.getRowCount(), 0
      ), aTargetReference);
      ILcd3DEditablePoint source = ((ILcdModelReference) source_reference).makeModelPoint().cloneAs3DEditablePoint();
      ILcd3DEditablePoint target = ((ILcdModelReference) aTargetReference).makeModelPoint().cloneAs3DEditablePoint();
      for (int col = 0; col < aLOSCoverageMatrix.getColumnCount(); col++) {
        for (int row = 0; row < aLOSCoverageMatrix.getRowCount(); row++) {
          // The cell value rides along as Z, but the stored value is read back from the source, so
          // the transform never changes it.
          source.move3D(
              aLOSCoverageMatrix.retrieveAssociatedPointX(col, row),
              aLOSCoverageMatrix.retrieveAssociatedPointY(col, row),
              aLOSCoverageMatrix.getValue(col, row));
          try {
            // This call is reentrant under the same class lock, and it reconfigures the shared
            // converter for each cell.
            transformPoint(source, source_reference, aTargetReference, target);
            matrix.setAssociatedPointX(col, row, target.getX());
            matrix.setAssociatedPointY(col, row, target.getY());
            matrix.setValue(col, row, source.getZ());
          } catch (TLcdOutOfBoundsException ignore) {
            // cells outside the target reference are left unset
          }
        }
      }
      return matrix;
    } else {
      // Same reference: the input matrix itself is returned, not a copy.
      return aLOSCoverageMatrix;
    }
  }

  /**
   * Computes the bounds of a coverage area.
   *
   * @param aLOSCoverageMatrix the matrix from which the coverage area is computed.
   * @param aTargetReference   the output referenced into which the result is then projected.
   * @return the bounds of the coverage area.
   * @throws TLcdNoBoundsException when the matrix is outside of the bounds of the reference.
   */
  public static ILcdBounds computeCoverageBounds(ILcdLOSCoverageMatrix aLOSCoverageMatrix,
                                                 ILcdGeoReference aTargetReference) throws TLcdNoBoundsException {
    // Bounds come from the maximum radius and angular range, not from the matrix cells.
    return computeArcBounds(
        aLOSCoverageMatrix.getCenterPoint(),
        aLOSCoverageMatrix.getCenterPointReference(),
        aTargetReference,
        aLOSCoverageMatrix.getRadiusMax(),
        aLOSCoverageMatrix.getAngleStart(),
        aLOSCoverageMatrix.getAngleArc());
  }

  /**
   * Computes the arc bounds.
   *
   * @param aCenter          the arc center point.
   * @param aCenterReference the arc center reference.
   * @param aTargetReference the output geo-reference that is projected after computing the arc bounds.
   * @param aMaxRadius       the arc radius.
   * @param aStartAngle      the angle position of the arc start in degrees. N is 0 degrees and angle increment is positive for azimuth/longitude.
   * @param aArcAngle        the length of the arc in degrees. [0, 360].
   * @return the arc bounds referenced in the target geo-reference.
   * @throws TLcdNoBoundsException when the aCenter point is outside the domain of the target reference.
   */
  public static synchronized ILcdBounds computeArcBounds(ILcdPoint aCenter, ILcdGeoReference aCenterReference,
                                                         ILcdGeoReference aTargetReference,
                                                         double aMaxRadius,
                                                         double aStartAngle,
                                                         double aArcAngle) throws TLcdNoBoundsException {
    ILcdArc arc;
    // The angles are turned from azimuth (0 at north, clockwise) into arc angles (0 at east,
    // counter-clockwise): 90 minus (start plus arc). Example: start 0 and arc 90 give start 0 and
    // an arc up to 90, the north-east quadrant.
    if (aCenterReference instanceof ILcdGeodeticReference) {
      // geodetic reference: arc on the ellipsoid
      arc = new TLcdLonLatArc(
          aCenter, aMaxRadius, aMaxRadius, 0.0, 90.0 - (aStartAngle + aArcAngle), aArcAngle,
          aCenterReference.getGeodeticDatum().getEllipsoid()
      );
    } else {
      // otherwise assume cartesian.
      arc = new TLcdXYArc((ILcd2DEditablePoint) aCenter, aMaxRadius, aMaxRadius, 0.0, 90.0 - (aStartAngle + aArcAngle), aArcAngle);
    }
    ILcdBounds bounds = arc.getBounds();
    // A partial arc's bounds do not always cover its center, so the center is added to keep the
    // sector's apex inside.
    if (!bounds.contains2D(aCenter)) {
      ILcd2DEditableBounds tmp_bounds = bounds.cloneAs2DEditableBounds();
      tmp_bounds.setToIncludePoint2D(aCenter);
      bounds = tmp_bounds;
    }
    try {
      ILcd3DEditableBounds target_bounds;
      if (aTargetReference instanceof ILcdGeodeticReference) {
        target_bounds = new TLcdLonLatHeightBounds();
      } else {
        target_bounds = new TLcdXYZBounds();
      }
      geoReferenceConverter.setSourceReference((ILcdModelReference) aCenterReference);
      geoReferenceConverter.setDestinationReference((ILcdModelReference) aTargetReference);
      geoReferenceConverter.sourceBounds2destinationSFCT(bounds, target_bounds);
      return target_bounds;
    } catch (TLcdNoBoundsException e) {
      // The original exception is replaced by one with a general message; its cause is not kept.
      throw new TLcdNoBoundsException("Could not compute bounds for resulting arc.");
    }
  }

  /**
   * Computes the shortest and largest pixel distances (in meters) for a given view.
   *
   * @param aCenter               the center point (view).
   * @param aCenterReference      the center point reference.
   * @param aTargetReference      the target reference of the view.
   * @param aBounds               the coverage bounds inside the references of the projection area.
   * @param aRowCount             the number of rows in the coverage matrix.
   * @param aColumnCount          the number of columns in the coverage matrix.
   * @param aPixelDistancesSFCT   the output array of pixel distances.
   */
  public static synchronized void computePixelDistances(ILcdPoint aCenter,
                                                        ILcdGeoReference aCenterReference,
                                                        ILcdGeoReference aTargetReference,
                                                        ILcdBounds aBounds,
                                                        int aRowCount,
                                                        int aColumnCount,
                                                        double[] aPixelDistancesSFCT) {
    // Pixel sizes are in the bounds' own units: degrees for geodetic bounds and grid units
    // otherwise.
    double row_pixel_distance = aBounds.getHeight() / aRowCount;
    double column_pixel_distance = aBounds.getWidth() / aColumnCount;
    double row_meters_distance = 0;
    double column_meters_distance = 0;

    if (aTargetReference instanceof ILcdGeodeticReference) {
      ILcdGeodeticReference geodetic_reference = (ILcdGeodeticReference) aTargetReference;
      ILcdGeodeticDatum geodetic_datum = geodetic_reference.getGeodeticDatum();
      ILcdEllipsoid ellipsoid = geodetic_datum.getEllipsoid();

      TLcdLonLatHeightPoint center_point_target = new TLcdLonLatHeightPoint();
      try {
        geoReferenceConverter.setSourceReference((ILcdModelReference) aCenterReference);
        geoReferenceConverter.setDestinationReference((ILcdModelReference) aTargetReference);
        geoReferenceConverter.sourcePoint2destinationSFCT(aCenter, center_point_target);

        TLcdLonLatHeightPoint second_point_target =
            new TLcdLonLatHeightPoint(
                center_point_target.getX(),
                center_point_target.getY(),
                center_point_target.getZ());
        // Shifts the point by one row step in latitude. The second shift undoes it and moves one
        // column step in longitude. Example: row 0.01 and column 0.02 give points (lon, lat+0.01)
        // and then (lon+0.02, lat).
        second_point_target.translate2D(0, row_pixel_distance);
        row_meters_distance = ellipsoid.geodesicDistance(center_point_target, second_point_target);

        second_point_target.translate2D(column_pixel_distance, -row_pixel_distance);
        column_meters_distance = ellipsoid.geodesicDistance(center_point_target, second_point_target);
      } catch (TLcdOutOfBoundsException e) {
        // On failure both distances stay 0, so the output holds 0 and 0.
        e.printStackTrace();
      }
    } else {
      // A reference that is neither geodetic nor grid leaves both distances at 0.
      if (aTargetReference instanceof ILcdGridReference) {
        ILcdGridReference grid_reference = (ILcdGridReference) aTargetReference;
        double unit_of_measure = grid_reference.getUnitOfMeasure();
        column_meters_distance = column_pixel_distance * unit_of_measure;
        row_meters_distance = row_pixel_distance * unit_of_measure;
      }
    }

    // Index 0 receives the smaller distance and index 1 the larger, so the array needs at least
    // two elements.
    aPixelDistancesSFCT[0] = Math.min(column_meters_distance, row_meters_distance);
    aPixelDistancesSFCT[1] = Math.max(column_meters_distance, row_meters_distance);
  }

  /**
   * Computes the latitude from a model point.
   * <b>Exception:</b>
   * If the model reference is a grid reference then the model point is assumed to be in
   * model space and is converted to lon/lat before the latitude is read.
   *
   * @param aPoint          the point.
   * @param aPointReference the point reference.
   * @return the latitude in degrees of the point reference.
   */
  public static synchronized double computeLatitude(ILcdPoint aPoint, ILcdGeoReference aPointReference) {
    // coordinate type 0: grid reference
    if (aPointReference.getCoordinateType() == 0) {
      try {
        TLcdLonLatHeightPoint point = new TLcdLonLatHeightPoint();
        TLcdGridReferenceUtil util = new TLcdGridReferenceUtil();
        util.setGridReference((ILcdGridReference) aPointReference);
        util.grid2lonlatSFCT(aPoint, point);
        // The grid point is unprojected, and its Y is the latitude in degrees.
        return point.getY();
      } catch (TLcdOutOfBoundsException e) {
        throw new IllegalArgumentException("The center point is not within the valid area of the reference projection.");
      }
    } else {
      return aPoint.getY();
    }
  }
}
