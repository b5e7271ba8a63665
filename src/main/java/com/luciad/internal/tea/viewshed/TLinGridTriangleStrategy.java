package com.luciad.internal.tea.viewshed;

import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.shape.shape3D.TLcdXYZPolygon;
import com.luciad.tea.viewshed.ALcdViewshedObserver;
import com.luciad.tea.viewshed.ILcdViewshed;
import com.luciad.tea.viewshed.TLcdBoundedCompositeViewshed;
import com.luciad.tea.viewshed.TLcdPolygonViewshedFactory;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.height.ILcdHeightProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Strategy to compute a viewshed contour using triangular areas.
 *
 * The strategy samples each cell of a grid over the bounds using 2 triangles.
 *
 */
public class TLinGridTriangleStrategy extends ALinTerrainSamplingStrategy {

  /**
   * Create a Terrain area sampling strategy to compute the Viewshed contour using Triangle Polygons
   *
   * @param aGeoReference     the reference of the view this viewshed is applied to.
   * @param aViewshedObserver the observer of this viewshed
   * @param aStepSize         the step size used to sample the terrain
   */
  public TLinGridTriangleStrategy(ILcdGeoReference aGeoReference, ALcdViewshedObserver aViewshedObserver, double aStepSize) {
    super(aGeoReference, aViewshedObserver , aStepSize);
  }

  @Override
  public List<ILcdPolygon> createPolygonList(ILcdHeightProvider aHeightProvider, ILcdBounds aBounds, ILcdModelModelTransformation aModelModelTransformation) throws InterruptedException {
    fireStatusEvent(new TLcdStatusEvent(this , 1, "Starting Terrain Viewshed Computation", 0.0));
    List<ILcdPolygon> polygonList = new ArrayList<ILcdPolygon>();

    // Get the number of samples for this calculation and the step size for the X and Y coordinates in the reference of the bounds
    double X_SAMPLES = getNbSamples(aBounds.getWidth());
    double Y_SAMPLES = getNbSamples(aBounds.getHeight());
    // The edge sizes are in the units of the bounds, so the grid covers the bounds exactly.
    double AREA_EDGE_X = (aBounds.getWidth() / X_SAMPLES) ;
    double AREA_EDGE_Y =  (aBounds.getHeight() / Y_SAMPLES);

    // Allocate some memory to store the (re-usable) points in the model reference
    ILcd3DEditablePoint currentModelPoint = aBounds.getLocation().cloneAs3DEditablePoint();
    ILcd3DEditablePoint trianglePoint1 = new TLcdXYZPoint();
    ILcd3DEditablePoint trianglePoint2 = new TLcdXYZPoint();
    ILcd3DEditablePoint trianglePoint3 = new TLcdXYZPoint();
    ILcd3DEditablePoint trianglePoint4 = new TLcdXYZPoint();

    // For each cell of the grid, sample the terrain around the cell center
    // and build two triangles from the sampled points
    for (int x = 0; x < X_SAMPLES; x++) {
      // Progress runs from 0 to 0.95 over the columns, and the final 1.0 is sent after the
      // viewshed is built.
      fireStatusEvent(new TLcdStatusEvent(this , 3, "Computing Terrain Viewshed...", x / X_SAMPLES * 0.95));
      // An interrupt clears the flag and returns an empty list, so callers get no partial result;
      // it is only checked once per column.
      if(Thread.interrupted()){
        return new ArrayList<ILcdPolygon>();
      }

      for (int y = 0; y < Y_SAMPLES; y++) {

          // The cell center for column x is the bounds origin plus half an edge plus x edges; with
          // width 100 and 4 samples the edge is 25 and the centers fall at 12.5, 37.5, 62.5 and
          // 87.5.
          currentModelPoint.move3D(
                  aBounds.getLocation().getX() + (AREA_EDGE_X / 2) + (AREA_EDGE_X) * (x),
                  aBounds.getLocation().getY() + (AREA_EDGE_Y / 2) + (AREA_EDGE_Y) * (y),
                  0.0);

          // Retrieving the different triangle points for the given cell.
          calculateTriangleSFCT(aModelModelTransformation, aHeightProvider, currentModelPoint, -AREA_EDGE_X / 2.0, -AREA_EDGE_Y / 2.0, trianglePoint1);
          // The offsets after the first point are relative steps from it, so the four calls must
          // keep this order to trace the cell corners lower-left, lower-right, upper-right and
          // upper-left.
          calculateTriangleSFCT(aModelModelTransformation, aHeightProvider, currentModelPoint, AREA_EDGE_X, 0.0, trianglePoint2);
          calculateTriangleSFCT(aModelModelTransformation, aHeightProvider, currentModelPoint, 0.0, AREA_EDGE_Y, trianglePoint3);
          calculateTriangleSFCT(aModelModelTransformation, aHeightProvider, currentModelPoint, -AREA_EDGE_X, 0.0, trianglePoint4);

          // Add the two triangles (converted to the 3 Points) to the current polygon list.
          ILcd3DEditablePointList trianglePointList1 = createTrianglePointList(trianglePoint1, trianglePoint2, trianglePoint3);
          // When any corner is NaN the point list is null, and no polygon is added for it.
          if (trianglePointList1 != null) {
            TLcdXYZPolygon trianglePolygon1 = toPolygon(trianglePointList1);
            polygonList.add(trianglePolygon1);
          }

          // Both triangles share the diagonal from point 1 to point 3, so together they cover the
          // whole cell.
          ILcd3DEditablePointList trianglePointList2 = createTrianglePointList(trianglePoint1, trianglePoint4, trianglePoint3);
          if (trianglePointList2 != null) {
            TLcdXYZPolygon trianglePolygon2= toPolygon(trianglePointList2);
            polygonList.add(trianglePolygon2);
          }
      }
    }
  return polygonList;
  }

