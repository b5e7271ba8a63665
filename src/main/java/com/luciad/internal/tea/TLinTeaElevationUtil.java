/*
 * Converts altitudes between altitude modes (above geoid, above ellipsoid, above ground level,
 * above object) and between geo references whose geodetic datums differ. Mode changes pivot
 * through an altitude above the geoid: toAltitudeAboveGeoid brings a value there and
 * fromAltitudeAboveGeoid takes it to the requested mode. A conversion between references first
 * goes to above ellipsoid in the source datum. If the datums differ in 2D, it then passes through
 * geocentric coordinates into the target datum, and finally goes to the target mode. The overload
 * that takes a terrain elevation provider samples terrain heights only when ground-level altitudes
 * are involved, and all methods are stateless and static.
 */
package com.luciad.internal.tea;

import com.luciad.geodesy.ILcdGeodeticDatum;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.reference.ILcdGridReference;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdLonLatHeightPoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.tea.ALcdTerrainElevationProvider;
import com.luciad.tea.TLcdCoverageAltitudeMode;
import com.luciad.util.TLcdOutOfBoundsException;

public class TLinTeaElevationUtil {

  /**
   * NaN marks an unknown elevation, so isValidElevation rejects it.
   */
  public static final double UNKNOWN_ELEVATION = Double.NaN;

  private TLinTeaElevationUtil() {

  }

  /**
   * False for NaN and for positive or negative infinity, true for any finite value.
   */
  public static boolean isValidElevation(double aElevation) {
    return !Double.isNaN(aElevation) && !Double.isInfinite(aElevation);
  }

  /**
   * Reads the provider's altitude at the point and converts it from the provider's own altitude
   * mode to above ellipsoid, passing terrain height 0 with no terrain mode.
   */
  public static double retrieveAltitudeAboveEllipsoid(ALcdTerrainElevationProvider aTerrainElevationProvider, ILcdPoint aPoint, ILcdGeoReference aPointReference) {
    return retrieveAltitudeAboveEllipsoid(
        aTerrainElevationProvider.retrieveAltitudeAt(aPoint, aPointReference), aTerrainElevationProvider.getAltitudeMode(),
        0, null,
        aPoint, aPointReference
    );
  }

  public static double retrieveAltitudeAboveEllipsoid(double aSourceAltitude, TLcdCoverageAltitudeMode aSourceAltitudeMode,
                                                      double aSourceTerrainHeight, TLcdCoverageAltitudeMode aSourceTerrainHeightMode,
                                                      ILcdPoint aSourcePoint, ILcdGeoReference aSourcePointReference) {
    return retrieveAltitude(
        aSourceAltitude, aSourceAltitudeMode,
        aSourceTerrainHeight, aSourceTerrainHeightMode,
        aSourcePoint, aSourcePointReference,
        TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID
    );
  }

  public static double retrieveAltitudeAboveGeoid(double aRasterValue, ILcdPoint aRasterPoint, ILcdGeoReference aRasterPointReference, ILcdPoint aTargetPoint, ILcdGeoReference aTargetPointReference) {
    return aRasterValue;
  }

  public static double retrieveAltitudeAboveGeoid(double aSourceAltitude, TLcdCoverageAltitudeMode aSourceAltitudeMode,
                                                  double aSourceTerrainHeight, TLcdCoverageAltitudeMode aSourceTerrainHeightMode,
                                                  ILcdPoint aSourcePoint, ILcdGeoReference aSourcePointReference) {
    return retrieveAltitude(
        aSourceAltitude, aSourceAltitudeMode,
        aSourceTerrainHeight, aSourceTerrainHeightMode,
        aSourcePoint, aSourcePointReference,
        TLcdCoverageAltitudeMode.ABOVE_GEOID
    );
  }

