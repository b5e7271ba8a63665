/*
 * Shades terrain by horizontal orientation against a 2D reference direction. The builder starts
 * with (0, 1) and scales the direction to unit length in build. The shader uploads that unit
 * vector as the two-component "reference_direction" uniform after the base uniforms. The reported
 * value range is fixed at -1 to +1. asBuilder copies this shader's settings into a fresh builder
 * through all.
 */
package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.util.opengl.glsl.TLspShaderProgram;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.nio.FloatBuffer;

/**
 * <p>
 * This is a hypsometric shader that shades terrain according to (horizontal) orientation.
 */
public class TLspHypsometricOrientationShader extends ALspHypsometric2DDirectionShader {

  private TLspHypsometricOrientationShader(double aReferenceDirectionX, double aReferenceDirectionY) {
    super(aReferenceDirectionX, aReferenceDirectionY);
  }

  /**
   * Creates a new builder for shaders.
   *
   * @return a new builder for shaders.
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
    return "com/luciad/tea/lightspeed/hypsometry/Orientation.fp";
  }

  @Override
  public double getMinValue() {
    // The fixed range does not depend on the reference direction.
    return -1;
  }

  @Override
  public double getMaxValue() {
    return +1;
  }

  @Override
  void applyUniforms(ILcdGLDrawable aGLDrawable, TLspShaderProgram aShaderProgram, TLspContext aContext) {
    // The base uniforms are applied first, then this shader's own direction.
    super.applyUniforms(aGLDrawable, aShaderProgram, aContext);

    ILcdGL gl2 = aGLDrawable.getGL();

    //Upload reference direction
    aShaderProgram.setUniformData(
        gl2,
        "reference_direction",
        2,
        FloatBuffer.wrap(new float[]{(float) getReferenceDirectionX(), (float) getReferenceDirectionY()})
    );
  }

  /**
   * Builder for {@link TLspHypsometricOrientationShader hypsometric orientation shaders}.
   *
   */
  public static class Builder<B extends Builder<B>> extends ALspHypsometric2DDirectionShader.Builder<B> {
    Builder() {
      // Default reference direction; like any direction set later, build normalizes it.
      referenceDirection(0, 1);
    }

    @Override
    public TLspHypsometricOrientationShader build() {
      double e1 = getReferenceDirectionX();
      double e2 = getReferenceDirectionY();
      // For example, (3, 4) gives d = 5 and the unit vector (0.6, 0.8). A zero vector gives d = 0,
      // and both components become NaN.
      double d = Math.sqrt(e1 * e1 + e2 * e2);
      return new TLspHypsometricOrientationShader(e1 / d, e2 / d);
    }
  }
}