  /**
   * Create a viewshed for the given polygon list using the ModelModelTransformation passed in argument
   *
   * @param aPolygonList              the list of Polygons used to compute the viewshed
   * @param aModelModelTransformation the ModelModelTransformation this viewshed will use to calculate visibility for ModelPoints
   * @return returns an ILcdViewshed object
   */
  @Override
  public ILcdViewshed createViewshed(List<ILcdPolygon> aPolygonList, ILcdModelModelTransformation aModelModelTransformation) {
    // Polygons from createPolygonList are already in the target coordinates, which is why an
    // identity transformation is used when they are added.
    return createViewshedInBoundedObjectViewshed(aPolygonList, new TLcdBoundedCompositeViewshed(getViewshedReference() , getViewshedObserver()));
  }

  private void addTriangleViewshed(TLcdBoundedCompositeViewshed aBoundedObjectViewshed, ILcdModelModelTransformation aGeocentricTransformation, ILcd3DEditablePoint aTrianglePoint1, ILcd3DEditablePoint aTrianglePoint2, ILcd3DEditablePoint aTrianglePoint3) {
    // Points 2 and 3 are swapped here, which reverses the winding of the triangle.
    TLcdXYZPolygon trianglePolygon = toPolygon(createTrianglePointList(aTrianglePoint1, aTrianglePoint3, aTrianglePoint2));
    ILcdViewshed triangle1Viewshed = createPolygonViewshed(getPolygonViewshedFactory(), aGeocentricTransformation, trianglePolygon);
    // A triangle is added only when both the polygon and its viewshed exist.
    if (triangle1Viewshed != null && trianglePolygon != null) {
      aBoundedObjectViewshed.addBoundedObject(trianglePolygon, aGeocentricTransformation, triangle1Viewshed);
    }
  }

  private ILcd3DEditablePointList createTrianglePointList(ILcd3DEditablePoint aTrianglePoint1, ILcd3DEditablePoint aTrianglePoint2, ILcd3DEditablePoint aTrianglePoint3) {
    // If all points are valid, add them to a 3d Editable Point List in the given order.
    if (isValidPoint(aTrianglePoint1) && isValidPoint(aTrianglePoint2) && isValidPoint(aTrianglePoint3)) {
      ILcd3DEditablePointList editablePointList = new TLcd3DEditablePointList();
      editablePointList.insert3DPoint(0, aTrianglePoint1.getX(), aTrianglePoint1.getY(), aTrianglePoint1.getZ());
      editablePointList.insert3DPoint(1, aTrianglePoint2.getX(), aTrianglePoint2.getY(), aTrianglePoint2.getZ());
      editablePointList.insert3DPoint(2, aTrianglePoint3.getX(), aTrianglePoint3.getY(), aTrianglePoint3.getZ());
      return editablePointList;
    }
    // Null marks a triangle with at least one corner whose X is NaN.
    return null;
  }

  private ILcdViewshed createPolygonViewshed(TLcdPolygonViewshedFactory aPolygonViewshedFactory, ILcdModelModelTransformation aModelModelTransformation, TLcdXYZPolygon aTrianglePolygon) {
    return aPolygonViewshedFactory.createViewshed(aTrianglePolygon, aModelModelTransformation);
  }

  private TLcdXYZPolygon toPolygon(ILcd3DEditablePointList aEditablePointList) {
    return new TLcdXYZPolygon(aEditablePointList);
  }

  /**
   * Only X is checked for NaN; Y and Z are not tested.
   */
  private boolean isValidPoint(ILcd3DEditablePoint aXYZPoint) {
    return !Double.isNaN(aXYZPoint.getX());
  }

  /**
   * Create a viewshed contour for the given polygon list in the given instance of TLcdBoundedCompositeViewshed
   *
   * @param aPolygonList           the list of Polygon used to compute the Viewshed
   * @param aBoundedObjectViewshed the previously instantiated TLcdBoundedCompositeViewshed
   * @return returns an ILcdViewshed object
   */
  @Override
  public ILcdViewshed createViewshedInBoundedObjectViewshed(List<ILcdPolygon> aPolygonList, TLcdBoundedCompositeViewshed aBoundedObjectViewshed) {

    ILcdModelModelTransformation identitytransformation = new TLinIdentityTransformation();
    for(ILcdPolygon currentPolygon:  aPolygonList) {
      //Append the new Polygon object to the CompositeViewshed Contour
      aBoundedObjectViewshed.addBoundedObject(currentPolygon, identitytransformation, createPolygonViewshed(getPolygonViewshedFactory() , identitytransformation, (TLcdXYZPolygon) currentPolygon));
    }
    fireStatusEvent(new TLcdStatusEvent(this , 2, "Done Computing Terrain Viewshed", 1.0));

    return aBoundedObjectViewshed;
  }
}