  public static double retrieveAltitude(double aSourceAltitude, TLcdCoverageAltitudeMode aSourceAltitudeMode, ILcdPoint aSourcePoint, ILcdGeoReference aSourcePointReference,
                                        ALcdTerrainElevationProvider aTerrainElevationProvider,
                                        TLcdCoverageAltitudeMode aTargetAltitudeMode, ILcdPoint aTargetPoint, ILcdGeoReference aTargetPointReference) {
    // Without ground-level modes no terrain height is needed, so the terrain-free overload handles
    // the conversion.
    if (!TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL.equals(aSourceAltitudeMode) && !TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL.equals(aTargetAltitudeMode)) {
      return retrieveAltitude(
          aSourceAltitude, aSourceAltitudeMode,
          aSourcePoint, aSourcePointReference,
          aTargetAltitudeMode,
          aTargetPoint, aTargetPointReference
      );
    }
    // Both values are relative to the ground, so the altitude is returned unchanged.
    if (TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL.equals(aSourceAltitudeMode) && TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL.equals(aTargetAltitudeMode)) {
      return aSourceAltitude;
    }
    // Terrain height under the source point, expressed in the provider's altitude mode.
    double source_terrain_height = aTerrainElevationProvider.retrieveElevationAt(aSourcePoint, aSourcePointReference);
    double target_terrain_height = source_terrain_height;
    // The source terrain height is reused for the target unless the provider's heights are not
    // above geoid and the two references differ; only then is the terrain sampled again at the
    // target point.
    if (!(aTerrainElevationProvider.getAltitudeMode().equals(TLcdCoverageAltitudeMode.ABOVE_GEOID)) && !(aSourcePointReference.equals(aTargetPointReference))) {
      target_terrain_height = aTerrainElevationProvider.retrieveElevationAt(aTargetPoint, aTargetPointReference);
    }
    // An invalid target terrain height, as judged by the provider, is returned as the result
    // itself, so callers receive that invalid value instead of an altitude.
    if (!aTerrainElevationProvider.isValidElevation(target_terrain_height)) {
      return target_terrain_height;
    }
    // Both terrain heights are tagged with the provider's altitude mode.
    return convertAltitudeBetweenReferences(
        aSourceAltitude, aSourceAltitudeMode, source_terrain_height, aTerrainElevationProvider.getAltitudeMode(), aSourcePoint, aSourcePointReference,
        aTargetAltitudeMode, target_terrain_height, aTerrainElevationProvider.getAltitudeMode(), aTargetPoint, aTargetPointReference
    );
  }

  /**
   * Passes terrain height 0 with a null mode, so neither altitude mode may be ABOVE_GROUND_LEVEL:
   * toAltitudeAboveGeoid would throw IllegalArgumentException for the null terrain mode.
   */
  public static double retrieveAltitude(double aSourceAltitude, TLcdCoverageAltitudeMode aSourceAltitudeMode, ILcdPoint aSourcePoint, ILcdGeoReference aSourcePointReference,
                                        TLcdCoverageAltitudeMode aTargetAltitudeMode, ILcdPoint aTargetPoint, ILcdGeoReference aTargetPointReference) {
    // Above-geoid values are returned unchanged even when the references differ.
    if (TLcdCoverageAltitudeMode.ABOVE_GEOID.equals(aSourceAltitudeMode) && TLcdCoverageAltitudeMode.ABOVE_GEOID.equals(aTargetAltitudeMode)) {
      return aSourceAltitude;
    }
    return convertAltitudeBetweenReferences(
        aSourceAltitude, aSourceAltitudeMode, 0, null, aSourcePoint, aSourcePointReference,
        aTargetAltitudeMode, 0, null, aTargetPoint, aTargetPointReference
    );
  }

