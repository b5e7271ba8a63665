/*
 * Turns a 3D mesh into a viewshed built from one triangle polygon per mesh triangle. Each
 * primitive of the mesh goes to a composite of triangulating adapters. The resulting vertex
 * triples are read from the mesh and moved into the viewshed reference by the given
 * transformation, and each triangle becomes a polygon. The polygons are then added to a bounded
 * composite viewshed, each with a polygon viewshed made for the same observer. Status listeners
 * receive a start event, one progress event per primitive and a done event.
 */
package com.luciad.internal.tea.viewshed;

import com.luciad.format.object3d.ILcd3DMesh;
import com.luciad.format.object3d.ILcd3DPrimitive;
import com.luciad.format.object3d.ILcd3DPrimitiveElement;
import com.luciad.format.object3d.TLcd3DPrimitiveType;
import com.luciad.reference.ILcdGeoReference;
import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.ILcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.shape.shape3D.TLcdXYZPolygon;
import com.luciad.tea.viewshed.ALcdViewshedObserver;
import com.luciad.tea.viewshed.ILcdViewshed;
import com.luciad.tea.viewshed.ILcdViewshedFactory;
import com.luciad.tea.viewshed.TLcdBoundedCompositeViewshed;
import com.luciad.tea.viewshed.TLcdPolygonViewshedFactory;
import com.luciad.transformation.ILcdModelModelTransformation;
import com.luciad.util.ILcdStatusListener;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.TLcdStatusEvent;
import com.luciad.util.TLcdStatusEventSupport;
import com.luciad.util.logging.ILcdLogger;
import com.luciad.util.logging.TLcdLoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class TLin3DMeshViewshedFactory implements ILcdViewshedFactory {
  private static final ILcdLogger sLogger = TLcdLoggerFactory.getLogger(TLin3DMeshViewshedFactory.class.getName());
  private static final String MESH_START_MESSAGE = "Computing Viewshed for 3D Mesh";
  private static final String PROGRESS = "Computing Viewshed for 3D Mesh...";
  private static final String MESH_DONE_MESSAGE = "Done Computing Viewshed for 3D Mesh";
  /**
   * Share of the overall progress reported while polygons are built; the per-primitive events
   * climb from 0 toward this value and the done event then reports 1.0. With 5 primitives the
   * events report 0.0, 0.16, 0.32, 0.48 and 0.64.
   */
  private static final double PROGRESS_FRACTION = 0.8;

  /**
   * Dispatches each primitive to the first registered adapter that accepts its type; filled in the
   * constructor.
   */
  private CompositePrimitiveAdapter primitiveAdapter = new CompositePrimitiveAdapter();
  private ILcdGeoReference viewshedReference;
  private ALcdViewshedObserver viewshedObserver;
  private TLcdPolygonViewshedFactory polygonViewshedFactory;
  private TLcdStatusEventSupport fStatusEventSupport = new TLcdStatusEventSupport();

  public TLin3DMeshViewshedFactory(ILcdGeoReference aViewshedReference, ALcdViewshedObserver aViewshedObserver) {
    this.viewshedReference = aViewshedReference;
    this.viewshedObserver = aViewshedObserver;

    // Built with the same reference and observer as this factory, so each triangle's viewshed is
    // computed for the same observer.
    polygonViewshedFactory = new TLcdPolygonViewshedFactory(aViewshedReference, aViewshedObserver);
    // Each adapter accepts exactly one primitive type, so the registration order does not change
    // which adapter handles a primitive.
    primitiveAdapter.addAdapter(new TrianglesAdapter());
    primitiveAdapter.addAdapter(new QuadsAdapter());
    primitiveAdapter.addAdapter(new TriangleFanAdapter());
    primitiveAdapter.addAdapter(new TriangleStripAdapter());
  }

  public void removeStatusListener(ILcdStatusListener aStatusListener) {
    fStatusEventSupport.removeStatusListener(aStatusListener);
  }

  public void addStatusListener(ILcdStatusListener aStatusListener) {
    fStatusEventSupport.addStatusListener(aStatusListener);
  }

  /**
   * Event ids used by this class are 1 for start, 3 for progress and 2 for completion.
   */
  void fireStatusEvent(TLcdStatusEvent aStatusEvent) {
    fStatusEventSupport.fireStatusEvent(aStatusEvent);
  }

  public ALcdViewshedObserver getViewshedObserver() {
    return viewshedObserver;
  }

  /**
   * Returns the mesh's triangles as polygons in the destination reference of the transformation.
   * Triangles with a vertex that cannot be transformed, or whose transformed points include a NaN
   * X, are dropped. Primitives of an unsupported type are skipped with a warning. The list can
   * therefore be shorter than the triangle count, and it is empty for a mesh without primitives.
   */
  public List<ILcdPolygon> createPolygonList(ILcd3DMesh aMesh,
                                             ILcdModelModelTransformation aTransformation) {
    fireStatusEvent(new TLcdStatusEvent(this,
                                        1,
                                        MESH_START_MESSAGE,
                                        0.0));
    List<ILcdPolygon> polygonList = new ArrayList<ILcdPolygon>();
    int primitiveCount = aMesh.getPrimitiveCount();
    for (int i = 0; i < primitiveCount; i++) {
      fireStatusEvent(new TLcdStatusEvent(TLin3DMeshViewshedFactory.this,
                                          3,
                                          PROGRESS,
                                          (double) i / (double) primitiveCount * PROGRESS_FRACTION));
      ILcd3DPrimitive primitive = aMesh.getPrimitive(i);
      // Checking first means the composite's UnsupportedOperationException is never reached from
      // here.
      if (primitiveAdapter.canTriangulate(primitive)) {
        List<Triangle> triangles = primitiveAdapter.triangulate(primitive);
        for (Triangle triangle : triangles) {
          try {
            TLcdXYZPoint point1 = new TLcdXYZPoint();
            TLcdXYZPoint point2 = new TLcdXYZPoint();
            TLcdXYZPoint point3 = new TLcdXYZPoint();
            aMesh.getVertexSFCT(triangle.getElement(0).getVertexIndex(), point1);
            aMesh.getVertexSFCT(triangle.getElement(1).getVertexIndex(), point2);
            aMesh.getVertexSFCT(triangle.getElement(2).getVertexIndex(), point3);
            // Source and destination are the same point, so each vertex is replaced in place by
            // its transformed coordinates.
            aTransformation.sourcePoint2destinationSFCT(point1, point1);
            aTransformation.sourcePoint2destinationSFCT(point2, point2);
            aTransformation.sourcePoint2destinationSFCT(point3, point3);
            TLcdXYZPolygon polygon = createTrianglePolygon(point1, point2, point3);
            // Null comes back when one of the transformed points has a NaN X coordinate.
            if (polygon != null) {
              polygonList.add(polygon);
            }
          } catch (TLcdOutOfBoundsException e) {
            // Only the triangle being built is lost; the loop continues with the next triangle.
            sLogger.debug("Could not transform point using transformation [" + aTransformation + "]", e);
          }
        }
      } else {
        // No exception is raised, so a mesh made only of unsupported primitives yields an empty
        // list.
        sLogger.warn(TLin3DMeshViewshedFactory.class.getSimpleName() + " could not interpret ILcd3DPrimitive " + primitive.getPrimitiveType().toString() + ". Element was skipped");
      }
    }
    return polygonList;
  }

  /**
   * Adds one bounded object per polygon to the given composite, or to a new one when it is null,
   * then fires the done event. Each polygon's viewshed comes from the polygon factory with the
   * same transformation that is passed to addBoundedObject.
   */
  public ILcdViewshed createViewshedFromPolygonList(List<ILcdPolygon> aPolygonList,
                                                    ILcdModelModelTransformation aModelModelTransformation,
                                                    TLcdBoundedCompositeViewshed aBoundedObjectViewshed) {
    if (aBoundedObjectViewshed == null) {
      aBoundedObjectViewshed = new TLcdBoundedCompositeViewshed(viewshedReference, getViewshedObserver());
      // The new composite gets the identity transformation in place of the given one. This matches
      // polygons from createPolygonList, whose points are already in the destination reference.
      aModelModelTransformation = new TLinIdentityTransformation();
    }
    for (ILcdPolygon polygon : aPolygonList) {
      aBoundedObjectViewshed.addBoundedObject(polygon, aModelModelTransformation, polygonViewshedFactory.createViewshed(polygon, aModelModelTransformation));
    }
    // Fired even for an empty polygon list, so listeners see progress reach 1.0 whenever this
    // method returns normally.
    fireStatusEvent(new TLcdStatusEvent(this,
                                        2,
                                        MESH_DONE_MESSAGE,
                                        1.0));
    return aBoundedObjectViewshed;
  }

  /**
   * Passing null makes a new composite and switches to the identity transformation.
   */
  private ILcdViewshed createViewshedFromMesh(ILcd3DMesh aMesh, ILcdModelModelTransformation aTransformation) {
    List<ILcdPolygon> polygonList = createPolygonList(aMesh, aTransformation);
    return createViewshedFromPolygonList(polygonList, aTransformation, null);
  }

  private ILcd3DEditablePointList createTrianglePointList(ILcd3DEditablePoint aTrianglePoint1, ILcd3DEditablePoint aTrianglePoint2, ILcd3DEditablePoint aTrianglePoint3) {
    // All three points must pass; otherwise no list is built and the caller drops the triangle.
    if (isValidPoint(aTrianglePoint1) && isValidPoint(aTrianglePoint2) && isValidPoint(aTrianglePoint3)) {
      ILcd3DEditablePointList editablePointList = new TLcd3DEditablePointList();
      // Coordinates are copied into the list, so the caller's points can be reused afterwards.
      editablePointList.insert3DPoint(0,
                                      aTrianglePoint1.getX(), aTrianglePoint1.getY(),
                                      aTrianglePoint1.getZ());
      editablePointList.insert3DPoint(1,
                                      aTrianglePoint2.getX(), aTrianglePoint2.getY(),
                                      aTrianglePoint2.getZ());
      editablePointList.insert3DPoint(2,
                                      aTrianglePoint3.getX(), aTrianglePoint3.getY(),
                                      aTrianglePoint3.getZ());
      return editablePointList;
    } else {
      return null;
    }
  }

  private TLcdXYZPolygon toPolygon(ILcd3DEditablePointList aEditablePointList) {
    return new TLcdXYZPolygon(aEditablePointList);
  }

  /**
   * Only X is tested for NaN; Y and Z are not checked.
   */
  private boolean isValidPoint(ILcd3DEditablePoint aXYZPoint) {
    return ! Double.isNaN(aXYZPoint.getX());
  }

  private TLcdXYZPolygon createTrianglePolygon(TLcdXYZPoint aPoint1, TLcdXYZPoint aPoint2, TLcdXYZPoint aPoint3) {
    ILcd3DEditablePointList pointList = createTrianglePointList(aPoint1, aPoint2, aPoint3);
    return pointList == null ? null : toPolygon(pointList);
  }

  /**
   * Casts without checking, so an object that is not an ILcd3DMesh throws ClassCastException;
   * canCreateViewshed reports which objects are accepted.
   */
  @Override
  public ILcdViewshed createViewshed(Object aObject, ILcdModelModelTransformation aModelModelTransformation) {
    return createViewshedFromMesh((ILcd3DMesh) aObject, aModelModelTransformation);
  }

  @Override
  public boolean canCreateViewshed(Object aObject, ILcdModelModelTransformation aModelModelTransformation) {
    // The transformation is not considered, and any mesh is accepted even if some of its primitive
    // types are unsupported.
    return aObject instanceof ILcd3DMesh;
  }

  /**
   * Three-element TRIANGLES primitive that holds references to elements of the source primitive;
   * getElement accepts only indices 0 to 2 and throws ArrayIndexOutOfBoundsException otherwise.
   */
  private static class Triangle implements ILcd3DPrimitive {

    private ILcd3DPrimitiveElement[] elements = new ILcd3DPrimitiveElement[3];

    private Triangle(ILcd3DPrimitiveElement aIndex1,
                     ILcd3DPrimitiveElement aIndex2,
                     ILcd3DPrimitiveElement aIndex3) {
      elements[0] = aIndex1;
      elements[1] = aIndex2;
      elements[2] = aIndex3;
    }

    @Override
    public TLcd3DPrimitiveType getPrimitiveType() {
      return TLcd3DPrimitiveType.TRIANGLES;
    }

    @Override
    public int getElementCount() {
      return 3;
    }

    @Override
    public ILcd3DPrimitiveElement getElement(int aIndex) {
      return elements[aIndex];
    }

  }

  /**
   * Keeps adapters in registration order and delegates both calls to the first one whose
   * canTriangulate returns true.
   */
  private static class CompositePrimitiveAdapter implements PrimitiveToTriangleAdapter {

    private List<PrimitiveToTriangleAdapter> adapters = new ArrayList<PrimitiveToTriangleAdapter>();

    public boolean addAdapter(PrimitiveToTriangleAdapter aPrimitiveToTriangleAdapter) {
      return adapters.add(aPrimitiveToTriangleAdapter);
    }

    public void clear() {
      adapters.clear();
    }

    @Override
    public List<Triangle> triangulate(ILcd3DPrimitive aPrimitive) {
      for (PrimitiveToTriangleAdapter primitiveToTriangleAdapter : adapters) {
        if (primitiveToTriangleAdapter.canTriangulate(aPrimitive)) {
          return primitiveToTriangleAdapter.triangulate(aPrimitive);
        }
      }
      // Reached only when no adapter accepts the primitive's type.
      throw new UnsupportedOperationException("Unsupported primitive: " + aPrimitive.toString());
    }

    @Override
    public boolean canTriangulate(ILcd3DPrimitive aPrimitive) {
      for (PrimitiveToTriangleAdapter primitiveToTriangleAdapter : adapters) {
        if (primitiveToTriangleAdapter.canTriangulate(aPrimitive)) {
          return true;
        }
      }
      return false;
    }
  }

  private static class TrianglesAdapter implements PrimitiveToTriangleAdapter {

    @Override
    public List<Triangle> triangulate(ILcd3DPrimitive aPrimitive) {
      List<Triangle> returnList = new ArrayList<Triangle>();
      // Integer division drops leftover elements: 7 elements give the 2 triangles (0,1,2) and
      // (3,4,5), and element 6 is ignored.
      int triangleCount = aPrimitive.getElementCount() / 3;
      for (int i = 0; i < triangleCount; i++) {
        returnList.add(new Triangle(aPrimitive.getElement(i * 3), aPrimitive.getElement(i * 3 + 1), aPrimitive.getElement(i * 3 + 2)));
      }
      return returnList;
    }

    @Override
    public boolean canTriangulate(ILcd3DPrimitive aPrimitive) {
      return aPrimitive.getPrimitiveType().equals(TLcd3DPrimitiveType.TRIANGLES);
    }
  }

  private static class TriangleFanAdapter implements PrimitiveToTriangleAdapter {

    @Override
    public List<Triangle> triangulate(ILcd3DPrimitive aPrimitive) {
      List<Triangle> returnList = new ArrayList<Triangle>();
      // A fan of n elements gives n - 2 triangles that share element 0; with 5 elements they are
      // (0,1,2), (0,2,3) and (0,3,4). Fewer than 3 elements make the count zero or negative, so
      // the list is empty.
      int triangleCount = aPrimitive.getElementCount() - 2;
      for (int i = 0; i < triangleCount; i++) {
        returnList.add(new Triangle(aPrimitive.getElement(0), aPrimitive.getElement(i + 1), aPrimitive.getElement(i + 2)));
      }
      return returnList;
    }

    @Override
    public boolean canTriangulate(ILcd3DPrimitive aPrimitive) {
      return aPrimitive.getPrimitiveType().equals(TLcd3DPrimitiveType.TRIANGLE_FAN);
    }
  }

  private static class TriangleStripAdapter implements PrimitiveToTriangleAdapter {

    @Override
    public List<Triangle> triangulate(ILcd3DPrimitive aPrimitive) {
      List<Triangle> returnList = new ArrayList<Triangle>();
      int triangleCount = aPrimitive.getElementCount() - 2;
      for (int i = 0; i < triangleCount; i++) {
        // Odd triangles swap their last two elements so every triangle keeps the winding of the
        // first; 5 elements give (0,1,2), (1,3,2) and (2,3,4).
        if (i % 2 == 0) {
          returnList.add(new Triangle(aPrimitive.getElement(i), aPrimitive.getElement(i + 1), aPrimitive.getElement(i + 2)));
        } else {
          returnList.add(new Triangle(aPrimitive.getElement(i), aPrimitive.getElement(i + 2), aPrimitive.getElement(i + 1)));
        }
      }
      return returnList;
    }

    @Override
    public boolean canTriangulate(ILcd3DPrimitive aPrimitive) {
      return aPrimitive.getPrimitiveType().equals(TLcd3DPrimitiveType.TRIANGLE_STRIP);
    }
  }

  private static class QuadsAdapter implements PrimitiveToTriangleAdapter {
    @Override
    public List<Triangle> triangulate(ILcd3DPrimitive aPrimitive) {
      List<Triangle> returnList = new ArrayList<Triangle>();
      // Each full group of four elements is one quad; leftover elements are ignored.
      int quadCount = aPrimitive.getElementCount() / 4;
      for (int i = 0; i < quadCount; i++) {
        // A quad a, b, c, d is split along the diagonal a-c into (a,b,c) and (a,d,c); elements 0
        // to 3 give (0,1,2) and (0,3,2).
        returnList.add(new Triangle(aPrimitive.getElement(i * 4), aPrimitive.getElement(i * 4 + 1), aPrimitive.getElement(i * 4 + 2)));
        returnList.add(new Triangle(aPrimitive.getElement(i * 4), aPrimitive.getElement(i * 4 + 3), aPrimitive.getElement(i * 4 + 2)));
      }
      return returnList;
    }

    @Override
    public boolean canTriangulate(ILcd3DPrimitive aPrimitive) {
      return aPrimitive.getPrimitiveType().equals(TLcd3DPrimitiveType.QUADS);
    }
  }

  /**
   * Pairs a type test with the split into triangles; triangulate is only meaningful for primitives
   * that canTriangulate accepts.
   */
  private interface PrimitiveToTriangleAdapter {
    List<Triangle> triangulate(ILcd3DPrimitive aPrimitive);

    boolean canTriangulate(ILcd3DPrimitive aPrimitive);
  }
}
