// Stand-in for the missing host type com.luciad.contour.TLcdXYComplexPolygonContourBuilder, written from this project's callers.
// Collects the rings of one level and, at endLevel, applies the function on one complex polygon per outer ring:
// the outer ring first, then the rings directly inside it (its holes). Rings inside holes start new complex polygons.
package com.luciad.contour;

import com.luciad.internal.geometry2.constructivegeometry.topologyutil.TLinComplexPolygonTree;
import com.luciad.internal.geometry2.util.topology.TLinCartesianAdvancedBinaryTopologyUtil;
import com.luciad.shape.ILcdBounds;
import com.luciad.shape.ILcdPolygon;
import com.luciad.shape.shape2D.ILcd2DEditableBounds;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcd3DEditablePointList;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.shape.shape3D.TLcdXYZPolygon;
import com.luciad.util.ILcdFunction;
import com.luciad.util.ILcdInterval;

import java.util.ArrayList;
import java.util.List;

public class TLcdXYComplexPolygonContourBuilder implements ILcdContourBuilder {

  private final ILcdFunction fFunction;
  private final List<ILcdPolygon> fRings = new ArrayList<ILcdPolygon>();

  public TLcdXYComplexPolygonContourBuilder( ILcdFunction aFunction ) {
    fFunction = aFunction;
  }

  ILcd3DEditablePoint createPoint( double aX, double aY ) {
    return new TLcdXYZPoint( aX, aY, 0 );
  }

  @Override
  public void startLevel( double aValue ) {
    fRings.clear();
  }

  @Override
  public void startLevel( ILcdInterval aInterval ) {
    fRings.clear();
  }

  @Override
  public void createContour( double[] aXCoordinates, double[] aYCoordinates, int aPointCount, boolean aClosed ) {
    ILcd3DEditablePoint[] points = new ILcd3DEditablePoint[ aPointCount ];
    for ( int i = 0; i < aPointCount; i++ ) {
      points[ i ] = createPoint( aXCoordinates[ i ], aYCoordinates[ i ] );
    }
    fRings.add( new TLcdXYZPolygon( new TLcd3DEditablePointList( points, false ) ) );
  }

  @Override
  public void endLevel() {
    ComplexPolygon all = new ComplexPolygon( fRings );
    TLinComplexPolygonTree tree = new TLinComplexPolygonTree( all, new TLinCartesianAdvancedBinaryTopologyUtil( 0 ) );
    emit( tree.getRoot().getChildren() );
    fRings.clear();
  }

  private void emit( List<TLinComplexPolygonTree.TreeNode> aOuterNodes ) {
    for ( TLinComplexPolygonTree.TreeNode outer : aOuterNodes ) {
      List<ILcdPolygon> polygons = new ArrayList<ILcdPolygon>();
      polygons.add( fRings.get( outer.getPolygonIndex() ) );
      for ( TLinComplexPolygonTree.TreeNode hole : outer.getChildren() ) {
        polygons.add( fRings.get( hole.getPolygonIndex() ) );
      }
      fFunction.applyOn( new ComplexPolygon( polygons ) );
      for ( TLinComplexPolygonTree.TreeNode hole : outer.getChildren() ) {
        emit( hole.getChildren() );
      }
    }
  }

  // Complex polygon over a list of polygons (the first one the outer ring when made by this builder).
  static class ComplexPolygon implements com.luciad.shape.ILcdComplexPolygon {
    private final List<ILcdPolygon> fPolygons;

    ComplexPolygon( List<ILcdPolygon> aPolygons ) {
      fPolygons = new ArrayList<ILcdPolygon>( aPolygons );
    }

    @Override
    public int getPolygonCount() {
      return fPolygons.size();
    }

    @Override
    public ILcdPolygon getPolygon( int aIndex ) {
      return fPolygons.get( aIndex );
    }

    // Even-odd: inside when an odd number of the polygons (outer ring and holes) contain the point.
    @Override
    public boolean contains2D( double aX, double aY ) {
      boolean inside = false;
      for ( ILcdPolygon polygon : fPolygons ) {
        if ( polygon.contains2D( aX, aY ) ) {
          inside = !inside;
        }
      }
      return inside;
    }

    @Override
    public ILcdBounds getBounds() {
      ILcd2DEditableBounds bounds = null;
      for ( ILcdPolygon polygon : fPolygons ) {
        ILcdBounds b = polygon.getBounds();
        if ( bounds == null ) {
          bounds = b.cloneAs2DEditableBounds();
        } else {
          bounds.setToIncludePoint2D( b.getLocation().getX(), b.getLocation().getY() );
          bounds.setToIncludePoint2D( b.getLocation().getX() + b.getWidth(), b.getLocation().getY() + b.getHeight() );
        }
      }
      return bounds;
    }
  }
}