  /**
   * Converts within one point and reference only; the datum is not changed here.
   */
  public static double retrieveAltitude(double aSourceAltitude, TLcdCoverageAltitudeMode aSourceAltitudeMode,
                                        double aSourceTerrainHeight, TLcdCoverageAltitudeMode aSourceTerrainHeightMode,
                                        ILcdPoint aSourcePoint, ILcdGeoReference aSourcePointReference, TLcdCoverageAltitudeMode aTargetAltitudeMode) {
    // Matching modes skip the pivot entirely.
    if (aSourceAltitudeMode.equals(aTargetAltitudeMode)) {
      return aSourceAltitude;
    }
    // Example: 50 above ground with terrain 120 above geoid becomes 50 + 120 = 170 above geoid,
    // and fromAltitudeAboveGeoid returns 170 for target ABOVE_GEOID.
    double altitude_above_geoid = toAltitudeAboveGeoid(aSourceAltitude, aSourceAltitudeMode, aSourceTerrainHeight, aSourceTerrainHeightMode, aSourcePoint, aSourcePointReference);
    return fromAltitudeAboveGeoid(altitude_above_geoid, aSourceTerrainHeight, aSourceTerrainHeightMode, aSourcePoint, aSourcePointReference, aTargetAltitudeMode);
  }

  private static double toAltitudeAboveGeoid(double aAltitude, TLcdCoverageAltitudeMode aAltitudeMode, double aTerrainHeight, TLcdCoverageAltitudeMode aTerrainHeightMode,
                                             ILcdPoint aPoint, ILcdGeoReference aPointReference) {
    // Above ellipsoid, the datum height at the point's lon/lat is subtracted: 100 with a datum
    // height of 40 gives 60. If the datum has no non-zero heights, or the point cannot be mapped
    // to lon/lat, the value is kept as is.
    if (TLcdCoverageAltitudeMode.ABOVE_GEOID.equals(aAltitudeMode)) {
      return aAltitude;
    } else if (TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID.equals(aAltitudeMode)) {
      if (aPointReference.getGeodeticDatum().hasNonZeroHeights()) {
        try {
          ILcdPoint point = toLonLatHeightPoint(aPoint, aPointReference);
          return aAltitude - aPointReference.getGeodeticDatum().getHeight(point.getX(), point.getY());
        } catch (TLcdOutOfBoundsException aOutOfBoundsException) {
          return aAltitude;
        }
      } else {
        return aAltitude;
      }
    } else if (TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL.equals(aAltitudeMode)) {
      // The terrain height is itself converted to above geoid first, using its own mode; a null or
      // unknown terrain mode throws.
      return aAltitude + toAltitudeAboveGeoid(aTerrainHeight, aTerrainHeightMode, 0, null, aPoint, aPointReference);
    } else if (TLcdCoverageAltitudeMode.ABOVE_OBJECT.equals(aAltitudeMode)) {
      // The point's Z is taken as above geoid and added to the relative altitude.
      return aAltitude + toAltitudeAboveGeoid(aPoint.getZ(), TLcdCoverageAltitudeMode.ABOVE_GEOID, 0, null, aPoint, aPointReference);
    } else {
      throw new IllegalArgumentException("Unknown altitude mode");
    }
  }

  /**
   * Exact inverse of toAltitudeAboveGeoid. The datum height is added instead of subtracted, and
   * terrain or object heights are subtracted instead of added, so for the same inputs the two
   * methods round-trip.
   */
  private static double fromAltitudeAboveGeoid(double aAltitudeAboveGeoid, double aTerrainHeight, TLcdCoverageAltitudeMode aTerrainHeightMode,
                                               ILcdPoint aPoint, ILcdGeoReference aPointReference, TLcdCoverageAltitudeMode aAltitudeMode) {
    if (TLcdCoverageAltitudeMode.ABOVE_GEOID.equals(aAltitudeMode)) {
      return aAltitudeAboveGeoid;
    } else if (TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID.equals(aAltitudeMode)) {
      if (aPointReference.getGeodeticDatum().hasNonZeroHeights()) {
        try {
          ILcdPoint point = toLonLatHeightPoint(aPoint, aPointReference);
          return aAltitudeAboveGeoid + aPointReference.getGeodeticDatum().getHeight(point.getX(), point.getY());
        } catch (TLcdOutOfBoundsException aOutOfBoundsException) {
          return aAltitudeAboveGeoid;
        }
      } else {
        return aAltitudeAboveGeoid;
      }
    } else if (TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL.equals(aAltitudeMode)) {
      return aAltitudeAboveGeoid - toAltitudeAboveGeoid(aTerrainHeight, aTerrainHeightMode, 0, null, aPoint, aPointReference);
    } else if (TLcdCoverageAltitudeMode.ABOVE_OBJECT.equals(aAltitudeMode)) {
      return aAltitudeAboveGeoid - toAltitudeAboveGeoid(aPoint.getZ(), TLcdCoverageAltitudeMode.ABOVE_GEOID, 0, null, aPoint, aPointReference);
    } else {
      throw new IllegalArgumentException("Unknown altitude mode");
    }
  }

