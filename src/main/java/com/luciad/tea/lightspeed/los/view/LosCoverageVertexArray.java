/*
 * Turns a line-of-sight coverage matrix into an indexed triangle mesh and paints it.
 * buildVertexArray sizes the position, color and distance-to-ground buffers and writes the fixed
 * triangle indices from the matrix size alone. fillBuffers then writes each cell's color through a
 * combined color map and each cell's world position, either flat at height 0 for on-terrain styles
 * or lifted to the LOS elevation plus 25. applyStyle rewrites only the colors or positions a style
 * change affects. paint pushes an optional shader state, then an alpha-test state, around the
 * vertex array submission.
 */
package com.luciad.tea.lightspeed.los.view;

import com.luciad.geometry.cartesian.TLcdCartesian;
import com.luciad.internal.tea.lightspeed.los.LosInputData;
import com.luciad.internal.view.lightspeed.painter.shape.shader.ShaderProgram;
import com.luciad.internal.view.lightspeed.painter.shape.shader.ShaderProgram.ShaderBranch;
import com.luciad.internal.view.lightspeed.painter.shape.ShapeAttributes;
import com.luciad.internal.view.lightspeed.resources.vertexarray.ILinNonInterleavedIndexedVertexArray;
import com.luciad.internal.view.lightspeed.resources.vertexarray.TLinElementArray;
import com.luciad.internal.view.lightspeed.resources.vertexarray.TLinNonInterleavedIndexedVertexArray;
import com.luciad.internal.view.lightspeed.resources.vertexarray.TLinNonInterleavedIndexedVertexArrayWrapper;
import com.luciad.internal.view.lightspeed.resources.vertexarray.TLinNonInterleavedVertexAttributeFactory;
import com.luciad.internal.view.lightspeed.services.effects.TLinFogEffect;
import com.luciad.internal.view.lightspeed.services.effects.TLinLightingEffect;
import com.luciad.internal.view.lightspeed.util.TLinBufferUtil;
import com.luciad.internal.view.lightspeed.util.GroundPointUtil;
import com.luciad.shape.ILcdPoint;
import com.luciad.shape.shape3D.ILcd3DEditablePoint;
import com.luciad.shape.shape3D.TLcdXYZPoint;
import com.luciad.tea.ILcdLOSCoverageMatrix;
import com.luciad.tea.TLcdCoverageAltitudeMode;
import com.luciad.transformation.ILcdModelXYZWorldTransformation;
import com.luciad.util.TLcdColorMap;
import com.luciad.util.TLcdInterval;
import com.luciad.util.TLcdOutOfBoundsException;
import com.luciad.util.collections.TLcdWeakIdentityHashMap;
import com.luciad.view.lightspeed.ILspView;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.TLspOpenGLProfile;
import com.luciad.view.lightspeed.TLspPaintPass;
import com.luciad.view.lightspeed.TLspPaintPhase;
import com.luciad.view.lightspeed.TLspPaintProgress;
import com.luciad.view.lightspeed.camera.TLspViewXYZWorldTransformation2D;
import com.luciad.view.lightspeed.services.effects.ALspDirectionalLight;
import com.luciad.view.lightspeed.services.effects.TLspAmbientLight;
import com.luciad.view.lightspeed.services.effects.TLspFog;
import com.luciad.view.lightspeed.services.vertexarray.ILspElementArray;
import com.luciad.view.lightspeed.services.vertexarray.ILspMutableVertexArray;
import com.luciad.view.lightspeed.services.vertexarray.ILspVertexArrayRenderer;
import com.luciad.view.lightspeed.services.vertexarray.ILspVertexAttribute;
import com.luciad.view.lightspeed.services.vertexarray.TLspPrimitiveType;
import com.luciad.view.lightspeed.style.ILspWorldElevationStyle;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.awt.Color;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

class LosCoverageVertexArray extends TLinNonInterleavedIndexedVertexArrayWrapper implements ILspMutableVertexArray {

