package com.luciad.tea.lightspeed.hypsometry;

import com.luciad.view.lightspeed.TLspContext;
import com.luciad.view.lightspeed.util.opengl.glsl.TLspShaderProgram;
import com.luciad.view.opengl.binding.ILcdGL;
import com.luciad.view.opengl.binding.ILcdGLDrawable;

/**
 * A hypsometric shader that visualizes the orientation angle of a cell.
 * <p>
 * The orientation angle is the angle between the orientation vector and reference vector.
 */
public class TLspHypsometricOrientationAngleShader extends ALspHypsometric2DDirectionShader {

  private final double referenceAzimuth;

  private TLspHypsometricOrientationAngleShader(double aReferenceDirectionX,
                                                double aReferenceDirectionY) {
    super(aReferenceDirectionX, aReferenceDirectionY);
    // atan2(x, y) measures the azimuth from +Y toward +X; the default (0, 1) gives 0.
    referenceAzimuth = Math.atan2(getReferenceDirectionX(), getReferenceDirectionY());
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
    return (Builder<?>) newBuilder().all(this);
  }

  @Override
  String getShaderPath() {
    return "com/luciad/tea/lightspeed/hypsometry/OrientationAngle.fp";
  }

  @Override
  public double getMinValue() {
    return 0;
  }

  @Override
  public double getMaxValue() {
    // Angles span a full turn, 0..2pi.
    return 2 * Math.PI;
  }

  @Override
  void applyUniforms(ILcdGLDrawable aGLDrawable, TLspShaderProgram aShaderProgram, TLspContext aContext) {
    super.applyUniforms(aGLDrawable, aShaderProgram, aContext);
    ILcdGL gl2 = aGLDrawable.getGL();
    aShaderProgram.setUniformData(gl2, "reference_azimuth", (float) referenceAzimuth);
  }

  /**
   * A builder for this shader.
   *
   * @see TLspHypsometricOrientationAngleShader
   */
  public static class Builder<B extends TLspHypsometricOrientationAngleShader.Builder<B>> extends ALspHypsometric2DDirectionShader.Builder<B> {

    Builder() {
      // Default reference points along +Y; it is not normalized, which does not affect the
      // azimuth.
      referenceDirection(0, 1);
    }

    @Override
    public TLspHypsometricOrientationAngleShader build() {
      return new TLspHypsometricOrientationAngleShader(getReferenceDirectionX(), getReferenceDirectionY());
    }
  }

}