  /**
   * Grid references are unprojected onto the datum's ellipsoid while keeping the Z value; any
   * other reference is assumed to already hold lon/lat and the point is returned as is.
   */
  private static ILcdPoint toLonLatHeightPoint(ILcdPoint aPoint, ILcdGeoReference aPointReference) throws TLcdOutOfBoundsException {
    if (aPointReference instanceof ILcdGridReference) {
      TLcdLonLatHeightPoint point = new TLcdLonLatHeightPoint(0.0, 0.0, aPoint.getZ());
      ((ILcdGridReference) aPointReference).getProjection().world2lonlatOnEllipsoidSFCT(
          aPoint,
          aPointReference.getGeodeticDatum().getEllipsoid(),
          point
      );
      return point;
    } else {
      return aPoint;
    }
  }

  private static double convertAltitudeBetweenReferences(double aSourceAltitude, TLcdCoverageAltitudeMode aSourceAltitudeMode,
                                                         double aSourceTerrainHeight, TLcdCoverageAltitudeMode aSourceTerrainHeightMode, ILcdPoint aSourcePoint, ILcdGeoReference aSourcePointReference,
                                                         TLcdCoverageAltitudeMode aTargetAltitudeMode,
                                                         double aTargetTerrainHeight, TLcdCoverageAltitudeMode aTargetTerrainHeightMode, ILcdPoint aTargetPoint, ILcdGeoReference aTargetPointReference) {
    // Source altitude in the source reference's own datum, above its ellipsoid.
    double source_altitude_above_ellipsoid = retrieveAltitude(
        aSourceAltitude, aSourceAltitudeMode,
        aSourceTerrainHeight, aSourceTerrainHeightMode,
        aSourcePoint, aSourcePointReference,
        TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID);
    double target_altitude_above_ellipsoid = source_altitude_above_ellipsoid;
    ILcdGeodeticDatum source_datum = aSourcePointReference.getGeodeticDatum();
    ILcdGeodeticDatum target_datum = aTargetPointReference.getGeodeticDatum();
    // Only a horizontal datum difference shifts the ellipsoidal height. The point is placed at
    // lon/lat with that height, converted to geocentric coordinates by the source datum and back
    // to lon/lat/height by the target datum, and the new height is read.
    if (!(source_datum.equals2D(target_datum))) {
      try {
        ILcd3DEditablePoint tmp_point1 = new TLcdLonLatHeightPoint();
        ILcd3DEditablePoint tmp_point2 = new TLcdXYZPoint();
        ILcd3DEditablePoint tmp_point3 = new TLcdLonLatHeightPoint();
        ILcdPoint source_point = toLonLatHeightPoint(aSourcePoint, aSourcePointReference);
        tmp_point1.move3D(source_point.getX(), source_point.getY(), source_altitude_above_ellipsoid);
        source_datum.llh2geocSFCT(tmp_point1, tmp_point2);
        target_datum.geoc2llhSFCT(tmp_point2, tmp_point3);
        target_altitude_above_ellipsoid = tmp_point3.getZ();
      } catch (TLcdOutOfBoundsException e) {
        // Just fallback to the unconverted value
      }
    }
    // The ellipsoidal height is converted to the target mode using the target point, the target
    // reference and the target terrain height.
    return retrieveAltitude(
        target_altitude_above_ellipsoid, TLcdCoverageAltitudeMode.ABOVE_ELLIPSOID,
        aTargetTerrainHeight, aTargetTerrainHeightMode,
        aTargetPoint, aTargetPointReference,
        aTargetAltitudeMode);
  }
}