  /**
   * Buffer layout per vertex: three doubles for the position, four floats for the color, and one
   * float for the zero-elevation normal attribute, matching the sizes allocated in
   * buildVertexArray.
   */
  static final ILspVertexAttribute POSITION_ATTRIBUTE = TLinNonInterleavedVertexAttributeFactory.getNonInterleavedVertexAttribute(
      "Vertex", ILspVertexAttribute.AttributeSemantics.POSITION, ILspVertexAttribute.AttributeType.DOUBLE, 3
  );
  static final ILspVertexAttribute COLOR_ATTRIBUTE = TLinNonInterleavedVertexAttributeFactory.getDefaultNonInterleavedVertexAttribute(
      ILspVertexAttribute.AttributeSemantics.COLOR, 4
  );
  static final ILspVertexAttribute ZERO_ELEVATION_NORMAL_ATTRIBUTE = ShapeAttributes.ZERO_ELEVATION_NORMALS;

  /**
   * Shared alpha-test state; paint overwrites its transparent and draping flags on every call
   * before pushing it.
   */
  private AlphaTestState alphaTestState = new AlphaTestState( true );

  /**
   * Starts true and is set again by fillBuffers and applyStyle; only setDirty clears it.
   */
  private boolean dirty = true;
  //Stores the current style. This is used to add changed to the binary data to support replacing the color map.
  private TLspLOSCoverageStyle style;
  /**
   * Null until the first query, then holds whether the vertex shader extension is available.
   */
  private Boolean vertexShaderSupported;
  private final int numberOfColumns;
  private final int numberOfRows;
  /**
   * Keyed by style identity with weak keys, so later fills with the same style object reuse the
   * combined map instead of rebuilding it.
   */
  private TLcdWeakIdentityHashMap<TLspLOSCoverageStyle, TLcdColorMap> combinedColorMaps = new TLcdWeakIdentityHashMap<>();

  public LosCoverageVertexArray( ILcdLOSCoverageMatrix aLOSCoverageMatrix,
                                 ILcdModelXYZWorldTransformation aModelXYZWorldTransformation,
                                 TLspLOSCoverageStyle aCoverageStyle,
                                 TLspContext aContext ) {

    // The super call needs the array first, so buildVertexArray is static and works from the
    // matrix alone; fillBuffers then writes into the buffers the wrapper holds.
    super( buildVertexArray( aLOSCoverageMatrix ) );
    numberOfColumns = aLOSCoverageMatrix.getColumnCount();
    numberOfRows = aLOSCoverageMatrix.getRowCount();
    style = aCoverageStyle;
    fillBuffers( aLOSCoverageMatrix, aModelXYZWorldTransformation, aCoverageStyle, aContext );
  }

  private static ILinNonInterleavedIndexedVertexArray buildVertexArray( ILcdLOSCoverageMatrix aLOSCoverageMatrix ) {
    int numColumns = aLOSCoverageMatrix.getColumnCount();
    int numRows = aLOSCoverageMatrix.getRowCount();
    // With no columns or no rows, the array is built with no attribute buffers and no element
    // arrays.
    if ( numColumns < 1 || numRows < 1 ) {
      return new TLinNonInterleavedIndexedVertexArray( null, new ILspElementArray[0] );
    }

    DoubleBuffer positionsArray = TLinBufferUtil.newDoubleBuffer( numColumns * numRows * 3 );
    FloatBuffer colorArray = TLinBufferUtil.newFloatBuffer( numColumns * numRows * 4 );
    // One float per vertex, later filled in writeVertex with the distance from the vertex to its
    // ground point.
    FloatBuffer zeroElevationNormals = TLinBufferUtil.newFloatBuffer( numColumns * numRows );

    // For a full 360 degree arc, the last column links back to column 0 and closes the ring;
    // otherwise the last column has no right neighbour. Example: 4 columns, 3 rows and 360 degrees
    // give 2*4*6 = 48 indices; any other arc gives 2*3*6 = 36.
    int numColumnIterations = ( aLOSCoverageMatrix.getAngleArc() == 360 ) ? numColumns : numColumns - 1;
    int indicesSize = ( numRows - 1 ) * numColumnIterations * 6;
    IntBuffer indices = TLinBufferUtil.newIntBuffer( indicesSize );
    indices.rewind();
    for ( int i = 0; i < numRows - 1; ++i ) {
      for ( int j = 0; j < numColumnIterations; ++j ) {
        // Vertices are column-major (column*numRows + row, as in toIndex). Each cell between rows
        // i and i+1 and columns j and j+1 becomes the triangles p00-p10-p11 and p11-p01-p00, and
        // the modulo maps column numColumns to 0. Example: numRows 3, numColumns 4, j 3, i 0 gives
        // p00 9, p10 10, p11 1, p01 0.
        int p00 = j * numRows + i;
        int p10 = ( ( j * numRows ) + i + 1 );
        int p11 = ( ( ( j + 1 ) % numColumns ) * numRows + i + 1 );
        int p01 = ( ( ( j + 1 ) % numColumns ) * numRows + i );
        indices.put( p00 );
        indices.put( p10 );
        indices.put( p11 );
        indices.put( p11 );
        indices.put( p01 );
        indices.put( p00 );
      }
    }
    TLinNonInterleavedIndexedVertexArray result = new TLinNonInterleavedIndexedVertexArray( null, new ILspElementArray[]{new TLinElementArray( indices, indicesSize, TLspPrimitiveType.TRIANGLES )} );
    result.setVertexAttribute( POSITION_ATTRIBUTE, positionsArray );
    result.setVertexAttribute( COLOR_ATTRIBUTE, colorArray );
    result.setVertexAttribute( ZERO_ELEVATION_NORMAL_ATTRIBUTE, zeroElevationNormals );
    return result;
  }

