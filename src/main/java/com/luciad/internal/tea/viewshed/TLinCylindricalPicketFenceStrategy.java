/*
 * Builds vertical fence polygons along the visibility edges of a terrain as seen by a viewshed
 * observer. The terrain is sampled on rings centred on the observer, out to the farthest corner of
 * the bounds. For each ring sample, the terrain points on the same ray one ring in front and one
 * ring behind are used to test whether the sample lies on an edge. Edge cells are widened by two
 * cells on each side, and each marked cell becomes a quadrilateral from the terrain height down to
 * a bottom point. Each polygon is then turned into an edge viewshed inside a bounded composite
 * viewshed.
 */
package com.luciad.internal.tea.viewshed;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.shape.shape3D.TLcdXYZPolygon;
import com.luciad.tea.viewshed.ALcdViewshedObserver;
import com.luciad.tea.viewshed.ILcdViewshed;
import com.luciad.tea.viewshed.TLcdBoundedCompositeViewshed;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.height.ILcdHeightProvider;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.util.ArrayList;
import java.util.List;

import org.hiranabe.vecmath.Vector3d;

/**
 * Terrain sampling strategy that samples the terrain on concentric circles around the observer and
 * creates a vertical fence polygon for every sample that lies on a visibility edge.
 */
public class TLinCylindricalPicketFenceStrategy extends ALinTerrainSamplingStrategy {

  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLinCylindricalPicketFenceStrategy.class.getName());

  /**
   * Constructs a new cylindrical picket fence strategy
   *
   * @param aViewshedReference the destination coordinate reference system for the viewshed that will be returned
   * @param aViewshedObserver  the observer for which the Viewshed will be calculated
   * @param aPixelDensity      the pixel density for the viewshed fence
   */
  public TLinCylindricalPicketFenceStrategy(ILcdGeoReference aViewshedReference, ALcdViewshedObserver aViewshedObserver, double aPixelDensity) {
    super(aViewshedReference, aViewshedObserver, aPixelDensity);
  }

  /**
   * Places the point at distance aR and angle aTheta, in radians counter-clockwise from +X, around
   * the observer's X and Y, with Z set to 0.
   */
  private void setPointOnCircle(ILcdPoint aObserver, double aR, double aTheta, ILcd3DEditablePoint aPoint) {
    aPoint.move3D(aObserver.getX() + aR * Math.cos(aTheta),
                  aObserver.getY() + aR * Math.sin(aTheta),
                  0);
  }

  /**
   * Same placement as setPointOnCircle but at the given height, used for the top corners of a
   * fence in model coordinates.
   */
  private void setPointOnCircleAtHeight(ILcdPoint aObserver, double aR, double aTheta, double aHeight, ILcd3DEditablePoint aPoint) {
    aPoint.move3D(aObserver.getX() + aR * Math.cos(aTheta),
                  aObserver.getY() + aR * Math.sin(aTheta),
                  aHeight);
  }

  /**
   * Returns the fence quadrilaterals in the destination reference of the transformation. Throws
   * InterruptedException when the thread is interrupted between rings, which also clears its
   * interrupt flag.
   */
  @Override
  public List<ILcdPolygon> createPolygonList(ILcdHeightProvider aHeightProvider,
                                             ILcdBounds aBounds,
                                             ILcdModelModelTransformation aModelModelTransformation) throws InterruptedException {
    fireStatusEvent(new TLcdStatusEvent(this,
                                        1,
                                        "Starting Terrain Viewshed Computation",
                                        0.0));
    ArrayList<ILcdPolygon> polygons = new ArrayList<ILcdPolygon>();
    TLcdXYZPoint observerPosition = new TLcdXYZPoint();
    try {
      // The observer is given in the destination reference while the rings are laid out in the
      // bounds' model reference, so it is moved back to the source reference first. On failure
      // only a debug message is logged.
      aModelModelTransformation.destinationPoint2sourceSFCT(getViewshedObserverInternal().getObserverPoint(), observerPosition);
    } catch (TLcdOutOfBoundsException e) {
      sLogger.debug("Could not transform points from destination to source using given transformation [" + aModelModelTransformation + "]");
    }
    // Rings reaching the farthest corner cover the whole bounds.
    double R = maxDistanceToCorners(aBounds, observerPosition);

    int R_SAMPLES = getNbSamples(R);
    double dR = R / R_SAMPLES;
    int THETA_SAMPLES;
    // Sized from the full circumference at radius R, plus one because index THETA_SAMPLES is
    // written for the sample at angle 2π.
    int maxNbThetaSamples = getNbSamples(2 * Math.PI * R) + 1;
    double[] heights = new double[maxNbThetaSamples];
    int[] additional = new int[maxNbThetaSamples]; // All cells that will add a polygon, get a filled in value
    for (int i = 0; i < maxNbThetaSamples; i++) {
      heights[i] = 0;
      additional[i] = -1;
    }
    // Its coordinates are overwritten before every use; it only serves as the working model point.
    ILcd3DEditablePoint modelPoint = aBounds.getLocation().cloneAs3DEditablePoint();
    ILcd3DEditablePoint current = new TLcdXYZPoint();
    ILcd3DEditablePoint front = new TLcdXYZPoint();
    ILcd3DEditablePoint back = new TLcdXYZPoint();
    ILcd3DEditablePoint first = new TLcdXYZPoint();
    ILcd3DEditablePoint second = new TLcdXYZPoint();
    ILcd3DEditablePoint firstBelow = new TLcdXYZPoint();
    ILcd3DEditablePoint secondBelow = new TLcdXYZPoint();

    //large viewshed fence rings
    for (int i = 1; i < R_SAMPLES - 1; i++) {
      // Progress rises toward 0.95 over the rings; the done event at 1.0 is fired later by
      // createViewshedInBoundedObjectViewshed.
      fireStatusEvent(new TLcdStatusEvent(this,
                                          3,
                                          "Computing Terrain Viewshed...",
                                          (double) i / (double) R_SAMPLES * 0.95));

      if (Thread.interrupted()) {
        throw new InterruptedException();
      }
      // The number of samples grows with the ring's circumference, so inner rings get fewer cells.
      THETA_SAMPLES = getNbSamples(2 * Math.PI * dR * i);
      // Radii one step in front of, on and behind the ring. Because i runs from 1 to R_SAMPLES -
      // 2, the back radius is at most R minus one step; with R_SAMPLES 10, rings 1 to 8 are
      // tested.
      double g0_front = R * (i - 1) / R_SAMPLES;
      double g0_edge = R * i / R_SAMPLES;
      double g0_back = R * (i + 1) / R_SAMPLES;
      // Reset per ring so values from a longer previous ring cannot leak into this one; samples
      // outside the bounds keep height 0 and stay unmarked.
      for (int j = 0; j < maxNbThetaSamples; j++) {
        heights[j] = 0;
        additional[j] = -1;
      }
      for (int j = 0; j <= THETA_SAMPLES; j++) {
        // j equal to THETA_SAMPLES gives angle 2π, the direction of j = 0, so
        // heights[THETA_SAMPLES] holds the end height of the last cell.
        double g1_edge = 2 * Math.PI * j / THETA_SAMPLES;

        // Calculate the vectors "current", "back" and "front" in destination CRS
        setPointOnCircle(observerPosition, g0_edge, g1_edge, modelPoint);
        // The current, front and back samples must all lie inside the bounds before the edge test
        // runs.
        if (aBounds.contains2D(modelPoint)) {
          calculateTriangleSFCT(aModelModelTransformation, aHeightProvider, modelPoint, current);
          setPointOnCircle(observerPosition, g0_front, g1_edge, modelPoint);
          if (aBounds.contains2D(modelPoint)) {
            calculateTriangleSFCT(aModelModelTransformation, aHeightProvider, modelPoint, front);
            setPointOnCircle(observerPosition, g0_back, g1_edge, modelPoint);
            if (aBounds.contains2D(modelPoint)) {
              calculateTriangleSFCT(aModelModelTransformation, aHeightProvider, modelPoint, back);

              // Calculating edge. All vectors are Vector3D objects.
              Vector3d nFront = new Vector3d();
              Vector3d nBack = new Vector3d();
              Vector3d nTest = new Vector3d();
              // dFront runs from the front sample to the current one and dBack from the current
              // sample to the back one. nTest is normal to the two terrain segments along this
              // ray, and nFront and nBack are normals of the planes through each segment and the
              // observer's line of sight.
              Vector3d dFront = convertToVector(current);
              Vector3d dBack = convertToVector(back);
              dBack.sub(dFront);
              dFront.sub(convertToVector(front));
              nTest.cross(dFront, dBack);
              nFront.cross(convertToVector(getViewshedObserverInternal().getVectorToPoint(front)), dFront);
              nBack.cross(convertToVector(getViewshedObserverInternal().getVectorToPoint(current)), dBack);
              try {
                // current is converted back in place only to read its source-reference height; it
                // is recomputed for the next sample.
                aModelModelTransformation.destinationPoint2sourceSFCT(current, current);
                heights[j] = current.getZ();
              } catch (TLcdOutOfBoundsException e) {
                sLogger.debug("Could not transform points from destination to source using given transformation [" + aModelModelTransformation + "]");
              }
              // An edge needs nTest to point against nFront and strictly along nBack; comparing
              // with -0.0 is the same as > 0 because 0.0 > -0.0 is false.
              boolean isEdge = ((nTest.dot(nFront) < 0) && (nTest.dot(nBack) > -0.0));
              if (isEdge) {
                // Storing j + 1 keeps even cell 0 positive; -1 means unmarked and 0 is a temporary
                // mark used while growing.
                additional[j] = j + 1;
              }
            }
          }
        }
      }

      // Grow the marked edge cells by one neighbouring cell on each side, two times
      for (int k = 0; k < 2; k++) {
        // New neighbours are first marked 0 and only made positive after the scan, so each pass
        // widens a run by exactly one cell. A single edge at cell 5 grows to cells 4 to 6, then 3
        // to 7.
        for (int j = 0; j < THETA_SAMPLES; j++) {
          if (additional[j] == -1) {
            if (additional[j + 1] > 0) {
              additional[j] = 0;
            }
            if (j > 0 && additional[j - 1] > 0) {
              additional[j] = 0;
            }
          }
        }
        for (int j = 0; j < THETA_SAMPLES; j++) {
          if (additional[j] == 0) {
            additional[j] = j + 1;
          }
        }
      }

      // Each marked cell becomes one fence panel spanning the arc from angle j to angle j + 1 at
      // this ring's radius.
      for (int j = 0; j < THETA_SAMPLES; j++) {
        if (additional[j] > 0) {
          double g1_edge = 2 * Math.PI * j / THETA_SAMPLES;
          // The top corners use the sampled terrain heights at both ends of the cell and are then
          // moved to the destination reference.
          setPointOnCircleAtHeight(observerPosition, g0_edge, g1_edge, heights[j], modelPoint);
          try {
            aModelModelTransformation.sourcePoint2destinationSFCT(modelPoint, first);
          } catch (TLcdOutOfBoundsException e) {
            sLogger.debug("Could not transform points from source to destination using given transformation [" + aModelModelTransformation + "]");
          }
          // The bottom corner is derived from the same model point; the order first, second,
          // secondBelow, firstBelow closes the panel as a vertical quadrilateral.
          calculateBottomTriangleSFCT(aModelModelTransformation, modelPoint, firstBelow);

          g1_edge = 2 * Math.PI * (j + 1) / THETA_SAMPLES;
          setPointOnCircleAtHeight(observerPosition, g0_edge, g1_edge, heights[j + 1], modelPoint);
          try {
            aModelModelTransformation.sourcePoint2destinationSFCT(modelPoint, second);
          } catch (TLcdOutOfBoundsException e) {
            sLogger.debug("Could not transform points from source to destination using given transformation [" + aModelModelTransformation + "]");
          }
          calculateBottomTriangleSFCT(aModelModelTransformation, modelPoint, secondBelow);
          // The points are cloned because the same four working points are reused for every panel.
          polygons.add(new TLcdXYZPolygon(new TLcd3DEditablePointList(new ILcd3DEditablePoint[]{
              (ILcd3DEditablePoint) first.clone(),
              (ILcd3DEditablePoint) second.clone(),
              (ILcd3DEditablePoint) secondBelow.clone(),
              (ILcd3DEditablePoint) firstBelow.clone(),
          }, false)));
        }
      }
    }

    return polygons;
  }

  @Override
  public ILcdViewshed createViewshed(List<ILcdPolygon> aPolygonList, ILcdModelModelTransformation aModelModelTransformation) {
    // Each call starts from a new empty composite in the viewshed reference for the observer.
    return createViewshedInBoundedObjectViewshed(aPolygonList, new TLcdBoundedCompositeViewshed(getViewshedReference(), getViewshedObserver()));
  }

  /**
   * Planar distance from aBasePoint shifted by the offsets to aPoint; Z is ignored.
   */
  private double distanceBetween(ILcdPoint aBasePoint, double aOffsetX, double aOffsetY, ILcdPoint aPoint) {
    double dx = aBasePoint.getX() + aOffsetX - aPoint.getX();
    double dy = aBasePoint.getY() + aOffsetY - aPoint.getY();
    return Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * With location (0, 0), width 4, height 3 and the point at (0, 0), the corner distances are 0,
   * 4, 3 and 5, so the result is 5.
   */
  private double maxDistanceToCorners(ILcdBounds aBounds, ILcdPoint aPoint) {
    double result = 0;
    double dist = this.distanceBetween(aBounds.getLocation(), 0, 0, aPoint);
    result = dist > result ? dist : result;
    dist = this.distanceBetween(aBounds.getLocation(), aBounds.getWidth(), 0, aPoint);
    result = dist > result ? dist : result;
    dist = this.distanceBetween(aBounds.getLocation(), 0, aBounds.getHeight(), aPoint);
    result = dist > result ? dist : result;
    dist = this.distanceBetween(aBounds.getLocation(), aBounds.getWidth(), aBounds.getHeight(), aPoint);
    return dist > result ? dist : result;
  }

  /**
   * Creates a viewshed inside of a given bounded composite viewshed
   * @param aPolygonList polygon list
   */
  @Override
  public ILcdViewshed createViewshedInBoundedObjectViewshed(List<ILcdPolygon> aPolygonList, TLcdBoundedCompositeViewshed aBoundedObjectViewshed) {
    // The fence polygons are already in the viewshed reference, so each is handed over with an
    // identity transformation.
    ILcdModelModelTransformation geocentricTransformation = new TLinIdentityTransformation();

    for (ILcdPolygon edge : aPolygonList) {
      createEdgeViewShed(edge, geocentricTransformation, aBoundedObjectViewshed);
    }
    // The given composite is filled and returned as is; the done event is fired even for an empty
    // list.
    fireStatusEvent(new TLcdStatusEvent(this,
                                        2,
                                        "Done Computing Terrain Viewshed",
                                        1.0));

    return aBoundedObjectViewshed;
  }
}
