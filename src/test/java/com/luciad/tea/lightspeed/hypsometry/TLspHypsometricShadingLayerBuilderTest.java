/*
 * Exercises the hypsometric shading classes one by one, wired the way a layer builder would wire
 * them: the layer and its painter checks, the shader builders' direction normalisation and
 * copying, the crease shader's value range and convolution kernel, the shading style's equality
 * and transparency, and the terrain provider that hands a style to its representation and tile
 * painter. GL and the view are dynamic proxies, and the GL proxy records every 1D texture upload
 * in fUploadedTextures so the tests can count kernel uploads and check their contents. JUnit makes
 * a new instance for each test method, so that list starts empty in each test.
 */
package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.earth.tileset.ALcdEarthTile;
import com.luciad.earth.tileset.TLcdEarthTile;
import com.luciad.format.raster.ILcdRaster;
import com.luciad.format.raster.TLcdRasterModelDescriptor;
import com.luciad.internal.tea.lightspeed.hypsometry.HypsometryUtil;
import com.luciad.internal.view.lightspeed.painter.earth.TLinEarthTiledClipMap;
import com.luciad.internal.view.lightspeed.painter.earth.terrain.TLinEarthTerrainVisualRepresentationProvider;
import com.luciad.internal.view.lightspeed.painter.raster.StyleInfo;
import com.luciad.model.ILcdModel;
import com.luciad.model.TLcd2DBoundsIndexedModel;
import com.luciad.reference.TLcdGeodeticReference;
import com.luciad.shape.shape2D.TLcdLonLatBounds;
import com.luciad.tea.TerrainFixture;
import com.luciad.view.lightspeed.ILspView;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.TLspPaintPass;
import com.luciad.view.lightspeed.TLspPaintPhase;
import com.luciad.view.lightspeed.TLspViewServices;
import com.luciad.view.lightspeed.layer.TLspPaintRepresentation;
import com.luciad.view.lightspeed.style.TLspRasterStyle;
import com.luciad.view.lightspeed.util.opengl.glsl.TLspShaderProgram;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;
import org.junit.Test;

import java.awt.Color;
import java.awt.image.IndexColorModel;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * J31 (licence). TLspHypsometricShadingLayerBuilder's class load runs the refused licence check, so
 * the tests begin behind it with what its build() creates (HypsometricLayer, HypsometricRasterPainter
 * and the terrain provider, representation and tile painter behind it) and with the shaders and
 * style a styler would hand to them. The GL calls go to a recording stand-in.
 */
public class TLspHypsometricShadingLayerBuilderTest {

  /**
   * Two 8-bit entries with no alpha array, so both are opaque: entry 0 is pure blue (0, 0, 255)
   * and entry 1 pure red (255, 0, 0); an opaque palette is what lets the style below report itself
   * not transparent.
   */
  private static final IndexColorModel OPAQUE_PALETTE = new IndexColorModel( 8, 2, new byte[]{0, (byte) 255}, new byte[]{0, 0}, new byte[]{(byte) 255, 0} );
  private static final double EPS = 1e-12;