  public int getNumberOfColumns() {
    return numberOfColumns;
  }

  public int getNumberOfRows() {
    return numberOfRows;
  }

  void fillBuffers( ILcdLOSCoverageMatrix aCoverageMatrix, ILcdModelXYZWorldTransformation aModelXYZWorldTransformation, TLspLOSCoverageStyle aCoverageStyle, TLspContext aContext ) {
    // Reads back the buffers set in buildVertexArray; if any is missing, nothing is written and
    // dirty is left as it was.
    DoubleBuffer positionsArray = (DoubleBuffer) getData( POSITION_ATTRIBUTE );
    FloatBuffer colorArray = (FloatBuffer) getData( COLOR_ATTRIBUTE );
    FloatBuffer zeroElevationNormalsArray = (FloatBuffer) getData( ZERO_ELEVATION_NORMAL_ATTRIBUTE );
    if ( positionsArray == null || colorArray == null || zeroElevationNormalsArray == null ) {
      return;
    }
    dirty = true;
    final float[] colorComponent = new float[4];
    // Scratch points reused for every cell; each cell moves them and writeVertex copies the result
    // into the buffers.
    final ILcd3DEditablePoint tempModelPoint = aModelXYZWorldTransformation.getModelReference().makeModelPoint().cloneAs3DEditablePoint();
    final TLcdXYZPoint tempElevatedWorldPoint = new TLcdXYZPoint();
    TLcdColorMap colorMap = createCombinedColorMap( aCoverageStyle );
    for ( int column = 0; column < aCoverageMatrix.getColumnCount(); column++ ) {
      for ( int row = 0; row < aCoverageMatrix.getRowCount(); row++ ) {
        int index = toIndex( column, row, aCoverageMatrix.getColumnCount(), aCoverageMatrix.getRowCount() );
        double losElevation = aCoverageMatrix.getValue( column, row );
        // The color is taken from the raw value before the two special values are zeroed, so cells
        // holding -32767 or -32766 still get the invisible or unknown color from the combined map.
        writeColor( index, losElevation, aCoverageMatrix.getCenterPointAltitude(), colorMap, colorArray, colorComponent );

        // As heights, both special values are replaced by 0 so those vertices sit at the base
        // elevation.
        if ( losElevation == -32766.0 ) {
          losElevation = 0.0;
        }
        if ( losElevation == -32767.0 ) {
          losElevation = 0.0;
        }

        // ON_TERRAIN puts every vertex at model height 0; every other mode lifts it to the LOS
        // elevation plus 25.
        if ( aCoverageStyle.getElevationMode() != ILspWorldElevationStyle.ElevationMode.ON_TERRAIN ) {
          // For above-ground-level data the value is relative, so the terrain elevation (NaN
          // counts as 0) and the geoid value are added. Example: value 10, terrain 120 and geoid
          // 40 give 170, and the vertex is placed at 195.
          if ( aCoverageMatrix instanceof LosInputData &&
               ( ( LosInputData ) aCoverageMatrix ).getAltitudeMode().equals( TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL ) ) {
            LosInputData data = ( LosInputData ) aCoverageMatrix;
            double elevationValue = data.getElevationValue( column, row );
            if ( Double.isNaN( elevationValue ) ) {
              elevationValue = 0.0;
            }
            losElevation += ( elevationValue + data.getGeoidValue( column, row ) );
          }
          tempModelPoint.move3D( aCoverageMatrix.retrieveAssociatedPointX( column, row ),
                                 aCoverageMatrix.retrieveAssociatedPointY( column, row ),
                                 losElevation + 25 );
        }
        else {
          tempModelPoint.move3D( aCoverageMatrix.retrieveAssociatedPointX( column, row ),
                                 aCoverageMatrix.retrieveAssociatedPointY( column, row ),
                                 0.0 );
        }

        writeVertex( index, tempModelPoint, aModelXYZWorldTransformation, positionsArray, zeroElevationNormalsArray, tempElevatedWorldPoint, aContext );
      }
    }
  }

