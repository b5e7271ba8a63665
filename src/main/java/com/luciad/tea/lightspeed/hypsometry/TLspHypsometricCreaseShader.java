/*
 * Builds a Gaussian kernel and its first and second derivatives once, at construction, into an
 * interleaved float buffer. applyUniforms passes the crease type and kernel footprint, then
 * uploads that buffer as a 1D texture on first use and stores it in the view's GL resource cache
 * keyed by kernel radius, binding it on every call. unbind looks up the same cache entry, so it
 * expects applyUniforms to have run first in the same view.
 */
package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.internal.earth.util.TLinEarthTileSetUtil;
import com.luciad.internal.lightspeed.util.boundary.NamedKey;
import com.luciad.internal.view.lightspeed.resources.cache.gl.TLinGLTextureResource;
import com.luciad.internal.view.lightspeed.util.TLinBufferUtil;
import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.services.glcache.ILspGLResourceCache;
import com.luciad.view.lightspeed.util.opengl.glsl.TLspShaderProgram;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * A hypsometric shader that visualizes ridges and/or valleys.
 */
public class TLspHypsometricCreaseShader extends ALspHypsometricShader {

  /**
   * Combined with the kernel radius in the cache key, so shaders with different radii get separate
   * textures.
   */
  private static final NamedKey gaussianTextureKey =
      new NamedKey("CreaseShaderGaussianTexture");
  /**
   * Width 5 allows a radius of at most 2. The kernel arrays are always this long, and slots past
   * the actual width keep their default zero.
   */
  private static final int maxKernelWidth = 5;

  private final int kernelRadius;
  private final Type type;

  private final FloatBuffer gaussianBuffer;

  private TLspHypsometricCreaseShader(int aKernelRadius,
                                      Type aType) {
    if (aKernelRadius <= 0) {
      throw new IllegalArgumentException("Kernel radius must be positive.");
    }
    // Radius 3 gives width 7 > 5 and is rejected. The message reports 5/2 = 2 through integer
    // division.
    if ((aKernelRadius * 2 + 1) > maxKernelWidth) {
      throw new IllegalArgumentException("Kernel radius can only be " + maxKernelWidth / 2 + " maximally.");
    }
    kernelRadius = aKernelRadius;
    type = aType;

    int width = 2 * kernelRadius + 1;

    // Starting at -kernelRadius makes the samples cover offsets -r..r, centered on the cell.
    int x = -kernelRadius;
    float[] gaussianX = new float[maxKernelWidth];
    float[] dGaussianXdx = new float[maxKernelWidth];
    float[] ddGaussianXdxdx = new float[maxKernelWidth];
    computeGaussianKernel(x, width, gaussianX, dGaussianXdx, ddGaussianXdxdx);

    // Each sample takes three consecutive floats (g, dg, ddg). The 15 needed floats are rounded up
    // through roundUpPow2 for the texture size.
    gaussianBuffer = TLinBufferUtil.newFloatBuffer(TLinEarthTileSetUtil.roundUpPow2(3 * maxKernelWidth));
    for (int i = 0; i < maxKernelWidth; i++) {
      gaussianBuffer.put(i * 3 + 0, gaussianX[i]);
      gaussianBuffer.put(i * 3 + 1, dGaussianXdx[i]);
      gaussianBuffer.put(i * 3 + 2, ddGaussianXdxdx[i]);
    }
  }

  /**
   * Creates a new builder.
   *
   * @return new builder
   */
  public static Builder<?> newBuilder() {
    return new Builder<>();
  }

  @Override
  public Builder<?> asBuilder() {
    return newBuilder().all(this);
  }

  @Override
  String getShaderPath() {
    return "com/luciad/tea/lightspeed/hypsometry/RidgesAndValleys.fp";
  }

  @Override
  public double getMinValue() {
    // RIDGE_AND_VALLEY returns a range symmetric about zero; RIDGE and VALLEY alone start at zero.
    return getType() == Type.RIDGE_AND_VALLEY ? -1.5707963267948966 : 0;
  }

  @Override
  public double getMaxValue() {
    return 1.5707963267948966;
  }

