/*
 * Shades terrain against a light-like reference direction, with output in the range 0..1. The
 * builder defaults the direction to (-1, 1, 1) and normalizes it to unit length in build.
 * applyUniforms sends the direction as a three-component uniform after the base class has set
 * min_value and max_value.
 */
package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.util.opengl.glsl.TLspShaderProgram;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

import java.nio.FloatBuffer;

/**
 * A hypsometric shader that visualizes hill-shading.
 */
public class TLspHypsometricHillShadingShader extends ALspHypsometric3DDirectionShader {

  private TLspHypsometricHillShadingShader(double aReferenceDirectionX,
                                           double aReferenceDirectionY,
                                           double aReferenceDirectionZ) {
    super(aReferenceDirectionX, aReferenceDirectionY, aReferenceDirectionZ);
  }

  /**
   * Creates a new builder.
   *
   * @return a new builder
   */
  public static Builder<?> newBuilder() {
    return new Builder<>();
  }

  @Override
  public Builder<?> asBuilder() {
    // all returns the generic B, so this cast restores the concrete builder type.
    return (Builder<?>) newBuilder().all(this);
  }

  @Override
  String getShaderPath() {
    return "com/luciad/tea/lightspeed/hypsometry/HillShading.fp";
  }

  @Override
  public double getMinValue() {
    return 0;
  }

  @Override
  public double getMaxValue() {
    return 1;
  }

  @Override
  void applyUniforms(ILcdGLDrawable aGLDrawable, TLspShaderProgram aShaderProgram, TLspContext aContext) {
    super.applyUniforms(aGLDrawable, aShaderProgram, aContext);
    ILcdGL gl2 = aGLDrawable.getGL();
    // The normalized direction is narrowed to float and passed as one vec3 with 3 components.
    aShaderProgram.setUniformData(gl2, "reference_direction", 3, FloatBuffer.wrap(new float[]{(float) getReferenceDirectionX(), (float) getReferenceDirectionY(), (float) getReferenceDirectionZ()}));
  }

  /**
   * A builder for this shader.
   *
   * @see TLspHypsometricHillShadingShader
   */
  public static class Builder<B extends Builder<B>> extends ALspHypsometric3DDirectionShader.Builder<B> {

    Builder() {
      // Since build normalizes, only the direction of this vector matters, not its length.
      referenceDirection(-1, 1, 1);
    }

    @Override
    public TLspHypsometricHillShadingShader build() {
      double aX = getReferenceDirectionX();
      double aY = getReferenceDirectionY();
      double aZ = getReferenceDirectionZ();

      // Divides by the Euclidean length. The default (-1, 1, 1) has length √3, so the shader
      // receives about (-0.577, 0.577, 0.577).
      double norm = Math.sqrt(aX * aX + aY * aY + aZ * aZ);
      return new TLspHypsometricHillShadingShader(aX / norm, aY / norm, aZ / norm);
    }
  }

}