  /**
   * Updates the buffers in place for a change from the stored style to aNewStyle. Colors are
   * rewritten only when the color maps differ, and positions only when isOnTerrain flips. Any
   * other change just stores the new style and sets dirty. The matrix and transformation must be
   * the ones the buffers were filled from, because indices come from toIndex on the same grid.
   */
  public void applyStyle( TLspLOSCoverageStyle aNewStyle,
                          ILcdLOSCoverageMatrix aOriginalData,
                          ILcdModelXYZWorldTransformation aModelXYZWorldTransformation,
                          TLspContext aContext ) {
    TLspLOSCoverageStyle aOldStyle = style;

    dirty = true;

    if ( !aOldStyle.getColorMap().equals( aNewStyle.getColorMap() ) ) {
      final float[] colorComponent = new float[4];
      FloatBuffer colorArray = (FloatBuffer) getData( COLOR_ATTRIBUTE );
      TLcdColorMap colorModel = createCombinedColorMap( aNewStyle );
      for ( int column = 0; column < aOriginalData.getColumnCount(); column++ ) {
        for ( int row = 0; row < aOriginalData.getRowCount(); row++ ) {
          int index = toIndex( column, row, aOriginalData.getColumnCount(), aOriginalData.getRowCount() );
          double losElevation = aOriginalData.getValue( column, row );
          writeColor( index, losElevation, aOriginalData.getCenterPointAltitude(), colorModel, colorArray, colorComponent );
        }
      }
      // Follows the new style here; paint still resets the flag from the paint pass before each
      // use.
      alphaTestState.setTransparent( aNewStyle.isTransparent() );
    }
    // Moving off terrain recomputes the lifted positions as fillBuffers does, including the
    // above-ground-level correction and the 25 offset.
    if ( aOldStyle.isOnTerrain() && !aNewStyle.isOnTerrain() ) {
      ILcd3DEditablePoint tempModelPoint = aModelXYZWorldTransformation.getModelReference().makeModelPoint().cloneAs3DEditablePoint();
      TLcdXYZPoint tempElevatedWorldPoint = new TLcdXYZPoint();
      DoubleBuffer positionsArray = (DoubleBuffer) getData( POSITION_ATTRIBUTE );
      FloatBuffer zeroElevationNormalsArray = (FloatBuffer) getData( ZERO_ELEVATION_NORMAL_ATTRIBUTE );
      for ( int column = 0; column < aOriginalData.getColumnCount(); column++ ) {
        for ( int row = 0; row < aOriginalData.getRowCount(); row++ ) {
          int index = toIndex( column, row, aOriginalData.getColumnCount(), aOriginalData.getRowCount() );
          double losElevation = aOriginalData.getValue( column, row );
          if ( losElevation == -32766.0 ) {
            losElevation = 0.0;
          }
          if ( losElevation == -32767.0 ) {
            losElevation = 0.0;
          }
          if ( aOriginalData instanceof LosInputData &&
               ( ( LosInputData ) aOriginalData ).getAltitudeMode().equals( TLcdCoverageAltitudeMode.ABOVE_GROUND_LEVEL ) ) {
            LosInputData data = ( LosInputData ) aOriginalData;
            double elevationValue = data.getElevationValue( column, row );
            if ( Double.isNaN( elevationValue ) ) {
              elevationValue = 0.0;
            }
            losElevation += ( elevationValue + data.getGeoidValue( column, row ) );
          }

          tempModelPoint.move3D( aOriginalData.retrieveAssociatedPointX( column, row ),
                                 aOriginalData.retrieveAssociatedPointY( column, row ),
                                 losElevation + 25 );
          writeVertex( index, tempModelPoint, aModelXYZWorldTransformation, positionsArray, zeroElevationNormalsArray, tempElevatedWorldPoint, aContext );
        }
      }
    }
    else if ( !aOldStyle.isOnTerrain() && aNewStyle.isOnTerrain() ) {
      ILcd3DEditablePoint tempModelPoint = aModelXYZWorldTransformation.getModelReference().makeModelPoint().cloneAs3DEditablePoint();
      TLcdXYZPoint tempElevatedWorldPoint = new TLcdXYZPoint();
      DoubleBuffer positionsArray = (DoubleBuffer) getData( POSITION_ATTRIBUTE );
      FloatBuffer zeroElevationNormalsArray = (FloatBuffer) getData( ZERO_ELEVATION_NORMAL_ATTRIBUTE );
      for ( int column = 0; column < aOriginalData.getColumnCount(); column++ ) {
        for ( int row = 0; row < aOriginalData.getRowCount(); row++ ) {
          int index = toIndex( column, row, aOriginalData.getColumnCount(), aOriginalData.getRowCount() );
          tempModelPoint.move3D( aOriginalData.retrieveAssociatedPointX( column, row ),
                                 aOriginalData.retrieveAssociatedPointY( column, row ),
                                 0.0 );
          writeVertex( index, tempModelPoint, aModelXYZWorldTransformation, positionsArray, zeroElevationNormalsArray, tempElevatedWorldPoint, aContext );
        }
      }
    }

    // Stored last so that the comparisons above see the old style.
    style = aNewStyle;
  }

