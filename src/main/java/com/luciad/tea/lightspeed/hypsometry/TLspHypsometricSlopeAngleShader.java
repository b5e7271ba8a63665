/*
 * Shades terrain by slope angle against a 3D reference direction. The builder starts with (0, 0,
 * 1) and scales the direction to unit length in build. The shader uploads that unit vector as the
 * three-component "reference_direction" uniform after the base uniforms. The reported value range
 * is fixed at 0 to π/2 radians. asBuilder copies this shader's settings into a fresh builder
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
 * This is a hypsometric shader that shades terrain according to slope angle.
 * </p>
 */
public class TLspHypsometricSlopeAngleShader extends ALspHypsometric3DDirectionShader {
  private TLspHypsometricSlopeAngleShader(double aReferenceDirectionX, double aReferenceDirectionY, double aReferenceDirectionZ) {
    super(aReferenceDirectionX, aReferenceDirectionY, aReferenceDirectionZ);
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
    return "com/luciad/tea/lightspeed/hypsometry/SlopeAngle.fp";
  }

  @Override
  public double getMinValue() {
    return 0;
  }

  @Override
  public double getMaxValue() {
    // π/2 is about 1.5708 radians, which is 90 degrees.
    return Math.PI / 2;
  }

  @Override
  void applyUniforms(ILcdGLDrawable aGLDrawable, TLspShaderProgram aShaderProgram, TLspContext aContext) {
    // The base uniforms go first; the direction is added on top of them.
    super.applyUniforms(aGLDrawable, aShaderProgram, aContext);

    ILcdGL gl2 = aGLDrawable.getGL();

    //Upload reference direction
    aShaderProgram.setUniformData(
        gl2,
        "reference_direction",
        3,
        FloatBuffer.wrap(
            new float[]{(float) getReferenceDirectionX(), (float) getReferenceDirectionY(), (float) getReferenceDirectionZ()}
        )
    );
  }

  /**
   * Builder for {@link TLspHypsometricSlopeAngleShader hypsometric slope angle shaders}.
   *
   */
  public static class Builder<B extends Builder<B>> extends ALspHypsometric3DDirectionShader.Builder<B> {
    Builder() {
      // Default direction along +Z; build normalizes it like any other input.
      referenceDirection(0, 0, 1);
    }

    @Override
    public TLspHypsometricSlopeAngleShader build() {
      double e1 = getReferenceDirectionX();
      double e2 = getReferenceDirectionY();
      double e3 = getReferenceDirectionZ();
      // For example, (1, 2, 2) gives d = 3 and the unit vector (1/3, 2/3, 2/3), and (0, 0, 2)
      // gives (0, 0, 1). A zero vector makes every component NaN.
      double d = Math.sqrt(e1 * e1 + e2 * e2 + e3 * e3);
      return new TLspHypsometricSlopeAngleShader(e1 / d, e2 / d, e3 / d);
    }
  }
}