  private Type getType() {
    return type;
  }

  public int getKernelRadius() {
    return kernelRadius;
  }

  @Override
  void applyUniforms(ILcdGLDrawable aGLDrawable, TLspShaderProgram aShaderProgram, TLspContext aContext) {
    super.applyUniforms(aGLDrawable, aShaderProgram, aContext);
    ILcdGL gl = aGLDrawable.getGL();

    // Passes the enum's integer code: 1, 2 or 3.
    aShaderProgram.setUniformData(gl, "type", getType().getConstant());

    // The footprint is the sampled window relative to the cell. For radius 2 it starts at -2 with
    // a width and height of 5.
    aShaderProgram.setUniformData(gl, "footprint_x", -getKernelRadius());
    aShaderProgram.setUniformData(gl, "footprint_y", -getKernelRadius());
    aShaderProgram.setUniformData(gl, "footprint_width", (getKernelRadius() * 2) + 1);
    aShaderProgram.setUniformData(gl, "footprint_height", (getKernelRadius() * 2) + 1);

    // The sampler uniform names the unit the Gaussian texture is read from. The glActiveTexture
    // calls around the bind select that unit and then switch back, so other texture bindings are
    // not disturbed.
    aShaderProgram.setUniformData(gl, "gaussian", 2);
    gl.glActiveTexture(33986);
    ILspGLResourceCache cache = aContext.getView().getServices().getGLResourceCache();

    Object[] gaussianTexKey = new Object[]{gaussianTextureKey, kernelRadius};
    TLinGLTextureResource gaussianTex = (TLinGLTextureResource) cache.get(gaussianTexKey);
    // This is created only on a cache miss. The size passed is in bytes (float capacity * 4). The
    // texture is bound before uploading because uploadGaussianTexture acts on the currently bound
    // texture.
    if (gaussianTex == null) {
      int[] textures = new int[]{-1};
      gl.glGenTextures(1, IntBuffer.wrap(textures));

      gaussianTex = new TLinGLTextureResource("CreaseShader", textures[0], gaussianBuffer.capacity() * 4, 3552);
      gaussianTex.bind(aGLDrawable);

      uploadGaussianTexture(gl, gaussianBuffer.capacity(), gaussianBuffer);

      cache.put(gaussianTexKey, gaussianTex);
    }

    // This bind runs on every call, including on cache hits, so the texture is active for this
    // draw.
    gaussianTex.bind(aGLDrawable);
    gl.glActiveTexture(33984);
  }

  @Override
  void unbind(ILcdGLDrawable aGLDrawable, TLspContext aContext) {
    ILcdGL gl = aGLDrawable.getGL();
    gl.glActiveTexture(33986);
    ILspGLResourceCache cache = aContext.getView().getServices().getGLResourceCache();
    Object[] gaussianTexKey = new Object[]{gaussianTextureKey, kernelRadius};
    // There is no null check here. It relies on applyUniforms having put this key in the cache.
    TLinGLTextureResource gaussianTex = (TLinGLTextureResource) cache.get(gaussianTexKey);
    gaussianTex.unbind(aGLDrawable);

    gl.glActiveTexture(33984);
  }

  /**
   * Sets sampling parameters and uploads aSize floats from aData as a single row, into whichever
   * 1D texture is currently bound.
   */
  private static void uploadGaussianTexture(ILcdGL aGL, int aSize, FloatBuffer aData) {
    aGL.glTexParameteri(3552, 10242, 33071);
    aGL.glTexParameteri(3552, 10241, 9728);
    aGL.glTexParameteri(3552, 10240, 9728);
    aGL.glTexImage1D(3552, 0, 33326, aSize, 0, 6403, 5126, aData);
  }