  /**
   * Prepends two levels to the style's map: -32767 with the style's invisible color and -32766
   * with its unknown color. The style's own levels and colors follow, shifted by two, over the
   * interval -32768 to 32767, and the style's master opacity is copied. Example: a style map with
   * levels 0 and 100 yields levels -32767, -32766, 0, 100.
   */
  private TLcdColorMap createCombinedColorMap( TLspLOSCoverageStyle aStyle ) {
    TLcdColorMap combinedColorMap = combinedColorMaps.get( aStyle );
    if ( combinedColorMap == null ) {
      TLcdColorMap colorMapFromStyle = aStyle.getColorMap();
      double[] levels = new double[colorMapFromStyle.getLevelCount() + 2];
      levels[0] = -32767.0;
      levels[1] = -32766.0;
      for ( int i = 0; i < colorMapFromStyle.getLevelCount(); i++ ) {
        levels[i + 2] = colorMapFromStyle.getLevel( i );
      }
      Color[] colors = new Color[colorMapFromStyle.getColorCount() + 2];
      colors[0] = aStyle.getInvisibleColor();
      colors[1] = aStyle.getUnknownColor();
      for ( int i = 0; i < colorMapFromStyle.getColorCount(); i++ ) {
        colors[i + 2] = colorMapFromStyle.getColor( i );
      }
      combinedColorMap = new TLcdColorMap( new TLcdInterval( -32768.0, 32767.0 ), levels, colors );
      combinedColorMap.setMasterOpacity( colorMapFromStyle.getMasterOpacity() );
      combinedColorMaps.put( aStyle, combinedColorMap );
    }
    return combinedColorMap;
  }