  /**
   * Kernel buffers in upload order; tests compare its size to the number of uploads they expect.
   */
  private final List<FloatBuffer> fUploadedTextures = new ArrayList<>();
  /**
   * Every GL call does nothing except glTexImage1D, whose eighth argument (index 7) is the pixel
   * buffer; that buffer is kept so the kernel values can be read back after painting.
   */
  private final ILcdGL fGL = (ILcdGL) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ILcdGL.class}, ( p, m, a ) -> {
    if ( m.getName().equals( "glTexImage1D" ) ) {
      fUploadedTextures.add( (FloatBuffer) a[ 7 ] );
    }
    // A proxy handler must not return null for a primitive return type, so boolean methods answer
    // false; everything else answers null.
    return m.getReturnType() == boolean.class ? false : null;
  } );
  private final ILcdGLDrawable fDrawable = () -> fGL;
  private final TLspViewServices fServices = new TLspViewServices( null );
  /**
   * getServices yields the shared services; hashCode and equals are answered because they return
   * primitives, and equals compares by identity with the proxy itself.
   */
  private final ILspView fView = (ILspView) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ILspView.class}, ( p, m, a ) ->
      m.getName().equals( "getServices" ) ? fServices : m.getName().equals( "hashCode" ) ? 1 : m.getName().equals( "equals" ) ? p == a[ 0 ] : null );

  /**
   * Compares all three reference components at once, so a failure shows the whole vector.
   */
  private static void assertDirection( double[] aExpected, ALspHypsometric3DDirectionShader aShader ) {
    assertArrayEquals( aExpected, new double[]{aShader.getReferenceDirectionX(), aShader.getReferenceDirectionY(), aShader.getReferenceDirectionZ()}, EPS );
  }

  /**
   * Overload for the 2D direction shaders; Java picks it by the shader's static type.
   */
  private static void assertDirection( double[] aExpected, ALspHypsometric2DDirectionShader aShader ) {
    assertArrayEquals( aExpected, new double[]{aShader.getReferenceDirectionX(), aShader.getReferenceDirectionY()}, EPS );
  }

  /**
   * Checks the shader's value range, which depends on its settings, not on any terrain.
   */
  private static void assertRange( double aMin, double aMax, ALspHypsometricShader aShader ) {
    assertEquals( aMin, aShader.getMinValue(), EPS );
    assertEquals( aMax, aShader.getMaxValue(), EPS );
  }

  @Test
  public void layerPainterShadersAndStyleAsTheBuilderMakesThem() {
    // The layer and painter as build() makes them, on an elevation model.
    ILcdRaster hill = TerrainFixture.hill();
    // Hill raster wrapped in an elevation model, used as both the layer model and the context
    // model below.
    ILcdModel elevation = TerrainFixture.elevationModel( hill );
    assertTrue( HypsometricLayer.isElevationModel( elevation ) );
    HypsometricLayer layer = new HypsometricLayer( elevation, "Hypsometry [DEM]" );
    layer.setPainter( TLspPaintRepresentation.BODY, new HypsometricRasterPainter() );
    layer.setModel( elevation );
    ILcdModel image = new TLcd2DBoundsIndexedModel( new TLcdGeodeticReference(), new TLcdRasterModelDescriptor( "code", "image", "image", false ) );
    try {
      // A raster model built with a different descriptor must be refused when set on the layer.
      layer.setModel( image );
      fail( "an image is no elevation model" );
    } catch ( IllegalArgumentException expected ) {
    }

    // Each shader builder normalises its direction, and copies itself.
    TLspHypsometricHillShadingShader hillShading = TLspHypsometricHillShadingShader.newBuilder().referenceDirection( 0, 0, 5 ).build();
    // Direction (0, 0, 5) has length 5 and is stored as the unit vector (0, 0, 1).
    assertDirection( new double[]{0, 0, 1}, hillShading );
    // asBuilder().build() must keep the already normalised direction unchanged.
    assertDirection( new double[]{0, 0, 1}, hillShading.asBuilder().build() );
    TLspHypsometricSlopeAngleShader slopeAngle = TLspHypsometricSlopeAngleShader.newBuilder().referenceDirection( 0, 3, 4 ).build();
    // (0, 3, 4) has length 5, so it becomes (0, 0.6, 0.8).
    assertDirection( new double[]{0, 0.6, 0.8}, slopeAngle );
    TLspHypsometricOrientationShader orientation = TLspHypsometricOrientationShader.newBuilder().referenceDirection( 3, 4 ).build();
    assertDirection( new double[]{0.6, 0.8}, orientation );
    TLspHypsometricOrientationAngleShader orientationAngle = TLspHypsometricOrientationAngleShader.newBuilder().referenceDirection( 3, 4 ).build();
    Map<String, Float> uniforms = new HashMap<>();
    // A shader program that only captures float uniforms by name, so the azimuth the shader sets
    // can be read back; no context is needed for this.
    orientationAngle.applyUniforms( fDrawable, new TLspShaderProgram() {
      @Override
      public void setUniformData( ILcdGL aGL, String aName, float aValue ) {
        uniforms.put( aName, aValue );
      }
    }, null );
    // The azimuth is atan2(x, y) of the reference (3, 4), about 0.6435 radians, an angle measured
    // from the y axis toward x; the float uniform limits the tolerance to 1e-6.
    assertEquals( Math.atan2( 3, 4 ), uniforms.get( "reference_azimuth" ), 1e-6 );
    // The crease shader's range depends on its type.
    TLspHypsometricCreaseShader crease = TLspHypsometricCreaseShader.newBuilder().build();
    // A default crease shader spans -pi/2..pi/2.
    assertRange( -Math.PI / 2, Math.PI / 2, crease );
    TLspHypsometricCreaseShader ridges = TLspHypsometricCreaseShader.newBuilder().type( TLspHypsometricCreaseShader.Type.RIDGE ).kernelRadius( 1 ).build();
    assertEquals( 1, ridges.asBuilder().build().getKernelRadius() );
    // Setting the ridge type halves the range to 0..pi/2, and a copy keeps both that and radius 1.
    assertRange( 0, Math.PI / 2, ridges.asBuilder().build() );

    // The style builds, copies and compares, and reports transparency.
    TLspHypsometricShadingStyle style = TLspHypsometricShadingStyle.newBuilder().shader( crease ).colorModel( OPAQUE_PALETTE ).unknownValueColor( Color.white ).build();
    // Opaque palette plus opaque white unknown color, so nothing is transparent.
    assertFalse( style.isTransparent() );
    assertEquals( style, style.asBuilder().build() );
    assertEquals( style.hashCode(), style.asBuilder().build().hashCode() );
    // Changing only the shader must make the styles unequal.
    assertNotEquals( style, style.asBuilder().shader( ridges ).build() );
    // A fully transparent unknown-value color alone is enough to make the style transparent.
    assertTrue( style.asBuilder().unknownValueColor( new Color( 0, 0, 0, 0 ) ).build().isTransparent() );

    // The terrain provider behind the raster painter hands the style to its tile painter, which
    // uploads the crease shader's kernel while painting a tile.
    TLspContext context = new TLspContext( fView, elevation, null, null );
    HypsometryTerrainProvider provider = new HypsometryTerrainProvider();
    // With one hypsometric style in the list, the provider's styles hold that very instance.
    HypsometryTerrainProvider.HypsometryStyles styles = (HypsometryTerrainProvider.HypsometryStyles) provider.createStyles( hill, Collections.singletonList( style ), context );
    assertSame( style, styles.getHypsometricShadingStyle() );
    StyleInfo styleInfo = new StyleInfo( hill );
    HypsometricTerrainRepresentation representation = (HypsometricTerrainRepresentation) provider.createVisualRepresentation( styleInfo, new TLinEarthTiledClipMap(), context );
    // setupShader, paintTiles and tearDownShader run in the order a paint would use; the kernel
    // upload happens inside that bracket.
    representation.setupShader( fDrawable, context, styles, styleInfo );
    // One earth tile covering exactly the hill's bounds, in a geodetic reference.
    ALcdEarthTile tile = new TLcdEarthTile( hill.getBounds(), null, 0, 0, 0, null, new TLcdGeodeticReference(), null );
    HypsometricTilePainter tilePainter = (HypsometricTilePainter) representation.getTilePainter();
    tilePainter.paintTiles( fDrawable, representation, null, Collections.singletonList( tile ), new TLspPaintPass( null, TLspPaintPhase.PaintDraping.DRAPING ), context );
    representation.tearDownShader( fDrawable, context, styles, styleInfo );
    // Painting one tile uploads the crease shader's kernel exactly once.
    assertEquals( 1, fUploadedTextures.size() );
    // The style's shader was built with default settings, so its kernel has radius 2, five taps.
    assertKernel( fUploadedTextures.get( 0 ), 2 );

    // The tile painter scales elevations to texels: 0.01 degree texels near the equator are about 1109 m.
    double scale = HypsometryUtil.computeElevationScale( new TLcdLonLatBounds( 0, 0, 1, 1 ), new TLcdGeodeticReference(), 100, 100 );
    // One degree square over 100 by 100 texels gives 0.01 degree texels, about 1109.4 m near the
    // equator, so one metre of elevation is 1/1109.4 texel; the tolerance is 0.2 percent, about 2
    // m.
    assertEquals( 1 / 1109.4, scale, 1 / 1109.4 * 0.002 );
  }

  /**
   * Per tap (g, dg, ddg): a Gaussian exp(-4 x^2 / w^2) summing to 1, its derivative scaled so that
   * a ramp over the taps (normalised to -1..1) gives 1 when the kernel is convolved, and its second
   * derivative made zero-mean and scaled so that x^2 gives 2. Taps past the kernel stay 0.
   */
  private static void assertKernel( FloatBuffer aKernel, int aRadius ) {
    // The buffer always holds 16 floats: up to 5 taps of 3 values each (15) plus one spare, so
    // with radius 1 only 9 are filled.
    assertEquals( 16, aKernel.capacity() );
    int width = 2 * aRadius + 1;
    double sumG = 0, sumDgX = 0, sumDdg = 0, sumDdgXX = 0;
    for ( int i = 0; i < width; i++ ) {
      int x = i - aRadius;
      // Tap positions scaled to -1..1; with radius 2 the taps sit at -1, -0.5, 0, 0.5, 1.
      double normalised = (double) x / aRadius;
      sumG += aKernel.get( 3 * i );
      // The derivative is summed with a minus sign because convolution mirrors the kernel, so the
      // ramp must come out as +1.
      sumDgX -= aKernel.get( 3 * i + 1 ) * normalised;
      sumDdg += aKernel.get( 3 * i + 2 );
      sumDdgXX += aKernel.get( 3 * i + 2 ) * normalised * normalised;
      // Each Gaussian tap relative to the centre tap; with radius 2 the outer tap at x = 2, w = 5
      // is exp(-16/25), about 0.527.
      assertEquals( Math.exp( -4.0 * x * x / ( width * width ) ), aKernel.get( 3 * i ) / aKernel.get( 3 * aRadius ), 1e-6 );
    }
    assertEquals( 1, sumG, 1e-6 );
    assertEquals( 1, sumDgX, 1e-6 );
    assertEquals( 0, sumDdg, 1e-6 );
    // The second-derivative sum against x squared is looser (1e-5), since it collects more float
    // rounding.
    assertEquals( 2, sumDdgXX, 1e-5 );
    // Every float after the last used tap must be zero, so a shorter kernel leaves no stale
    // values.
    for ( int i = 3 * width; i < 16; i++ ) {
      assertEquals( 0, aKernel.get( i ), 0 );
    }
  }

  @Test
  public void creaseKernelOfRadiusOneAndRefusedSettings() {
    TLspHypsometricCreaseShader ridges = TLspHypsometricCreaseShader.newBuilder().kernelRadius( 1 ).build();
    // Both calls use views built from the same view proxy, so the second call finds the texture
    // already cached.
    ridges.applyUniforms( fDrawable, new TLspShaderProgram(), new TLspContext( fView, null, null, null ) );
    ridges.applyUniforms( fDrawable, new TLspShaderProgram(), new TLspContext( fView, null, null, null ) );
    assertEquals( "the kernel texture is uploaded once and then taken from the view's cache", 1, fUploadedTextures.size() );
    // Radius 1 gives 3 taps at x = -1, 0, 1, normalised to -1, 0, 1.
    assertKernel( fUploadedTextures.get( 0 ), 1 );

    try {
      // The radius is checked in the builder setter itself, before build().
      TLspHypsometricCreaseShader.newBuilder().kernelRadius( 3 );
      fail( "radius above 2" );
    } catch ( IllegalArgumentException expected ) {
    }
    try {
      // A missing shader is only detected at build(), as an IllegalStateException.
      TLspHypsometricShadingStyle.newBuilder().colorModel( OPAQUE_PALETTE ).build();
      fail( "a style needs a shader" );
    } catch ( IllegalStateException expected ) {
    }
    // A palette with an alpha array: entry 1 has alpha 100, so the style is transparent even with
    // an opaque unknown-value color.
    IndexColorModel seeThrough = new IndexColorModel( 8, 2, new byte[]{0, 0}, new byte[]{0, 0}, new byte[]{0, 0}, new byte[]{(byte) 255, 100} );
    assertTrue( TLspHypsometricShadingStyle.newBuilder().shader( ridges ).colorModel( seeThrough ).unknownValueColor( Color.white ).build().isTransparent() );

    // Without a hypsometric style the provider gives no styles; a raster style's color model is dropped.
    HypsometryTerrainProvider provider = new HypsometryTerrainProvider();
    // With no styles at all, both the hypsometric style and the raster style come back null.
    TLinEarthTerrainVisualRepresentationProvider.Styles none = provider.createStyles( null, Collections.emptyList(), null );
    assertNull( ( (HypsometryTerrainProvider.HypsometryStyles) none ).getHypsometricShadingStyle() );
    assertNull( none.getRasterStyle() );
    TLspRasterStyle colored = TLspRasterStyle.newBuilder().colorModel( OPAQUE_PALETTE ).build();
    TLspHypsometricShadingStyle style = TLspHypsometricShadingStyle.newBuilder().shader( ridges ).colorModel( OPAQUE_PALETTE ).build();
    // A raster style is passed through, but its color model is removed when a hypsometric style is
    // also present.
    assertNull( provider.createStyles( null, Arrays.asList( colored, style ), null ).getRasterStyle().getColorModel() );

    HypsometricLayer layer = new HypsometricLayer( null, "Hypsometry" );
    try {
      // A null painter must be refused for the body representation.
      layer.setPainter( TLspPaintRepresentation.BODY, null );
      fail( "only the hypsometric raster painter" );
    } catch ( IllegalArgumentException expected ) {
    }
  }
}