  /**
   * Samples g=exp(s*x*x) with s=-4/width², plus its analytic first and second derivatives. For
   * width 5, s=-0.16, so at x=±2, g=exp(-0.64)≈0.527.
   */
  private void computeGaussianKernel(int aX,
                                     int aWidth,
                                     float[] aGaussian,
                                     float[] adGaussian,
                                     float[] addGaussian) {
    float s = -4.0F / (aWidth * aWidth);
    for (int index = 0; index < aWidth; index++) {
      float x = (index + aX);
      //Gaussian
      float g = (float) Math.exp(s * x * x);
      //First derivative
      float dg = 2.0F * s * x * g;
      //Second derivative
      float ddg = 2.0F * s * (g + x * dg);
      aGaussian[index] = g;
      adGaussian[index] = dg;
      addGaussian[index] = ddg;
    }
    float sum_g = 0.0F;
    float sum_dgx = 0.0F;
    float sum_ddg = 0.0F;
    float sum_ddgxx = 0.0F;
    float sum_xx = 0.0F;
    for (int index = 0; index < aWidth; index++) {
      // Maps offsets onto [-1,1]. For width 5 the offsets -2..2 become -1, -0.5, 0, 0.5, 1. The
      // width is at least 3 here, so the division never hits zero.
      float x = (float) (2 * (aX + index)) / (aWidth - 1);
      sum_g += aGaussian[index];
      sum_dgx += adGaussian[index] * x;
      sum_ddg += addGaussian[index];
      sum_ddgxx += addGaussian[index] * x * x;
      sum_xx += x * x;
    }
    for (int index = 0; index < aWidth; index++) {
      // g is scaled to sum to 1. dg is scaled so that summing dg*x over the window gives -1. ddg
      // has its mean removed, giving zero response to a constant, and is then scaled so that
      // summing ddg*x*x gives exactly 2.
      aGaussian[index] /= sum_g;
      adGaussian[index] /= -sum_dgx;
      addGaussian[index] -= sum_ddg / (float) aWidth;
      addGaussian[index] = (float) ((double) addGaussian[index] * (2.0 / ((double) sum_ddgxx - (double) sum_xx * (double) sum_ddg / (double) aWidth)));
    }
  }

  /**
   * Defines the type of creases to visualize.
   */
  public enum Type {

    /**
     * Visualizes ridges.
     */
    RIDGE(1),
    /**
     * Visualizes valleys.
     */
    VALLEY(2),
    /**
     * Visualizes ridges and valleys.
     */
    RIDGE_AND_VALLEY(3);

    private final int constant;

    Type(int aConstant) {
      constant = aConstant;
    }

    private int getConstant() {
      return constant;
    }
  }

  /**
   * A builder for this shader.
   *
   * @see TLspHypsometricCreaseShader
   */
  public static class Builder<B extends Builder<B>> extends ALspHypsometricShader.Builder<B> {

    private int kernelRadius;
    private Type type;

    Builder() {
      // The defaults are RIDGE_AND_VALLEY and radius 2, the largest radius the constructor
      // accepts.
      type(Type.RIDGE_AND_VALLEY).kernelRadius(2);
    }

    /**
     * Sets the crease type.
     * <p>
     * The default value is {@link Type#RIDGE_AND_VALLEY}.
     * </p>
     *
     * @param aType crease type
     * @return this builder
     */
    public Builder<B> type(Type aType) {
      if (aType == null) {
        throw new IllegalArgumentException("Invalid type " + aType);
      }

      this.type = aType;
      return this;
    }

    /**
     * Sets the kernel radius to use for the Gaussian convolution.
     *
     * @param aKernelRadius kernel radius
     * @return this builder
     */
    public Builder<B> kernelRadius(int aKernelRadius) {
      // This allows only 1 or 2, matching the constructor's maximum-width check.
      if (aKernelRadius <= 0 || aKernelRadius > 2) {
        throw new IllegalArgumentException("Invalid kernel radius " + aKernelRadius);
      }
      this.kernelRadius = aKernelRadius;
      return this;
    }

    @Override
    public B all(ALspHypsometricShader aShader) {
      if (aShader instanceof TLspHypsometricCreaseShader) {
        TLspHypsometricCreaseShader creaseShader = (TLspHypsometricCreaseShader) aShader;
        type(creaseShader.getType()).kernelRadius(creaseShader.getKernelRadius());
      }
      return (B) this;
    }

    @Override
    public TLspHypsometricCreaseShader build() {
      return new TLspHypsometricCreaseShader(kernelRadius, type);
    }
  }
}