  /**
   * Column-major, matching the index layout in buildVertexArray. Example: column 2, row 1 with 5
   * rows gives 11.
   */
  private int toIndex( int aMatrixColumn, int aMatrixRow, int aColumnCount, int aRowCount ) {
    return aMatrixColumn * aRowCount + aMatrixRow;
  }

  private void writeColor( int aIndex,
                           double aLOSElevationAtIndex,
                           double aCenterPointAltitude,
                           TLcdColorMap aColorMap,
                           FloatBuffer aColorArraySFCT,
                           float[] aColorResultSFCT ) {
    // Absolute puts at index*4 leave the buffer position unchanged, so cells can be written in any
    // order.
    aColorMap.retrieveColor( aLOSElevationAtIndex ).getRGBComponents( aColorResultSFCT );
    aColorArraySFCT.put( aIndex * 4 + 0, aColorResultSFCT[0] );
    aColorArraySFCT.put( aIndex * 4 + 1, aColorResultSFCT[1] );
    aColorArraySFCT.put( aIndex * 4 + 2, aColorResultSFCT[2] );
    aColorArraySFCT.put( aIndex * 4 + 3, aColorResultSFCT[3] );
  }

  private void writeVertex( int aIndex,
                            ILcdPoint aElevatedModelPoint,
                            ILcdModelXYZWorldTransformation aModelXYZWorldTransformation,
                            DoubleBuffer aPositionsBufferSFCT,
                            FloatBuffer aZeroElevationNormalsSCF,
                            ILcd3DEditablePoint aTempElevatedWorldPoint,
                            TLspContext aContext ) {
    // A point the transformation cannot map ends up at the world origin instead of stopping the
    // fill.
    try {
      aModelXYZWorldTransformation.modelPoint2worldSFCT( aElevatedModelPoint, aTempElevatedWorldPoint );
    }
    catch ( TLcdOutOfBoundsException e ) {
      // Just leave the world point at 0, 0, 0
      aTempElevatedWorldPoint.move3D( 0, 0, 0 );
    }
    aPositionsBufferSFCT.put( aIndex * 3 + 0, aTempElevatedWorldPoint.getX() );
    aPositionsBufferSFCT.put( aIndex * 3 + 1, aTempElevatedWorldPoint.getY() );
    aPositionsBufferSFCT.put( aIndex * 3 + 2, aTempElevatedWorldPoint.getZ() );
    // The zero-elevation normal slot holds the 3D distance from the world position to the ground
    // point that GroundPointUtil returns for it.
    float elevation = getDistanceToGround( aContext, aTempElevatedWorldPoint );
    aZeroElevationNormalsSCF.put( aIndex, elevation );
  }

  private float getDistanceToGround( TLspContext aContext, ILcdPoint aCurrentVertex ) {
    ILcdPoint zeroElevationPoint = GroundPointUtil.getGroundPoint( aContext, aCurrentVertex );
    return ( float ) TLcdCartesian.distance3D( zeroElevationPoint, aCurrentVertex );
  }

  TLspLOSCoverageStyle getStyle() {
    return style;
  }

  void setStyle( TLspLOSCoverageStyle aCoverageStyle ) {
    this.style = aCoverageStyle;
  }

  AlphaTestState getAlphaTestState() {
    return alphaTestState;
  }

  public TLspPaintProgress paint( ILcdGLDrawable aGLDrawable, TLspPaintPass aPaintPass, TLspContext aContext ) {
    ILspView view = aContext.getView();
    ILcdGL gl = aGLDrawable.getGL();
    ILspVertexArrayRenderer renderer = view.getServices().getVertexArrayRenderer();
    // The shader path is used only for non-draping passes on drawables that offer the vertex
    // shader extension; otherwise only the alpha-test state is pushed.
    boolean withAltitudeExaggeration = aPaintPass.getPaintDraping() == TLspPaintPhase.PaintDraping.NOT_DRAPING;
    if ( !isVertexShaderSupported( aGLDrawable ) ) {
      withAltitudeExaggeration = false;
    }
    if ( withAltitudeExaggeration ) {
      List<ShaderBranch> codeBranches = new ArrayList<ShaderBranch>();
      ALspDirectionalLight sun = null;
      TLspAmbientLight ambient = null;

      codeBranches.clear();

      // Lighting and fog shader branches are added only when the view has those effects for this
      // style, and fog only in a 3D view.
      TLinLightingEffect lightingEffect = TLinLightingEffect.get( view, style );

      if ( lightingEffect != null ) {
        sun = lightingEffect.getDirectionalLight();
        ambient = lightingEffect.getAmbientLight();
        codeBranches.add( ShaderBranch.LIGHTING );
      }

      TLspFog fog = null;
      if ( view.getViewType() == ILspView.ViewType.VIEW_3D ) {
        fog = TLinFogEffect.getFog( view, style );
        if ( fog != null ) {
          codeBranches.add( ShaderBranch.FOG );
        }
      }

      ShaderProgram shader = ShaderProgram.create(
          view, codeBranches.toArray( new ShaderBranch[codeBranches.size()] )
      );

      // The shader state is pushed first and popped last, so it encloses the alpha-test state
      // pushed below.
      renderer.pushGLState( aGLDrawable, shader );
      shader.begin( aGLDrawable, false, false, false );

      if ( sun != null ) {
        ILcdPoint L = sun.getDirectionVector();
        Color c1 = sun.getColor();
        shader.setUniformData( gl, "uLightVector", ( float ) L.getX(), ( float ) L.getY(), ( float ) L.getZ() );
        shader.setUniformData( gl, "uLightColor", c1.getRed() / 255.0f, c1.getGreen() / 255.0f, c1.getBlue() / 255.0f );
      }

      if ( ambient != null ) {
        Color c1 = ambient.getColor();
        shader.setUniformData( gl, "uLightAmbient", c1.getRed() / 255.0f, c1.getGreen() / 255.0f, c1.getBlue() / 255.0f );
      }
      else {
        // Without ambient light the uniform is set to black explicitly.
        shader.setUniformData( gl, "uLightAmbient", 0f, 0f, 0f );
      }

      if ( fog != null ) {
        Color c1 = fog.getColor();
        float density = ( float ) fog.getDensity();
        shader.setUniformData( gl, "uFogColor", c1.getRed() / 255.0f, c1.getGreen() / 255.0f, c1.getBlue() / 255.0f );
        shader.setUniformData( gl, "uFogDensity", density );
      }
    }
    // Both flags are reset on every paint from the pass. The test passes only low-alpha fragments
    // in the transparent pass, and draping, also set for 2D views, makes setUp skip the alpha
    // test.
    alphaTestState.setTransparent( aPaintPass.getPaintOpacity() == TLspPaintPhase.PaintOpacity.TRANSPARENT );
    alphaTestState.setDraping( aPaintPass.getPaintDraping() == TLspPaintPhase.PaintDraping.DRAPING ||
                               aContext.getViewXYZWorldTransformation() instanceof TLspViewXYZWorldTransformation2D );
    // Pushes and pops must pair: the alpha state is popped right after submission, and the shader
    // state is popped only if it was pushed.
    renderer.pushGLState( aGLDrawable, alphaTestState );
    renderer.submitVertexArray( aGLDrawable, view, this );
    renderer.popGLState( aGLDrawable );
    if ( withAltitudeExaggeration ) {
      renderer.popGLState( aGLDrawable );
    }
    return TLspPaintProgress.COMPLETE;
  }

  /**
   * Checked once, on the first call, and then cached for this instance.
   */
  private boolean isVertexShaderSupported( ILcdGLDrawable aGLDrawable ) {
    if ( vertexShaderSupported == null ) {
      vertexShaderSupported = TLspOpenGLProfile.isExtensionAvailable( aGLDrawable, "GL_ARB_vertex_shader" );
    }
    return vertexShaderSupported;
  }

  /**
   * Set by every buffer fill and style change; the caller clears it through setDirty.
   */
  public boolean isDirty() {
    return dirty;
  }

  public void setDirty( boolean aDirty ) {
    dirty = aDirty;
  }
}
